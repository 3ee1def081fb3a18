/*
 * Runtime-permission flow for one activity. requestPermissions asks only for permissions not yet
 * granted, under request code 0, and keeps the success callback. The activity must forward its
 * permission results to onPermissionsResult. That method runs the callback when everything was
 * granted; otherwise it shows a confirm dialog whose buttons open app settings or finish the
 * activity.
 */
package com.zaltedex.mpos.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import com.zaltedex.mpos.sdk.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public final class PermissionHelper {
    /**
     * Package-private so the two dialog listeners can reach the activity.
     */
    Activity activity;
    /**
     * Callbacks are keyed by request code. Only key 0 is ever stored, so a second request made
     * before the first result arrives replaces the earlier callback.
     */
    private SparseArray<Runnable> pendingCallbacks;

    public PermissionHelper(Activity activity){
        this.activity = activity;
        pendingCallbacks = new SparseArray<Runnable>();
    }

    /**
     * checkSelfPermission needs API 23 or later. With an empty array, or when everything is
     * already granted, the callback runs at once on the caller's thread.
     */
    public final void requestPermissions(String[] permissions, Runnable onAllGranted) {
        List<String> needRequestedPermissions = new ArrayList<String>();

        // every requested permission is checked
        for (int i = 0; i < permissions.length; i++){
            String permission = permissions[i];
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needRequestedPermissions.add(permission);
            }
        }

        int size = needRequestedPermissions.size();
        if (size > 0){
            pendingCallbacks.put(0, onAllGranted);
            activity.requestPermissions(needRequestedPermissions.toArray(new String[size]), 0);
        }else {
            onAllGranted.run();
        }
    }

    public final void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // An empty result array returns before the stored callback is removed.
        if (grantResults == null || grantResults.length <= 0){
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        boolean isAllGranted = true;
        String deniedPermission = "";
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                isAllGranted = false;
                // When several permissions are denied, the last one decides the dialog label.
                deniedPermission = permissions[i];
                activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }

        if (isAllGranted){
            Runnable callback = pendingCallbacks.get(requestCode);
            if (callback != null){
                callback.run();
            }
        }else {
            String title = "";
            // Storage, camera and coarse location get a label; any other permission leaves title
            // empty in the message.
            switch (deniedPermission){
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    title = "存储";
                    break;
                case Manifest.permission.CAMERA:
                    title = "摄像头";
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    title = "位置";
                    break;
                default:
                    break;
            }
            String msg = String.format("<%s>权限被拒绝将无法使用该功能，是否手动开启<%s>权限?", title, title);
            Logger2.logDebug("m", "show Rationale");
            CommonDialog.createConfirmDialog(activity, "温馨提示", msg, "设置", new OpenSettingsClickListener(this),
                    "取消", new FinishActivityClickListener(this)).show();
        }

        // The callback is dropped after either outcome, so a repeated result under the same code
        // runs nothing.
        pendingCallbacks.remove(requestCode);
    }
}
