package com.zaltedex.mpos.sdk.service.connection;

import android.content.Context;
import android.os.Bundle;

/**
 * 连接 MPosService，连接成功后发送交易确认消息
 * 
 * <p>
 * <b>使用例子：</b>
 * 
 * <pre>
 * mPosServiceConnection = new MPosServiceConnection(mContext, "psamNo", "authId", "ref1");
 * Intent intent = new Intent(mContext, MPosService.class);
 * mContext.bindService(intent, mPosServiceConnection, Context.BIND_AUTO_CREATE);
 * </pre>
 * 
 */
public final class MPosServiceConnection extends BaseServiceConnection {
    
    private String connectionName = "MPosServiceConnection";

    private String psamNo;

    private String authId;

    private String[] refNos;
    
    public MPosServiceConnection(Context context, String psamNo, String authId, String... refNo) {
        this.context = context;
        this.psamNo = psamNo;
        this.authId = authId;
        this.refNos = refNo;

        Bundle data = new Bundle();
        data.putString("psamNo", psamNo);
        data.putString("authId", authId);
        data.putStringArray("refNo", refNos);

        super.setData(data);
    }
}
