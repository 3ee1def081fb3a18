package push.huawei.hms.support.api.client;

/**
 * The caller's identity sent in the header of each call to HMS Core.
 */
public interface ApiRequest {
    String getAppId();

    String getPackageName();

    String getSessionId();
}
