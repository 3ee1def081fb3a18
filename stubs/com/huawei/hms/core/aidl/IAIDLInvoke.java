// Stand-in for HMS Core's com.huawei.hms.core.aidl.IAIDLInvoke (the HMS SDK is not served):
// HMS Core's service interface, which takes a call and answers through the callback.
package com.huawei.hms.core.aidl;

import android.os.RemoteException;

public interface IAIDLInvoke {
    void asyncCall(DataBuffer dataBuffer, IAIDLCallback callback) throws RemoteException;
}
