package com.jalnerix.saleapp.e;

import android.Manifest;
import android.app.Activity;

import b.h.a.a_2;
import b.h.a.d_2;

public class PermissionHelper {

    /**
     * Phone state, camera and external storage write requested together under one requestCode.
     */
    public static void requestPhonePermissions(Activity activity, int requestCode) {
        d_2 builder =
                a_2.a(activity);
        builder.a(requestCode);
        builder.a(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        builder.a();
    }


    /**
     * External storage write alone, under the caller's requestCode.
     */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        d_2 builder =
                a_2.a(activity);
        builder.a(requestCode);
        builder.a(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        builder.a();
    }
}
