package push.huawei.core;

import android.os.RemoteException;
import android.text.TextUtils;

import push.huawei.hms.support.api.transport.Transaction;

import com.huawei.hms.core.aidl.DataBuffer;
import com.huawei.hms.core.aidl.c_2;
import com.huawei.hms.core.aidl.e;
import com.huawei.hms.core.aidl.f;
import com.huawei.hms.core.aidl.h;

public class AidlResponseHandler extends f.a_2 {
    private final Class<? extends com.huawei.hms.core.aidl.a_2> responseClass;
    private final Transaction.Callback callback;

    public AidlResponseHandler(final Class<? extends com.huawei.hms.core.aidl.a_2> responseClass,
                               final Transaction.Callback callback) {
        this.responseClass = responseClass;
        this.callback = callback;
    }

    @Override
    public void a(DataBuffer dataBuffer) throws RemoteException {
        // A null buffer or empty uri is rejected without invoking the callback; the caller sees
        // only the RemoteException.
        if (dataBuffer == null || TextUtils.isEmpty(dataBuffer.b)) {
            com.mob.pushsdk.n.a_2.a().a("MobPush-HUAWEI In call, uri cannot be empty.", new Object[0]);
            throw new RemoteException();
        }

        // The header is decoded into rs first; rs.a() is the result code handed to the callback.
        h cp = e.a(dataBuffer.c());
        c_2 rs = new c_2();
        cp.a(dataBuffer.c, rs);

        com.huawei.hms.core.aidl.a_2 res = null;
        // The body is read only when dataBuffer.b() is positive; otherwise, or when no instance
        // can be made, the callback receives a null response.
        if (dataBuffer.b() > 0) {
            res = newResponseInstance();
            if (res != null) {
                cp.a(dataBuffer.a(), res);
            }
        }
        callback.onResult(rs.a(), res);
    }

    /**
     * Needs an accessible no-argument constructor; when responseClass is null or instantiation
     * fails, null is returned.
     */
    protected com.huawei.hms.core.aidl.a_2 newResponseInstance() {
        if (responseClass != null) {
            try {
                return responseClass.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                com.mob.pushsdk.n.a_2.a().a("MobPush-HUAWEI In newResponseInstance, instancing exception." + e.getMessage(), new Object[0]);
            }
        }

        return null;
    }
}
