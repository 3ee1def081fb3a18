/*
 * Robolectric tests that drive the web page's share calls and check what each share target
 * receives. WeChat is replaced by a recording proxy placed in the app's private wxApi field, so
 * the requests sent to it can be inspected. The messaging app and Alipay are checked through the
 * intents that were started and the toasts that were shown. For Alipay, the package manager is
 * taught about an Alipay install between calls, so one test covers both the missing and the
 * present case.
 */
package com.jalnerix.saleapp.fragment;

import static com.jalnerix.saleapp.fragment.H5Page.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.jalnerix.saleapp.SaleApp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** A4: the page's share jobs hand WeChat, the messaging app or Alipay a request with the page's content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebFragmentShareTest {
    /**
     * Page address that every test opens through H5Page, always with the same second argument.
     */
    private static final String PAGE = "https://m.insurer.example/mobile-sales/view/share/share.html";

    /** A page's picture: a solid 60x40 PNG as base64. */
    static String picture(int color) {
        // The 60x40 size lets the WeChat test check that the width is 60 and sample the centre
        // pixel (30, 20). PNG is lossless, so the solid colour survives the round trip.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /**
     * The type field picks the scene: "0" goes to WXSceneSession, "1" to WXSceneTimeline and "2"
     * to WXSceneFavorite. A call without a type sends nothing.
     */
    @Test
    public void weChatSharesCarryTheContentAndTheScene() throws Exception {
        // The proxy is installed before the page opens, so every share below lands in this live
        // list.
        List<BaseReq> weChat = weChatRequests();
        H5Page page = H5Page.open(PAGE, "0");

        page.call("sharetoWeChat", json("text", "车险报价单", "type", "1"));
        page.call("sharepicturetoWeChat", json("image", picture(Color.BLUE), "type", "0"));
        page.call("shareWebtoWeChat", json("title", "年终回馈", "desc", "投保享优惠", "img", picture(Color.RED),
                "url", "https://m.insurer.example/act/1.html", "type", "2"));
        // This call has no type, so it must produce no request. The size check of 3 below is what
        // proves it was dropped.
        page.call("sharetoWeChat", json("text", "no scene"));

        assertEquals(3, weChat.size());
        SendMessageToWX.Req text = (SendMessageToWX.Req) weChat.get(0);
        assertEquals("车险报价单", ((WXTextObject) text.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, text.scene);

        SendMessageToWX.Req image = (SendMessageToWX.Req) weChat.get(1);
        byte[] sent = ((WXImageObject) image.message.mediaObject).imageData;
        // The bytes handed to WeChat are decoded back to a bitmap. The centre pixel must be
        // strongly blue and almost free of red, which shows the blue picture was sent and not the
        // red one.
        Bitmap received = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(60, received.getWidth());
        int pixel = received.getPixel(30, 20);
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16);
        assertEquals(SendMessageToWX.Req.WXSceneSession, image.scene);

        SendMessageToWX.Req web = (SendMessageToWX.Req) weChat.get(2);
        assertEquals("https://m.insurer.example/act/1.html", ((WXWebpageObject) web.message.mediaObject).webpageUrl);
        assertEquals("年终回馈", web.message.title);
        assertEquals("投保享优惠", web.message.description);
        // The thumbnail comes from the red base64 picture given as img. Only its presence is
        // checked.
        assertTrue(web.message.thumbData.length > 0);
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, web.scene);
    }

    @Test
    public void smsShareOpensTheMessagingAppWithNumberAndText() {
        H5Page page = H5Page.open(PAGE, "0");

        page.call("sharetoMessage", json("text", "您的保单已生效", "phoneNo", "13800138000"));

        // The SMS intent is started from the page's own activity, so it is read from that
        // activity's shadow rather than the application's.
        Intent sms = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:13800138000"), sms.getData());
        assertEquals("您的保单已生效", sms.getStringExtra("sms_body"));
    }

    @Test
    public void alipayShareHandsAlipayTheContentOrSaysWhyNot() {
        H5Page page = H5Page.open(PAGE, "0");
        Application app = RuntimeEnvironment.getApplication();
        // Alipay is not installed yet, so the call only shows the unsupported-version toast.
        page.call("shareToAlipay", json("type", "text", "text", "保单分享"));
        assertEquals("您的支付宝版本不支持分享功能！", ShadowToast.getTextOfLatestToast());

        // Once the package and its share activity exist, the same call starts an intent aimed at
        // Alipay's package, with the text in Alipay's text extra.
        installAlipay(app);
        page.call("shareToAlipay", json("type", "text", "text", "保单分享"));
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.eg.android.AlipayGphone", request.getPackage());
        assertEquals("保单分享", request.getStringExtra("_alipay_text_object_text"));

        // "not a picture" cannot be read as an image, so the call shows the content-error toast.
        // Because getNextStartedActivity already consumed the text share's intent, a null here
        // means no new intent was started.
        page.call("shareToAlipay", json("type", "image", "image", "not a picture"));
        assertEquals("分享内容错误！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Plays WeChat behind the app's IWXAPI (the real SDK hands requests only to an installed WeChat signed as
     * WeChat): the requests that the app hands over are kept.
     */
    private static List<BaseReq> weChatRequests() throws ReflectiveOperationException {
        List<BaseReq> requests = new ArrayList<>();
        // The recorder answers sendReq by storing the request and returning the result of add.
        // Every other boolean method returns true, so the app's checks on the API pass. All
        // remaining methods return null.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? requests.add((BaseReq) args[0])
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : null);
        // Overwrites the private wxApi field on the running SaleApp instance, so the app's WeChat
        // calls reach the proxy.
        Field field = SaleApp.class.getDeclaredField("wxApi");
        field.setAccessible(true);
        field.set(SaleApp.getInstance(), api);
        return requests;
    }

    /** An Alipay that takes share requests. */
    private static void installAlipay(Application app) {
        // Installing the package alone is not enough. The resolve entry added below maps the
        // Alipay SEND action, limited to this package, to a share activity, so a query for that
        // intent finds a target.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.versionCode = 120;
        shadowOf(app.getPackageManager()).installPackage(alipay);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = alipay.packageName;
        share.activityInfo.name = "ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.alipay.share.sdk.action.SEND").setPackage(alipay.packageName), share);
    }
}
