/*
 * Shared state for the service's job processors: the Context, the Bundle sent by the client, the
 * MposConfig singleton and the subclass's simple name as tag, which the listeners use for logging.
 * The two-argument constructor leaves both Messengers null, so only processors built with the
 * four-argument form can reply.
 */
package com.zaltedex.mpos.sdk.service.processor;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.zaltedex.mpos.sdk.utils.MposConfig;

/**
 * 处理器基类，持有 Context、参数 Bundle 和 Messenger
 * 
 */
public abstract class BaseProcessor {

    protected String tag = "BaseProcessor";

    protected Context context;

    /**
     * 发送过来的参数
     */
    protected Bundle args;

    /**
     * 服务自身的 Messenger
     */
    protected Messenger replyTo;
    
    /**
     * 客户端的回复地址，用于回调
     */
    protected Messenger messenger;

    /**
     * 交易用到的服务器地址等信息
     */
	protected MposConfig sdk;
	
    public BaseProcessor(Context context, Bundle args) {
        this(context, args, null, null);
    }

    public BaseProcessor(Context context, Bundle args, Messenger replyTo, Messenger messenger) {
        tag = this.getClass().getSimpleName();
        this.context = context;
        this.args = args;
        this.replyTo = replyTo;
        this.messenger = messenger;

        this.sdk = MposConfig.getInstance();
    }

}
