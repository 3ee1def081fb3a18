/*
 * Drives WaterCameraActivity through one whole shot under Robolectric: it grants the camera and
 * storage permissions, registers a back camera mounted at 90 degrees, fires the surface callbacks,
 * presses capture, hands a JPEG to the camera's stored picture callback, confirms, and then checks
 * the saved file and toast. The activity does its camera work on its own HandlerThread, which is
 * read by reflection, so each step idles that looper and, where results come back to the UI, the
 * main looper too. The order matters: the surface must exist before capture, and capture must run
 * before the JPEG can be delivered.
 */
package com.jalnerix.saleapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.SaleApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class WaterCameraActivityTest {

    /** Shoots through the camera, turns the photo upright and saves it with the watermark. */
    @Test
    public void shotIsWatermarkedAndSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A 90 degree mounting is what makes the saved photo turn: the 400x300 landscape frame
        // delivered below must come out 300 wide and 400 tall.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaterCameraActivity.class)
                .putExtra("carCode", "沪A12345");
        WaterCameraActivity activity = Robolectric.buildActivity(WaterCameraActivity.class, intent).setup().get();
        // The activity must already be set up here, because its camera thread only exists after
        // the lifecycle has run.
        Looper cameraLooper = cameraThread(activity).getLooper();

        SurfaceHolder holder = activity.mSv.getHolder();
        activity.surfaceCreated(holder);
        activity.surfaceChanged(holder, 0, 480, 800);
        // Runs the camera open and preview work queued on the camera thread, so the capture click
        // finds a ready camera.
        shadowOf(cameraLooper).idle();
        activity.findViewById(R.id.cameraBtn).performClick();
        shadowOf(cameraLooper).idle();
        // A 400x300 landscape frame, so the rotation shows as a swap of width and height.
        deliverJpeg(activity, cameraLooper, 400, 300);
        // Lets anything the camera thread posted back to the UI after the picture run before the
        // confirm button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.sureBtn).performClick();
        // Work queued by the confirm click may hop from the camera thread to the main thread, so
        // both loopers are idled in that order before the checks.
        shadowOf(cameraLooper).idle();
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = new File(Environment.getExternalStorageDirectory(), "saleAppPhoto").listFiles();
        assertEquals(1, saved.length);
        // The toast must name the exact path of the single file written.
        assertEquals("文件已保存至:" + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(300, photo.getWidth());
        assertEquals(400, photo.getHeight());
    }

    /**
     * Reads the activity's private cameraThread field, so this depends on that field name staying
     * as it is.
     */
    private static HandlerThread cameraThread(WaterCameraActivity activity) throws Exception {
        Field field = WaterCameraActivity.class.getDeclaredField("cameraThread");
        field.setAccessible(true);
        return (HandlerThread) field.get(activity);
    }

    /** The camera delivers its JPEG to the callback takePicture registered, on the thread that opened it. */
    private static void deliverJpeg(WaterCameraActivity activity, Looper cameraLooper, int width, int height)
            throws Exception {
        Field cameraField = WaterCameraActivity.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(activity);
        // takePicture stores its JPEG callback in this private Camera field; if capture had not
        // run, the field would be null.
        Field callbackField = Camera.class.getDeclaredField("mJpegCallback");
        callbackField.setAccessible(true);
        Camera.PictureCallback jpeg = (Camera.PictureCallback) callbackField.get(camera);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Only the dimensions matter to the assertions, so a flat grey image compressed at quality
        // 90 is enough.
        picture.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Posting to the camera looper and idling it runs the callback on the thread that opened
        // the camera, as a real device would.
        new Handler(cameraLooper).post(() -> jpeg.onPictureTaken(out.toByteArray(), camera));
        shadowOf(cameraLooper).idle();
    }
}
