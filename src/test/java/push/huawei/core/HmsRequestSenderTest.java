/*
 * Sends a token request through HmsRequestSender to an in-memory IAIDLInvoke and checks what
 * reaches the callback. The fake encodes the request header into its reply: the statusCode is the
 * header's apiLevel only when sdkVersion is 20600301, and -1 otherwise. The token joins appId,
 * packageName and the body's scope. The callback appends the status and then the response to
 * results. Other tests cover a RemoteException during the call and a reply with an empty URI.
 */
package push.huawei.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hms.core.aidl.DataBuffer;
import com.huawei.hms.core.aidl.IAIDLCallback;
import com.huawei.hms.core.aidl.IAIDLInvoke;
import com.huawei.hms.core.aidl.IMessageEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HmsRequestSenderTest {

    /**
     * Its fields travel in the request body under their own names; the fake reads "scope" as
     * "push" and "retries" as 3.
     */
    public static class TokenRequest implements IMessageEntity {
        String scope = "push";
        int retries = 3;
    }

    /**
     * Filled from the reply body's "token" and "retries" entries.
     */
    public static class TokenResponse implements IMessageEntity {
        String token;
        int retries;
    }

    private final List<Object> results = new ArrayList<>();

    /** HMS Core's side: answers a token request with a token made from the caller and scope. */
    private final IAIDLInvoke hmsCore = new IAIDLInvoke() {
        @Override
        public void asyncCall(DataBuffer call, IAIDLCallback callback) throws RemoteException {
            Bundle header = call.header;
            Bundle body = call.getBody();
            DataBuffer reply = new DataBuffer(call.URI, call.getProtocol());
            reply.header = new Bundle();
            // A status of 7 can only come back if the header carried sdkVersion 20600301 together
            // with the request's apiLevel.
            reply.header.putInt("statusCode", header.getInt("sdkVersion") == 20600301 ? header.getInt("apiLevel") : -1);
            Bundle out = new Bundle();
            out.putString("token", header.getString("appId") + "/" + header.getString("packageName") + "/" + body.getString("scope"));
            out.putInt("retries", body.getInt("retries"));
            reply.addBody(out);
            callback.call(reply);
        }
    };

    /**
     * Index 0 of results ends up holding the status, and index 1 the decoded response.
     */
    private final push.huawei.hms.support.api.transport.Transaction.Callback callback = (status, response) -> {
        results.add(status);
        results.add(response);
    };

    @Test
    public void requestIsEncodedSentAndTheReplyDecodedToTheCallback() {
        // App id "10086" and API level 7. The token's middle part is the test application's
        // package name.
        HmsRequest request = new HmsRequest(RuntimeEnvironment.getApplication(), "10086", 7, hmsCore);
        new HmsRequestSender("push.gettoken", new TokenRequest(), TokenResponse.class).execute(request, callback);

        assertEquals(7, results.get(0)); // the header carried both the SDK version and the API level
        TokenResponse response = (TokenResponse) results.get(1);
        assertEquals("10086/com.jalnerix.saleapp/push", response.token);
        assertEquals(3, response.retries);
    }

    @Test
    public void aFailedSendReportsTheTransportError() {
        IAIDLInvoke broken = (call, cb) -> {
            throw new RemoteException("HMS Core died");
        };
        HmsRequest request = new HmsRequest(RuntimeEnvironment.getApplication(), "10086", 1, broken);
        new HmsRequestSender("push.gettoken", new TokenRequest(), TokenResponse.class).execute(request, callback);

        // A RemoteException thrown by the invoke is reported as status 907135001 with a null
        // response.
        assertEquals(907135001, results.get(0));
        assertNull(results.get(1));
    }

    @Test(expected = RemoteException.class)
    public void aReplyWithoutUriIsRejected() throws RemoteException {
        // A reply built with an empty URI makes AidlResponseHandler.call throw RemoteException.
        new AidlResponseHandler(TokenResponse.class, callback).call(new DataBuffer("", 1));
    }
}
