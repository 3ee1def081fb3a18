/*
 * Wraps a runtime-permission library. Each method builds one request for the given activity, tags
 * it with the caller's request code and sends it, so the caller can match the result by that code.
 * requestPhonePermissions asks for phone state, camera and external storage write in one request;
 * requestStoragePermission asks only for storage write.
 */
package com.jalnerix.saleapp.e;

import android.Manifest;
import android.app.Activity;

import lib.permission.runtime.PermissionManager;
import lib.permission.runtime.PermissionRequest;

public class PermissionHelper {

    public static void requestPhonePermissions(Activity activity, int requestCode) {
        PermissionRequest builder =
                PermissionManager.with(activity);
        builder.requestCode(requestCode);
        builder.permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        builder.send();
    }


    public static void requestStoragePermission(Activity activity, int requestCode) {
        PermissionRequest builder =
                PermissionManager.with(activity);
        builder.requestCode(requestCode);
        builder.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        builder.send();
    }
}
