/*
 * Checks that ShareEntryActivity, started with an Alipay share result of error code -2 and a
 * message, shows the cancel toast "取消分享" and finishes. Only create() is run, so both the toast and
 * the finish must come from onCreate.
 */
package com.jalnerix.saleapp.apshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.alipay.share.sdk.openapi.BaseResp;
import com.jalnerix.saleapp.SaleApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class ShareEntryActivityTest {

    /** The Alipay app answers a share by starting ShareEntryActivity; the answer is shown and the screen closes. */
    @Test
    public void alipayAnswerIsShownAndClosesTheScreen() {
        // The code -2 is the result this test expects to map to the cancelled-share toast.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), ShareEntryActivity.class)
                .putExtra(BaseResp.KEY_ERR_CODE, -2)
                .putExtra(BaseResp.KEY_ERR_STR, "user cancelled");
        ShareEntryActivity activity = Robolectric.buildActivity(ShareEntryActivity.class, answer).create().get();

        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
