/*
 * Checks that the camera2 preview screen picks the back-facing camera. A front and a back camera
 * are registered, the preview texture's ready callback is fired by hand, and then the activity's
 * private camera thread is idled so the open completes before the assertions.
 */
package com.jalnerix.saleapp.modules.custom2camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.HandlerThread;

import com.jalnerix.saleapp.SaleApp;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class CustomCameraActivityTest {

    /** The preview screen finds the cameras and opens the back one once its preview texture is ready. */
    @Test
    public void opensTheBackCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting CAMERA up front lets the activity open a device instead of stopping at a
        // permission check.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // The front camera takes id "0" and the back camera "1". Simply taking the first id would
        // therefore fail the "1" assertion.
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_BACK));

        CustomCameraActivity activity = Robolectric.buildActivity(CustomCameraActivity.class).setup().get();
        // Robolectric never creates the preview texture itself, so the listener's available
        // callback is invoked directly with a 640x480 size.
        activity.mCameraPreview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        // Opening the camera and its state callbacks run on the activity's camera thread. Idling
        // that thread's looper runs them before cameraDevice is checked.
        shadowOf(cameraThread(activity).getLooper()).idle();

        assertEquals("1", activity.currentCameraId);
        assertNotNull(activity.cameraDevice);
    }

    /**
     * Builds characteristics with only LENS_FACING set, which is the one key this test needs to
     * tell the two cameras apart.
     */
    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }

    private static HandlerThread cameraThread(CustomCameraActivity activity) throws Exception {
        // cameraThread is private, so reflection is used to reach the HandlerThread whose looper
        // has to be idled.
        Field field = CustomCameraActivity.class.getDeclaredField("cameraThread");
        field.setAccessible(true);
        return (HandlerThread) field.get(activity);
    }
}
