/*
 * Drives AndroidUtil's photo helpers under Robolectric. Each call launches UtilActivity from the
 * running UnityPlayerActivity. UtilActivity asks for the camera permission when needed, starts the
 * camera or picker for a result, passes a file path and an orientation to an OnGetPhotoListener,
 * and then finishes. Each test replays that chain by building UtilActivity from the launched
 * intent and feeding it permission and activity results.
 */
package com.renravio.androidutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dordano.dadi.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {
    /**
     * Each delivery is recorded as "path orientation", so an orientation of 0 makes an entry end
     * in " 0".
     */
    private final List<String> photos = new ArrayList<>();
    private final PhotoUtil.OnGetPhotoListener listener = (path, orientation) -> photos.add(path + " " + orientation);
    private UnityPlayerActivity unity;

    @Before
    public void openUnity() throws Exception {
        // FileProvider keeps the roots of the first app it served; each test has its own app folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // setup() runs the activity through create, start and resume. Its shadow is where the
        // intent AndroidUtil starts gets queued.
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private UtilActivity startedUtilActivity() {
        // Takes the intent AndroidUtil launched and builds the real UtilActivity from that same
        // intent, so that its extras reach onCreate.
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(UtilActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UtilActivity.class, intent).setup().get();
    }

    @Test
    public void takePhotoAsksForTheCameraThenReturnsThePicturePath() {
        AndroidUtil.takePhoto(false, "com.jalnerix.saleapp", listener);
        UtilActivity util = startedUtilActivity();

        // No camera permission yet: it is requested and the photo is taken once granted.
        assertEquals(Manifest.permission.CAMERA, shadowOf(util).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow is granted the permission before the callback, so any check UtilActivity
        // makes afterwards sees it as granted.
        shadowOf(util.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        util.onRequestPermissionsResult(1601, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult camera = shadowOf(util).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The authority of the output Uri is the string that was passed to takePhoto.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.jalnerix.saleapp", output.getAuthority());
        // The result carries no data intent, so the path must come from the file UtilActivity
        // created for EXTRA_OUTPUT.
        shadowOf(util).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals(1, photos.size());
        String path = photos.get(0);
        File pictures = util.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file lies in the app's external Pictures folder and ends in ".png", followed by the
        // " 0" orientation suffix.
        assertTrue(path, path.startsWith(pictures.getPath() + "/") && path.endsWith(".png 0"));
        // The code strips the Pictures prefix and the two-character " 0" suffix, which leaves the
        // part below Pictures, for example "/x.png". The content Uri's path must end with that
        // part.
        assertTrue(output.getPath().endsWith(path.substring(pictures.getPath().length(), path.length() - 2)));
        assertTrue(util.isFinishing());
    }

    @Test
    public void selectPhotoReturnsThePickedFilePath() {
        AndroidUtil.selectPhoto(false, listener);
        UtilActivity util = startedUtilActivity();

        ShadowActivity.IntentForResult pick = shadowOf(util).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(util).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/beach.jpg"))));

        assertEquals("/sdcard/DCIM/beach.jpg 0", photos.get(0));
        assertTrue(util.isFinishing());
    }

    @Test
    public void deniedCameraPermissionClosesWithoutAPhoto() {
        AndroidUtil.takePhoto(true, "com.jalnerix.saleapp", listener);
        UtilActivity util = startedUtilActivity();
        // A denied result ends the flow: no camera is started, the listener is never called, and
        // the activity finishes.
        util.onRequestPermissionsResult(1601, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(util.isFinishing());
        assertTrue(photos.isEmpty());
    }
}
