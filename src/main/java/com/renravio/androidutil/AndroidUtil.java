package com.renravio.androidutil;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

/**
 * Photo entry points for Unity: keeps the listener where UtilActivity reads it and starts
 * UtilActivity over the current Unity activity to take or pick a photo.
 */
public class AndroidUtil {
    public static PhotoUtil.OnGetPhotoListener takePhotoListener;
    public static PhotoUtil.OnGetPhotoListener selectPhotoListener;

    /**
     * authority names the FileProvider through which the camera app writes the picture.
     */
    public static void takePhoto(boolean isCrop, String authority, PhotoUtil.OnGetPhotoListener listener) {
        takePhotoListener = listener;
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, UtilActivity.class);
        intent.putExtra(UtilActivity.DO, UtilActivity.TAKE_PHOTO);
        intent.putExtra(UtilActivity.IS_CROP, isCrop);
        intent.putExtra(UtilActivity.FILE_AUTHORITY, authority);
        activity.startActivity(intent);
    }

    public static void selectPhoto(boolean isCrop, PhotoUtil.OnGetPhotoListener listener) {
        selectPhotoListener = listener;
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, UtilActivity.class);
        intent.putExtra(UtilActivity.DO, UtilActivity.SELECT_PHOTO);
        intent.putExtra(UtilActivity.IS_CROP, isCrop);
        activity.startActivity(intent);
    }
}
