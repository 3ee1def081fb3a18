package push.huawei.core;

import android.os.Bundle;

import push.huawei.hms.support.api.client.ApiRequest;
import push.huawei.hms.support.api.transport.Transaction;

import com.huawei.hms.core.aidl.DataBuffer;
import com.huawei.hms.core.aidl.a_2;
import com.huawei.hms.core.aidl.b_2;
import com.huawei.hms.core.aidl.e;
import com.huawei.hms.core.aidl.f;
import com.huawei.hms.core.aidl.h;

public class HmsRequestSender implements Transaction {

    /**
     * Uri of the called interface, carried in the data buffer.
     */
    private String uri;
    /**
     * Request entity encoded into the body of the data buffer.
     */
    private a_2 request;
    /**
     * Class instantiated to decode the response body.
     */
    private Class<? extends a_2> responseClass;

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
    private int sendRequest(final ApiRequest request, final f responseHandler) {
        // The version is read at send time, so it stays 1 until selectApiVersion has chosen
        // another.
        DataBuffer dataBuffer = new DataBuffer(uri, ApiVersionManager.getInstance().getApiVersion());

        h cp = e.a(dataBuffer.c());
        Bundle bd = new Bundle();
        // The body comes from this.request, not from the request parameter; the parameter supplies
        // only header values.
        a_2 reqData = this.request;
        cp.a(reqData, bd);
        dataBuffer.a(bd);

        b_2 cr = new b_2();
        cr.a(request.getAppId());
        cr.b(request.getPackageName());
        cr.a(20600301);
        cr.a(((HmsRequest) request).getApiLevel());
        // The session id is set only for HmsRequest instances.
        if (request instanceof HmsRequest) {
            cr.c(request.getSessionId());
        }

        // A fresh Bundle keeps the header apart from the body bundle already stored in dataBuffer.
        bd = new Bundle();
        cp.a(cr, bd);
        dataBuffer.c = bd;

        try {
            ((HmsRequest) request).getTransport().a(dataBuffer, responseHandler);
            return 0;
        } catch (Exception e) {
            // Any transport exception becomes the code 907135001, which dispatchCall forwards to
            // the callback.
            com.mob.pushsdk.n.a_2.a().a("MobPush-HUAWEI sync call ex:" + e.getMessage(), new Object[0]);
            return 907135001;
        }
    }
}
