/*
 * Stand-in for the WeCom (WeChat Work) open API (com.tencent.wework.api), which no registry serves.
 * The client: starts the WeCom app with the request in its Intent, and takes the answer, which WeCom broadcasts to
 * the registered schema, back to the handler given with that request.
 */
package com.tencent.wework.api;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.tencent.wework.api.model.BaseMessage;

import java.util.HashMap;
import java.util.Map;

class WWAPI implements IWWAPI {
    static final String WW_PACKAGE = "com.tencent.wework";
    static final String ACTION_REQUEST = "com.tencent.wework.api.action.SEND";

    private final Context context;
    private final Map<String, IWWAPIEventHandler> pending = new HashMap<String, IWWAPIEventHandler>();
    private String schema;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) return;
            BaseMessage resp = BaseMessage.fromBundle(extras);
            IWWAPIEventHandler handler = resp == null ? null : pending.remove(resp.transaction);
            if (handler != null) {
                handler.handleResp(resp);
            }
        }
    };

    WWAPI(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String schema) {
        if (this.schema != null) {
            context.unregisterReceiver(receiver);
        }
        this.schema = schema;
        IntentFilter filter = new IntentFilter(schema);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return true;
    }

    @Override
    public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) {
        message.transaction = String.valueOf(System.nanoTime());
        Bundle bundle = new Bundle();
        message.toBundle(bundle);
        bundle.putString(BaseMessage.KEY_SCHEMA, schema);
        bundle.putString("_wwapi_caller_package", context.getPackageName());
        Intent intent = new Intent(ACTION_REQUEST).setPackage(WW_PACKAGE).putExtras(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pending.put(message.transaction, handler);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            pending.remove(message.transaction);
            return false;
        }
    }
}
