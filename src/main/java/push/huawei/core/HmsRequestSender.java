package push.huawei.core;

import android.os.Bundle;
import android.util.Log;

import push.huawei.hms.support.api.client.ApiRequest;
import push.huawei.hms.support.api.transport.Transaction;

import com.huawei.hms.core.aidl.CodecLookup;
import com.huawei.hms.core.aidl.DataBuffer;
import com.huawei.hms.core.aidl.IAIDLCallback;
import com.huawei.hms.core.aidl.IMessageEntity;
import com.huawei.hms.core.aidl.MessageCodec;
import com.huawei.hms.core.aidl.RequestHeader;

public class HmsRequestSender implements Transaction {

    /**
     * Uri of the called interface, carried in the data buffer.
     */
    private String uri;
    /**
     * Request entity encoded into the body of the data buffer.
     */
    private IMessageEntity request;
    /**
     * Class instantiated to decode the response body.
     */
    private Class<? extends IMessageEntity> responseClass;

    public HmsRequestSender(String uri, IMessageEntity request, Class<? extends IMessageEntity> responseClass) {
        this.uri = uri;
        this.request = request;
        this.responseClass = responseClass;
    }

    @Override
    public final void execute(ApiRequest request, Transaction.Callback callback) {
        dispatchCall(request, callback);
    }

    /**
     * Sends the request and reports a failed send through the callback.
     *
     * @param request  Request parameters required during API call.
     * @param callback Asynchronous call callback which receives the call result.
     */
    public final void dispatchCall(ApiRequest request, Transaction.Callback callback) {
        // On a successful send the result arrives later through AidlResponseHandler; the callback
        // is called here only with a nonzero send code and a null response.
        int code = sendRequest(request, new AidlResponseHandler(responseClass, callback));
        if (code != 0) {
            // call the callback interface to notify the exception information.
            callback.onResult(code, null);
        }
    }

    /**
     * Encodes the request body and header into a data buffer and passes it to the request's
     * transport.
     *
     * @param request Request parameters required during API call.
     * @return 0 on success, otherwise an error code.
     */
    private int sendRequest(final ApiRequest request, final IAIDLCallback responseHandler) {
        // The version is read at send time, so it stays 1 until selectApiVersion has chosen
        // another.
        DataBuffer dataBuffer = new DataBuffer(uri, ApiVersionManager.getInstance().getApiVersion());

        MessageCodec cp = CodecLookup.find(dataBuffer.getProtocol());
        Bundle bd = new Bundle();
        // The body comes from this.request, not from the request parameter; the parameter supplies
        // only header values.
        IMessageEntity reqData = this.request;
        cp.encode(reqData, bd);
        dataBuffer.addBody(bd);

        RequestHeader cr = new RequestHeader();
        cr.setAppID(request.getAppId());
        cr.setPackageName(request.getPackageName());
        cr.setSdkVersion(20600301);
        cr.setApiLevel(((HmsRequest) request).getApiLevel());
        // The session id is set only for HmsRequest instances.
        if (request instanceof HmsRequest) {
            cr.setSessionId(request.getSessionId());
        }

        // A fresh Bundle keeps the header apart from the body bundle already stored in dataBuffer.
        bd = new Bundle();
        cp.encode(cr, bd);
        dataBuffer.header = bd;

        try {
            ((HmsRequest) request).getTransport().asyncCall(dataBuffer, responseHandler);
            return 0;
        } catch (Exception e) {
            // Any transport exception becomes the code 907135001, which dispatchCall forwards to
            // the callback.
            Log.e("MobPush-HUAWEI", "sync call ex:" + e.getMessage());
            return 907135001;
        }
    }
}
