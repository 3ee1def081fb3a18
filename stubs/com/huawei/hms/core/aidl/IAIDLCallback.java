// Stand-in for HMS Core's com.huawei.hms.core.aidl.IAIDLCallback (the HMS SDK is not served):
// receives HMS Core's reply to an asynchronous call.
package com.huawei.hms.core.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAIDLCallback extends IInterface {
    void call(DataBuffer dataBuffer) throws RemoteException;

    abstract class Stub extends Binder implements IAIDLCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
