package push.huawei.hms.support.api.transport;

import push.huawei.hms.support.api.client.ApiRequest;

import com.huawei.hms.core.aidl.IMessageEntity;

/**
 * One call to HMS Core whose reply arrives through the callback.
 */
public interface Transaction {
    void execute(ApiRequest request, Callback callback);

    interface Callback {
        /**
         * @param status   0 on success, otherwise the error code.
         * @param response the decoded reply, or null when there is none.
         */
        void onResult(int status, IMessageEntity response);
    }
}
