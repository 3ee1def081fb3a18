/*
 * Drives the ID-card camera screen from shutter press to result. The screen gets a back camera and
 * a holder with a surface, then its shutter button is clicked. The JPEG is handed to the callback
 * that takePicture stored on the Camera. Because recognition finishes off the main thread, the
 * test polls the main looper until the screen finishes, then checks the card fields and the saved
 * photo path.
 */
package com.jalnerix.saleapp.ocr.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.SaleApp;
import com.jalnerix.saleapp.ocr.OcrTestImages;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class CameraActivityTest {

    /** A shot of an ID card is recognised; the caller gets the card's fields and the photo. */
    @Test
    public void shotOfACardReturnsItsFields() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A single back camera at index 0 is registered for the old Camera API.
        ShadowCamera.addCameraInfo(0, back);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // surfaceCreated is called directly with an 800x480 holder that has a surface.
        activity.surfaceCreated(OcrTestImages.holder(800, 480));

        // Clicking the shutter makes the screen call takePicture, which stores the JPEG callback
        // read below.
        activity.findViewById(R.id.idcard_take).performClick();
        // The card fields travel as the JPEG comment. sex and address are sent but not asserted.
        deliverJpeg(activity, OcrTestImages.jpegWithText(
                "{\"name\":\"张三\",\"sex\":\"男\",\"cardNo\":\"110101199001011234\",\"address\":\"北京市\"}"));
        // Polls every 10 ms for at most 500 rounds, about five seconds. Each round idles the main
        // looper so posts from the recognition work get run.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("ocrFlag", false));
        TmblOCRIdcardVO card = new Gson().fromJson(result.getStringExtra("idJson"), TmblOCRIdcardVO.class);
        assertEquals("张三", card.getID_NAME());
        assertEquals("110101199001011234", card.getID_NUM());
        // imgPath must name a file that exists, so the photo was saved.
        assertTrue(new File(result.getStringExtra("imgPath")).isFile());
    }

    /** The camera hands its JPEG to the callback that takePicture registered. */
    private static void deliverJpeg(CameraActivity activity, byte[] jpeg) throws Exception {
        // The activity's private camera field and Camera's private mJpegCallback are both read by
        // reflection.
        Field cameraField = CameraActivity.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(activity);
        Field callbackField = Camera.class.getDeclaredField("mJpegCallback");
        callbackField.setAccessible(true);
        ((Camera.PictureCallback) callbackField.get(camera)).onPictureTaken(jpeg, camera);
    }
}
