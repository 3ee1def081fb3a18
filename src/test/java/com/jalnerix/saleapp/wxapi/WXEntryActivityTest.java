/*
 * Sends the activity a WeChat share answer the way the SDK delivers one. A successful
 * SendMessageToWX response is written into a bundle and sent through MMessageActV2 to this app's
 * WXEntryActivity. The started intent is captured and given WeChat's token, and only create is
 * run. The test then expects the success toast and a finishing activity.
 */
package com.jalnerix.saleapp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.jalnerix.saleapp.SaleApp;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class WXEntryActivityTest {

    /** WeChat answers a share through the SDK's message channel; WXEntryActivity shows the outcome and closes. */
    @Test
    public void weChatAnswerIsShownAndClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // ERR_OK marks a successful share. The transaction value is not checked.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = "text1";
        Bundle bundle = new Bundle();
        // toBundle writes the response into the bundle that the channel carries.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Targeting this app's own WXEntryActivity makes send start it, so the intent can be
        // caught from the application shadow.
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // WeChat marks its answers with its token.
        Intent answer = shadowOf(app).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);

        // Only create is run. onCreate alone must handle the answer, show the toast and finish.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();

        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
