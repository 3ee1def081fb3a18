// Stand-in for HMS Core's com.huawei.hms.core.aidl.CodecLookup (the HMS SDK is not served):
// picks the codec for a DataBuffer's protocol; this stand-in has one codec for every protocol.
package com.huawei.hms.core.aidl;

public final class CodecLookup {
    private CodecLookup() {
    }

    public static MessageCodec find(int protocol) {
        return new MessageCodec();
    }
}
