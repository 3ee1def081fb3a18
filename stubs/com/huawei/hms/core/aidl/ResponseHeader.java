// Stand-in for HMS Core's com.huawei.hms.core.aidl.ResponseHeader (the HMS SDK is not served):
// the status of a reply, read from a DataBuffer's header.
package com.huawei.hms.core.aidl;

public class ResponseHeader implements IMessageEntity {
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }
}
