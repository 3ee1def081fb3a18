package push.huawei.core;

import android.content.Context;

import java.util.UUID;

import push.huawei.hms.support.api.client.ApiRequest;

import com.huawei.hms.core.aidl.IAIDLInvoke;

/**
 * A client's request context for calls into HMS Core: who calls (app id, package, session) at
 * which API level, and the HMS Core service interface (obtained by binding to HMS Core) that
 * carries the call.
 */
public class HmsRequest implements ApiRequest {
    private final String appId;
    private final String packageName;
    private final String sessionId;
    private final int apiLevel;
    private final IAIDLInvoke transport;

    public HmsRequest(Context context, String appId, int apiLevel, IAIDLInvoke transport) {
        this.appId = appId;
        this.packageName = context.getPackageName();
        this.sessionId = UUID.randomUUID().toString();
        this.apiLevel = apiLevel;
        this.transport = transport;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public IAIDLInvoke getTransport() {
        return transport;
    }
}
