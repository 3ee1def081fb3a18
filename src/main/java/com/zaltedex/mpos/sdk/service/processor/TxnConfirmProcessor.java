/*
 * Sends a trade confirmation to the tradeConfirm endpoint under the service URL for each reference
 * number due: those stored for the PSAM number and those in the current request. Each reference
 * becomes its own Volley request, and TxnConfirmListener handles its outcome by key.
 */
package com.zaltedex.mpos.sdk.service.processor;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.zaltedex.mpos.sdk.network.volley.VolleyController;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.utils.TxnConfirmUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认交易处理器
 * 
 */
public final class TxnConfirmProcessor extends BaseProcessor {

    public TxnConfirmProcessor(Context context, Bundle args) {
        super(context, args);
    }

    /**
     * 主方法，请求结果由 {@link TxnConfirmListener} 处理
     */
    public final void process() {

        String psamNo = args.getString("psamNo");
        String authId = args.getString("authId");
        String[] refNos = args.getStringArray("refNo");

        // check stored files
        Map<String, String> paraMap = new HashMap<>();

        // Stored keys are kept as they are, so the listener can remove or keep the matching file.
        Map<String, String> storedConfMap = TxnConfirmUtil.loadConfirmFiles(psamNo);
        if (storedConfMap != null) {
            Logger2.logDebugFormat(tag, "sendTxnConfirm, old size={0}", storedConfMap.size());
            paraMap.putAll(storedConfMap);
        }

        if (refNos != null) {
            for (String s : refNos) {
                // For example, refNo " 123 " is stored under key _tf_new_123 with value 123, and a
                // repeated reference collapses to one entry.
                paraMap.put("_tf_new_" + s.trim(), s.trim());
            }
        }

        Logger2.logDebugFormat(tag, "sendTxnConfirm, all size={0}", paraMap.size());

        String url = sdk.getServiceUrl() + "/command/transaction/tradeConfirm";
        Logger2.logDebugFormat(tag, "sendTxnConfirm, url={0}", url);

        for (String key : paraMap.keySet()) {
            String ref = (String) paraMap.get(key);
            Logger2.logDebugFormat(tag, "sendTxnConfirm, refNo={0}", ref);
            // A blank value is never sent; its confirm file is removed instead.
            if (StringUtil2.isBlank(ref)) {
                TxnConfirmUtil.removeConfirmFile(key);
                continue;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("authId", authId);
            params.put("refNo", ref);

            // Volley's DefaultRetryPolicy here means a 30 s timeout, up to 3 retries and a backoff
            // multiplier of 1.0, so each attempt waits the same 30 s.
            VolleyController.getInstance().executeRequest("TxnConfirm", url, params,
                    new TxnConfirmResponseType(this).getType(),
                    new TxnConfirmListener(this, ref, key, psamNo), Request.Priority.IMMEDIATE, new DefaultRetryPolicy(
                            30000, 3, 1.0F),
                    false);
        }
    }
}
