// Stand-in for HMS Core's com.huawei.hms.core.aidl.IMessageEntity (the HMS SDK is not served):
// marks a class whose fields MessageCodec carries in a Bundle.
package com.huawei.hms.core.aidl;

public interface IMessageEntity {
}
