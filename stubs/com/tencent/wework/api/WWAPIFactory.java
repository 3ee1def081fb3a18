/*
 * Stand-in for the WeCom (WeChat Work) open API (com.tencent.wework.api), which no registry serves.
 */
package com.tencent.wework.api;

import android.content.Context;

public class WWAPIFactory {
    public static IWWAPI createWWAPI(Context context) {
        return new WWAPI(context.getApplicationContext());
    }
}
