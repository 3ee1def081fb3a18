// Stand-in for HMS Core's com.huawei.hms.core.aidl.RequestHeader (the HMS SDK is not served):
// who calls HMS Core, sent as a DataBuffer's header.
package com.huawei.hms.core.aidl;

public class RequestHeader implements IMessageEntity {
    private String appId;
    private String packageName;
    private int sdkVersion;
    private int apiLevel;
    private String sessionId;

    public void setAppID(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
