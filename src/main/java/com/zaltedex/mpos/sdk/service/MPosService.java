/*
 * Runs slow background jobs for bound clients. onBind returns the binder of a Messenger wrapping
 * IncomingHandler. The what code of each incoming message picks a processor, which gets the
 * service as Context and the message's Bundle. Only the upgrade job also gets the service
 * messenger and the client's replyTo, so it alone reports back. onCreate starts the log uploader
 * and onDestroy stops it.
 */
package com.zaltedex.mpos.sdk.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.zaltedex.mpos.sdk.service.processor.IcScriptUploadProcessor;
import com.zaltedex.mpos.sdk.service.processor.SignatureUploadProcessor;
import com.zaltedex.mpos.sdk.service.processor.TxnConfirmProcessor;
import com.zaltedex.mpos.sdk.service.processor.UpgradeProcessor;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.MposConfig;
import com.zaltedex.mpos.sdk.utils.logcat.LogCatManager;

import java.lang.ref.WeakReference;

/**
 * SDK 服务类，处理交易确认、签名上传、固件升级包下载和 IC 脚本上送等费时操作。
 */
public class MPosService extends BaseService {

    private String tag = "MPosService";
    /**
     * 本服务的消息接收端
     */
    Messenger messenger;

    /**
     * 日志上报
     */
    LogCatManager logcat;

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.logDebug(tag, "onBind");
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The guard keeps one Messenger per service instance, and it exists before onBind, which
        // Android calls only after onCreate.
        if (messenger == null) {
            messenger = new Messenger(handler);
        }

        logcat = LogCatManager.init(this);
        logcat.setUploadToken(MposConfig.getInstance().getLogUrl());
    }

    @Override
    public void onDestroy() {
        if(logcat != null) {
            logcat.stopSend();
        }
    }

    /**
     * 下载固件升级包<br/>
     */
    private static final int MSG_CHECK_UPGRADE = 201;

    /**
     * 发送交易确认<br/>
     */
    private static final int MSG_TXN_CONFIRM = 101;

    /**
     * 发送签名<br/>
     */
    private static final int MSG_SIGN_FILE = 102;

    /**
     * 发送IC脚本<br/>
     */
    private static final int MSG_SEND_IC_SCRIPT = 301;

    /**
     * This is created during construction, which runs on the main thread, so the no-argument
     * Handler constructor ties it to the main Looper and every job below is started from that
     * thread.
     */
    private final IncomingHandler handler = new IncomingHandler(this);

    /**
     * 处理客户端发来的消息，以弱引用持有服务。
     */
    private static final class IncomingHandler extends Handler {

        /**
         * Queued messages reference the handler, so a strong reference here could keep a destroyed
         * service alive until the queue drains.
         */
        private final WeakReference<MPosService> serviceRef;

        /**
         * Construct.
         *
         * @param service The parent service.
         */
        public IncomingHandler(MPosService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message msg) {
            final MPosService service = serviceRef.get();
            switch (msg.what) {
                case MSG_SEND_IC_SCRIPT:
                    new IcScriptUploadProcessor(service, msg.getData()).process();
                    break;
                case MSG_SIGN_FILE:
                    // 如果有签名，上传签名图片
                    new SignatureUploadProcessor(service, msg.getData()).process();
                    break;
                case MSG_CHECK_UPGRADE:
                    // These arrive as the processor's replyTo and messenger fields, so the
                    // client's replyTo receives progress (what 202) and result (what 209)
                    // messages.
                    new UpgradeProcessor(service, msg.getData(), service.messenger, msg.replyTo).start2();
                    break;
                // 101 is the code BaseServiceConnection.setData sends, so a bound
                // MPosServiceConnection arrives here with psamNo, authId and refNo.
                case MSG_TXN_CONFIRM:
                    new TxnConfirmProcessor(service, msg.getData()).process();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
