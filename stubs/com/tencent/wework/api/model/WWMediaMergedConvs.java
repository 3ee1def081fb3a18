/*
 * Stand-in for the WeCom (WeChat Work) open API (com.tencent.wework.api), which no registry serves.
 * Merged-conversation share content; the app only creates an empty one.
 */
package com.tencent.wework.api.model;

public class WWMediaMergedConvs extends BaseMessage {
}
