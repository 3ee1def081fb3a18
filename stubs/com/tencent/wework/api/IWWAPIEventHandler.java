/*
 * Stand-in for the WeCom (WeChat Work) open API (com.tencent.wework.api), which no registry serves.
 */
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
    void handleResp(BaseMessage resp);
}
