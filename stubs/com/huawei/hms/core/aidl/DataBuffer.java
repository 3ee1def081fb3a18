// Stand-in for HMS Core's com.huawei.hms.core.aidl.DataBuffer (the HMS SDK is not served):
// one call or reply to HMS Core: the interface uri, the codec protocol, a header and a body bundle.
package com.huawei.hms.core.aidl;

import android.os.Bundle;

public class DataBuffer {
    public String URI;
    public Bundle header = new Bundle();
    private Bundle body;
    private final int protocol;

    public DataBuffer(String uri, int protocol) {
        this.URI = uri;
        this.protocol = protocol;
    }

    public int getProtocol() {
        return protocol;
    }

    public DataBuffer addBody(Bundle body) {
        this.body = body;
        return this;
    }

    public Bundle getBody() {
        return body;
    }

    public int getBodySize() {
        return body == null ? 0 : 1;
    }
}
