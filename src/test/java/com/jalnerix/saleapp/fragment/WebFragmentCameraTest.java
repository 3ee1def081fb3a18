/*
 * Drives the page's camera and picture handlers end to end under Robolectric. Each test opens the
 * page and makes a bridge call whose returned id is later used to read that call's answer. It then
 * plays the user's pick in the choice dialog and hands back what the started screen would return
 * through receiveResult. Pictures are solid-colour PNGs in the app's cache directory, or QR codes
 * of field JSON for the album recognition cases. Answers are checked by decoding their base64
 * images and comparing sizes. Native graphics mode makes bitmaps really encode, decode and scale
 * rather than return stubs.
 */
package com.jalnerix.saleapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.SaleApp;
import com.jalnerix.saleapp.activity.ClipImageActivity;
import com.jalnerix.saleapp.activity.WaterCameraActivity;
import com.jalnerix.saleapp.ocr.OCRVideoDrivingLicenseActivity1;
import com.jalnerix.saleapp.ocr.TmblOCRVehicleinfoVO;
import com.jalnerix.saleapp.ocr.idcard.CameraActivity;
import com.jalnerix.saleapp.ocr.idcard.TmblOCRIdcardVO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** A6-A10: the page's camera and picture jobs, from its bridge call to what it gets back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebFragmentCameraTest {
    /**
     * Every test opens this page with "0" as the second argument to H5Page.open.
     */
    private static final String PAGE = "https://m.insurer.example/mobile-sales/view/policy/edit.html";

    /** A6: a picture from the album, cropped, comes back to the page as the avatar. */
    @Test
    public void avatarFromTheAlbumIsCroppedAndAnswered() throws Exception {
        H5Page page = H5Page.open(PAGE, "0");
        // call returns an id straight away. The answer for that id is read later with page.answer,
        // after the result has been delivered.
        String id = page.call("setAvatar", "");
        choose(R.id.selectFromAlbum);
        // getNextStartedActivityForResult removes the intent from the shadow's queue, so each
        // round pops exactly one started screen in order.
        Intent album = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());

        File photo = picture("album.png", 800, 600);
        // receiveResult routes the result to the page activity's onActivityResult through the
        // request code recorded for this intent, so the intent passed must be the one just popped.
        shadowOf(page.activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        cropAndAnswer(page);

        // An 800x600 source comes back as a 300x300 avatar, so the crop output is square whatever
        // the source's shape.
        Bitmap avatar = decode(new JSONObject(page.answer(id)).getString("avatar"));
        assertEquals(300, avatar.getWidth());
        assertEquals(300, avatar.getHeight());
    }

    /** A6: a photo taken into the place the media store gives is cropped and answered; a cancelled one is dropped. */
    @Test
    public void avatarFromTheCameraIsCroppedAndACancelledShotRemoved() throws Exception {
        H5Page page = H5Page.open(PAGE, "0");
        String id = page.call("setAvatar", "");
        choose(R.id.takePhoto);
        Intent camera = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera request's result intent is null, so the app must read the photo from the file
        // it named in EXTRA_OUTPUT. The test writes a 640x480 picture there before reporting
        // RESULT_OK.
        write(shotFile(page, camera), 640, 480);
        shadowOf(page.activity).receiveResult(camera, Activity.RESULT_OK, null);
        cropAndAnswer(page);
        assertEquals(300, decode(new JSONObject(page.answer(id)).getString("avatar")).getWidth());

        page.call("setAvatar", "");
        choose(R.id.takePhoto);
        camera = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        File shot = shotFile(page, camera);
        write(shot, 640, 480);
        // On cancel the file the app reserved for the shot must be deleted, which the next line
        // checks.
        shadowOf(page.activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(shot.exists());
    }

    /** A7: the picked picture comes back compressed as {"images":[base64]}. */
    @Test
    public void pickedPictureIsCompressedForThePage() throws Exception {
        H5Page page = H5Page.open(PAGE, "0");
        // This handler opens the picker directly with no choice dialog, so no choose call comes
        // before the pick.
        String id = page.call("CompressImageToVR", "");
        Intent pick = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(page.activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("vr.png", 1440, 960))));
        // The compressed answer arrives asynchronously, so the test polls until the id is answered
        // instead of reading it at once.
        H5Page.waitFor("compressed picture", () -> page.answered(id));

        Bitmap image = decode(new JSONObject(page.answer(id)).getJSONArray("images").getString(0));
        // A 1440x960 picture comes back as 720x480: each side is halved and the 3:2 shape is kept.
        assertEquals(720, image.getWidth());
        assertEquals(480, image.getHeight());
    }

    /** A8: the licence read on the video screen goes to the page with its picture. */
    @Test
    public void drivingLicenseFromTheVideoScreenIsAnswered() throws Exception {
        H5Page page = H5Page.open(PAGE, "0");
        String id = page.call("identifyDrivingLicense", "");
        choose(R.id.takePhoto);
        Intent video = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(OCRVideoDrivingLicenseActivity1.class.getName(), video.getComponent().getClassName());

        String path = picture("licence.png", 320, 200).getAbsolutePath();
        // The extras mimic the video screen's success: the flag under the key "falgOCR", the field
        // JSON, and a VehicleInfo carrying the picture's path. The answer's image must be that
        // 320-wide picture.
        shadowOf(page.activity).receiveResult(video, Activity.RESULT_OK, new Intent().putExtra("falgOCR", true)
                .putExtra("ocrJson", "{\"XS_VIN\":\"LSVAB1234\",\"XS_CARDNO\":\"沪A12345\"}")
                .putExtra("vehicleInfo", new com.ym.cc.vehicle.vo.VehicleInfo(
                        "LSVAB1234".getBytes(StandardCharsets.UTF_8), path)));
        TmblOCRVehicleinfoVO licence = new Gson().fromJson(page.answer(id), TmblOCRVehicleinfoVO.class);
        assertEquals("LSVAB1234", licence.getXS_VIN());
        assertEquals(320, decode(licence.getXS_IDIMAGE()).getWidth());
    }

    /** A8: a licence photo from the album is recognised and answered with its picture; one without fields isn't. */
    @Test
    public void drivingLicenseFromTheAlbumIsRecognised() throws Exception {
        // The album photo carries the fields under the keys "Vin" and "CardNo."; the answer must
        // map "Vin" onto XS_VIN.
        String answer = answerFromAlbum("identifyDrivingLicense", "{\"Vin\":\"LSVAB1234\",\"CardNo.\":\"沪A12345\"}");
        TmblOCRVehicleinfoVO licence = new Gson().fromJson(answer, TmblOCRVehicleinfoVO.class);
        assertEquals("LSVAB1234", licence.getXS_VIN());
        // 400 is the width of the album photo fromAlbum writes, so the answer carries that photo
        // itself.
        assertEquals(400, decode(licence.getXS_IDIMAGE()).getWidth());
    }

    /** A9: the ID card read on its camera screen goes to the page with its picture; an unread one is only shown. */
    @Test
    public void idCardFromTheCameraScreenIsAnswered() throws Exception {
        H5Page page = H5Page.open(PAGE, "0");
        String id = page.call("identifyID", "");
        choose(R.id.takePhoto);
        Intent video = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), video.getComponent().getClassName());

        String path = picture("idcard.png", 400, 250).getAbsolutePath();
        shadowOf(page.activity).receiveResult(video, Activity.RESULT_OK, new Intent().putExtra("ocrFlag", true)
                .putExtra("imgPath", path).putExtra("idJson", "{\"ID_NAME\":\"张三\",\"ID_NUM\":\"310101199001011234\"}"));
        TmblOCRIdcardVO card = new Gson().fromJson(page.answer(id), TmblOCRIdcardVO.class);
        assertEquals("310101199001011234", card.getID_NUM());
        assertEquals(400, decode(card.getID_IMAGE()).getWidth());

        page.call("identifyID", "");
        choose(R.id.takePhoto);
        video = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        // With "ocrFlag" false and no other extras, the page gets no answer, and only the toast is
        // checked.
        shadowOf(page.activity).receiveResult(video, Activity.RESULT_OK, new Intent().putExtra("ocrFlag", false));
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
    }

    /** A9: an ID card photo from the album is recognised and answered with its picture; one without fields isn't. */
    @Test
    public void idCardFromTheAlbumIsRecognised() throws Exception {
        String answer = answerFromAlbum("identifyID", "{\"name\":\"张三\",\"cardNo\":\"310101199001011234\"}");
        TmblOCRIdcardVO card = new Gson().fromJson(answer, TmblOCRIdcardVO.class);
        assertEquals("张三", card.getID_NAME());
        assertEquals("310101199001011234", card.getID_NUM());
        assertEquals(400, decode(card.getID_IMAGE()).getWidth());
    }

    /** A10: the watermark camera opens with the page's car number; without one it stays shut. */
    @Test
    public void waterMarkCameraOpensWithTheCarNumber() {
        H5Page page = H5Page.open(PAGE, "0");
        page.call("waterMarkCamera", H5Page.json("carCode", "沪A12345"));
        // This handler starts the camera without expecting a result, so its intent sits in the
        // plain started-activity queue.
        Intent camera = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(WaterCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("沪A12345", camera.getStringExtra("carCode"));

        // Only the "carCode" key is read; the same plate under "plate" must start nothing.
        page.call("waterMarkCamera", H5Page.json("plate", "沪A12345"));
        assertTrue(shadowOf(page.activity).getNextStartedActivity() == null);
    }

    /** The user picks one of the choice dialog's two ways. */
    private static void choose(int way) {
        ((RadioGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.payGroup)).check(way);
    }

    /**
     * The page calls handler and the user picks a photo that carries fields from the album: its answer. A second call
     * with a photo that carries none is refused.
     */
    private static String answerFromAlbum(String handler, String fields) throws Exception {
        // Each call opens its own choice dialog, so fromAlbum picks "from album" again in the
        // second round.
        H5Page page = H5Page.open(PAGE, "0");
        String id = page.call(handler, "");
        fromAlbum(page, "fields.png", fields);
        H5Page.waitFor("recognition", () -> page.answered(id));
        String answer = page.answer(id);

        page.call(handler, "");
        fromAlbum(page, "cat.png", null);
        // Recognition runs off the main flow, so the refusal is awaited by polling for this exact
        // toast text. It differs from the camera screen's failure toast checked in the ID card
        // test.
        H5Page.waitFor("refusal", () -> "识别失败！".equals(ShadowToast.getTextOfLatestToast()));
        return answer;
    }

    /** The user picks a 400x400 photo from the album: a QR code of fields on white, or a plain one without. */
    private static void fromAlbum(H5Page page, String name, String fields) throws Exception {
        choose(R.id.selectFromAlbum);
        Intent album = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The plain 400x400 picture is written first; when fields are given it is overwritten with
        // the QR code below.
        File file = picture(name, 400, 400);
        if (fields != null) {
            // The UTF-8 hint is needed because the field values hold non-ASCII characters. The
            // 400x400 size matches the file so each module maps straight onto pixels.
            BitMatrix code = new QRCodeWriter().encode(fields, BarcodeFormat.QR_CODE, 400, 400,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    // Set modules become black pixels and the rest white, giving the
                    // black-on-white code a reader expects.
                    photo.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        shadowOf(page.activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** ClipImageActivity crops what it was handed, and its result goes back to the page's screen. */
    private static void cropAndAnswer(H5Page page) {
        // The page must have started the crop screen for a result after taking the picture;
        // anything else fails here.
        Intent clip = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(ClipImageActivity.class.getName(), clip.getComponent().getClassName());
        // The crop screen is built from the very intent the page sent, and setup runs it through
        // create, start and resume so its views exist before the click.
        ClipImageActivity crop = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        crop.findViewById(R.id.clip_ok).performClick();
        // Passing the crop screen's own result code and intent back is what lets the page send the
        // avatar to the web page.
        shadowOf(page.activity).receiveResult(clip, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Where the camera app writes its photo: the media store's file behind the request's EXTRA_OUTPUT. */
    private static File shotFile(H5Page page, Intent camera) {
        // The capture request names its output as a content URI, so the media store row behind it
        // gives the real file path.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor row = page.activity.getContentResolver().query(output,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A missing row fails here as an assertion rather than as an error further on.
            assertTrue(row.moveToFirst());
            return new File(row.getString(0));
        }
    }

    private static File picture(String name, int width, int height) throws IOException {
        // Files go in the app's cache directory, which Robolectric gives each test run separately.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        write(file, width, height);
        return file;
    }

    private static void write(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single flat colour keeps the PNG small while still decoding to the requested size.
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray returns null for bytes that are not an image, so a bad answer fails at
        // the caller's getWidth.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
