/*
 * Hosts PhotoUtil requests for callers that start it with a "do" extra naming the action, plus the
 * crop flag and a FileProvider authority. onCreate() starts the capture or pick with the listeners
 * held in AndroidUtil. onActivityResult() hands each result to PhotoUtil, which finishes this
 * activity, and a granted camera permission restarts the capture. Any other "do" value starts
 * nothing and leaves the activity open.
 */
package com.renravio.androidutil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class UtilActivity extends Activity {
    public static final String DO = "do";
    public static final String IS_CROP = "isCrop";
    public static final String FILE_AUTHORITY = "authority";
    public static final String TAKE_PHOTO = "takePhoto";
    public static final String SELECT_PHOTO = "selectPhoto";
    private static final String TAG = "UtilActivity";
    private PhotoUtil photoUtil;

    public UtilActivity() {
        // PhotoUtil only stores the reference, so creating it before onCreate() is enough.
        photoUtil = new PhotoUtil(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, String.format("onActivityResult: requestCode=%s resultCode=%s", requestCode, resultCode));

        photoUtil.handlerActivityResult(requestCode, resultCode, data);
    }

    /**
     * takePhoto only asked for the camera permission: take the photo once it is granted, else
     * close without a callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera permission was requested, so the first entry decides; an empty array, as
        // when the request is interrupted, also finishes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = getIntent();
            photoUtil.takePhoto(intent.getBooleanExtra(IS_CROP, false), intent.getStringExtra(FILE_AUTHORITY), AndroidUtil.takePhotoListener);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Log.i(TAG, "onCreate: do=" + intent.getStringExtra(DO));
        if (TAKE_PHOTO.equals(intent.getStringExtra(DO))) {
            boolean isCrop = intent.getBooleanExtra(IS_CROP, false);
            String authority = intent.getStringExtra(FILE_AUTHORITY);
            photoUtil.takePhoto(isCrop, authority, AndroidUtil.takePhotoListener);
        } else if (SELECT_PHOTO.equals(intent.getStringExtra(DO))) {
            photoUtil.selectPhoto(intent.getBooleanExtra(IS_CROP, false), AndroidUtil.selectPhotoListener);
        }
    }
}
