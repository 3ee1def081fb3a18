/*
 * Gets an image for a listener by camera capture or gallery pick, optionally passes it through the
 * system crop action, then finishes the host activity. takePhoto() and selectPhoto() store the
 * crop flag and listener and start an activity under their own request code. The host must forward
 * onActivityResult to handlerActivityResult(), which routes by that code. With cropping on, a
 * capture or pick result starts cropPhoto(), whose result returns under the crop code. photoUri,
 * cropPhotoUri and originFilePath carry the target files from a request's start to its result.
 */
package com.renravio.androidutil;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class PhotoUtil {
    /**
     * Request codes that tell handlerActivityResult() which step a result belongs to.
     */
    private static final int REQUEST_PERMISSION = 1601;
    private static final int REQUEST_TAKE_PHOTO = 1602;
    private static final int REQUEST_SELECT_PHOTO = 1603;
    private static final int REQUEST_CROP_PHOTO = 1604;
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    private static final String PERMISSION_WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String AUTHORITY = "com.example.app.fileprovider";
    private Activity activity;
    private boolean isCrop;

    private Uri photoUri;
    private Uri cropPhotoUri;
    private String originFilePath;

    private OnGetPhotoListener listener;

    public PhotoUtil(Activity context) {
        this.activity = context;
    }

    /**
     * Null gives an empty string, and so does any scheme other than file or content. A URI with no
     * scheme or the file scheme gives its path. A content URI gives the DATA column of the first
     * row its query returns.
     */
    private String getRealFilePath(Uri uri) {
        String path = "";
        if (uri == null) {
            return path;
        }
        String scheme = uri.getScheme();
        if (scheme == null)
            path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    private int readOrientation(String filePath) {
        ExifInterface exif;
        // Stays 0 when the file cannot be read or has no orientation tag, since Integer.valueOf on
        // the missing value throws and the catch keeps the default.
        int orientation = 0;
        try {
            exif = new ExifInterface(filePath);
            //读取图片中相机方向信息
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            orientation = Integer.valueOf(orientString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orientation;
    }

    public void cropPhoto(Uri uri) {
        // Output goes to a new file named by the current time in milliseconds under the app's
        // external pictures folder; the crop result is later read back from cropPhotoUri.
        cropPhotoUri = Uri.fromFile(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" +
                System.currentTimeMillis() + ".png"));
        Log.i("PhotoUtil", "cropPhoto to " + cropPhotoUri.getPath());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);//裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);//输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);


        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropPhotoUri);//传递路径
        // Lets the crop app read the source URI, which can be a FileProvider content URI from
        // takePhoto(), and write to the output file.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    public void handlerActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancel or failure at any step finishes the activity with no callback.
        if (resultCode != Activity.RESULT_OK) {
            activity.finish();
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (isCrop) {
                cropPhoto(photoUri);
            } else {
                if (listener != null)
                    listener.onGetPhoto(originFilePath, readOrientation(originFilePath));
                activity.finish();
            }

        } else if (requestCode == REQUEST_SELECT_PHOTO) {
            if (isCrop) {
                cropPhoto(intent.getData());
            } else {
                if (listener != null) {
                    // A pick with no data gives no callback, but the activity still finishes.
                    if (intent.getData() != null) {
                        String filePath = getRealFilePath(intent.getData());
                        listener.onGetPhoto(filePath, readOrientation(filePath));
                    }
                }
                activity.finish();
            }
        } else if (requestCode == REQUEST_CROP_PHOTO) {
            if (listener != null)
                listener.onGetPhoto(cropPhotoUri.getPath(), readOrientation(cropPhotoUri.getPath()));
            activity.finish();
        } else {
            activity.finish();
        }
    }

    public void selectPhoto(boolean isCrop, OnGetPhotoListener listener) {
        Log.i("PhotoUtil", "selectPhoto");
        this.isCrop = isCrop;
        this.listener =listener;

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_SELECT_PHOTO);
    }

    public void takePhoto(boolean isCrop, String authority, OnGetPhotoListener listener) {
        // When the camera permission is missing, only the request is made and nothing is stored;
        // the host must call takePhoto() again after the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                activity.checkSelfPermission(PERMISSION_CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{PERMISSION_CAMERA}, REQUEST_PERMISSION);
            return;
        }
        this.isCrop = isCrop;
        this.listener =listener;
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" +
                System.currentTimeMillis() + ".png");
        originFilePath = file.getPath();
        Log.i("PhotoUtil", "takePhoto to " + file.getPath());
        // Creates the pictures folder on first use so the camera has somewhere to write.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        // authority has to match a FileProvider declared by the app, or getUriForFile throws.
        photoUri = FileProvider.getUriForFile(activity, authority, file);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public interface OnGetPhotoListener {
        void onGetPhoto(String filePath, int orientation);
    }
}
