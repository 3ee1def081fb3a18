/*
 * Runs the video driving-licence OCR screen against one preview frame. The screen gets a back
 * camera and a holder with a real surface, the main clock is advanced so its focus-then-request
 * sequence runs, and a JPEG carrying licence JSON in its comment is pushed through the preview
 * callback. The test then checks that the screen finished with RESULT_OK, the parsed fields and
 * the raw vehicle info.
 */
package com.jalnerix.saleapp.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalnerix.saleapp.SaleApp;
import com.ym.cc.vehicle.controler.CameraManager;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class OCRVideoDrivingLicenseActivity1Test {

    /** A preview frame showing a licence is recognised and its fields go back to the caller. */
    @Test
    public void recognisedFrameReturnsTheLicence() throws Exception {
        // A single back camera at index 0 is registered for the old Camera API that this screen
        // uses.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OCRVideoDrivingLicenseActivity1.class)
                .putExtra("name", "行驶证");
        OCRVideoDrivingLicenseActivity1 activity =
                Robolectric.buildActivity(OCRVideoDrivingLicenseActivity1.class, intent).setup().get();

        // The holder must have a surface, because the one Robolectric provides has none and the
        // preview would have nothing to draw on.
        activity.surfaceChanged(OcrTestImages.holder(640, 480), 0, 640, 480);
        // the screen focuses, then asks the camera for a frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // These JSON keys are the fields that should come back. The key "Name" is read but not
        // asserted.
        String licence = "{\"Name\":\"张三\",\"Vin\":\"LSVAB1234\",\"CardNo.\":\"沪A12345\"}";
        // The frame goes straight into the preview callback of the camera that the activity's
        // camera manager opened.
        shadowOf(camera(activity)).invokePreviewCallback(OcrTestImages.jpegWithText(licence));
        // Idling runs the posts that set the result and finish the screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // "falgOCR" is the extra key exactly as the activity writes it.
        assertTrue(result.getBooleanExtra("falgOCR", false));
        TmblOCRVehicleinfoVO vo = new Gson().fromJson(result.getStringExtra("ocrJson"), TmblOCRVehicleinfoVO.class);
        assertEquals("LSVAB1234", vo.getXS_VIN());
        assertEquals("沪A12345", vo.getXS_CARDNO());
        com.ym.cc.vehicle.vo.VehicleInfo info =
                (com.ym.cc.vehicle.vo.VehicleInfo) result.getSerializableExtra("vehicleInfo");
        // The raw character bytes, decoded as GBK, must give back the JSON text unchanged.
        assertEquals(licence, new String(info.getCharInfo(), Charset.forName("GBK")));
    }

    private static Camera camera(OCRVideoDrivingLicenseActivity1 activity) throws Exception {
        // The camera sits two private fields deep, activity.cameraManager and then
        // CameraManager.camera, so both are opened by reflection.
        Field managerField = OCRVideoDrivingLicenseActivity1.class.getDeclaredField("cameraManager");
        managerField.setAccessible(true);
        Field cameraField = CameraManager.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        return (Camera) cameraField.get(managerField.get(activity));
    }
}
