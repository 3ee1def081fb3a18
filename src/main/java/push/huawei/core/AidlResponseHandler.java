/*
 * Receives the AIDL callback, decodes the buffer's header into a ResponseHeader and, when a body
 * is present, decodes the body into a new instance of the response class. It then reports the
 * status code and that object to the Transaction.Callback given at construction. One codec, chosen
 * by the buffer's protocol, decodes both header and body, and newResponseInstance can be
 * overridden to supply the body object.
 */
package push.huawei.core;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import push.huawei.hms.support.api.transport.Transaction;

import com.huawei.hms.core.aidl.CodecLookup;
import com.huawei.hms.core.aidl.DataBuffer;
import com.huawei.hms.core.aidl.IAIDLCallback;
import com.huawei.hms.core.aidl.IMessageEntity;
import com.huawei.hms.core.aidl.MessageCodec;
import com.huawei.hms.core.aidl.ResponseHeader;

public class AidlResponseHandler extends IAIDLCallback.Stub {
    private static final String TAG = "MobPush-HUAWEI";
    private final Class<? extends IMessageEntity> responseClass;
    private final Transaction.Callback callback;

    public AidlResponseHandler(final Class<? extends IMessageEntity> responseClass,
                               final Transaction.Callback callback) {
        this.responseClass = responseClass;
        this.callback = callback;
    }

    @Override
    public void call(DataBuffer dataBuffer) throws RemoteException {
        // A null buffer or an empty URI throws RemoteException before any decoding, so the
        // callback is never invoked in that case.
        if (dataBuffer == null || TextUtils.isEmpty(dataBuffer.URI)) {
            Log.e(TAG, "In call, uri cannot be empty.");
            throw new RemoteException();
        }

        // The header is decoded into rs first; rs.getStatusCode() is the result code handed to the
        // callback.
        MessageCodec cp = CodecLookup.find(dataBuffer.getProtocol());
        ResponseHeader rs = new ResponseHeader();
        cp.decode(dataBuffer.header, rs);

        IMessageEntity res = null;
        // The body is read only when dataBuffer.getBodySize() is positive; otherwise, or when no
        // instance can be made, the callback receives a null response.
        if (dataBuffer.getBodySize() > 0) {
            res = newResponseInstance();
            if (res != null) {
                cp.decode(dataBuffer.getBody(), res);
            }
        }
        callback.onResult(rs.getStatusCode(), res);
    }

    /**
     * Uses reflection, so the response class needs an accessible no-argument constructor; a
     * failure is logged and returns null, which makes call pass a null body instead of failing.
     */
    protected IMessageEntity newResponseInstance() {
        if (responseClass != null) {
            try {
                return responseClass.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                Log.e(TAG, "In newResponseInstance, instancing exception." + e.getMessage());
            }
        }

        return null;
    }
}
