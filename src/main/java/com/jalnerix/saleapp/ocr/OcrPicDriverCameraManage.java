/*
 * Wraps the older android.hardware.Camera API to photograph a card and hand the JPEG bytes to a
 * Handler. openCamera opens the default camera, attaches the preview surface and picks a picture
 * size near 1600 wide. setPreviewSize and startDisplay then set up and start the preview, and
 * autoFocusAndTakePic focuses and then shoots. The image arrives in jpegCallback, is recompressed
 * and posted to the constructor's Handler with what set to the stored takeType, while capture
 * failures post what 0. Every method shares the single mCamera field, and closeCamera stops,
 * releases and nulls it so that openCamera can open it again.
 */
package com.jalnerix.saleapp.ocr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ymjz.manager.HelpManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class OcrPicDriverCameraManage implements Camera.AutoFocusCallback {

    /**
     * 固定图片尺寸
     */
    public static final int mWidth = 1600;
    public static final int mHeight = 1200;
    /**
     * 系统相机
     */
    private Camera mCamera;
    /**
     * 当前拍照类型，随拍照结果回传（默认100）
     */
    private int takeType = 100;

    /**
     * 构造器
     *
     * @param context
     * @param handler
     */
    public OcrPicDriverCameraManage(Context context, Handler handler) {
        // 初始化句柄
        this.mHandler = handler;
    }

    /**
     * 句柄
     */
    private Handler mHandler;

    /**
     * 获取手机支持聚焦模式
     *
     * @return
     */
    private List<String> getSupportedFocusModes() {
        // Stays null when no camera is open, which isSupportAutoFocus and isSupportFocus treat as
        // no focus support.
        List<String> FocusModes = null;
        if (mCamera != null) {

            Camera.Parameters parameters = mCamera.getParameters();
            FocusModes = parameters.getSupportedFocusModes();
            // Only logs each supported mode; the list is returned as the camera reported it.
            Iterator localIterator = FocusModes.iterator();
            while (localIterator.hasNext()) {
                String FocusMode = (String) localIterator.next();
                Log.d("path", "------SupportedFocusModes----------->>" + FocusMode);
            }
        }
        return FocusModes;
    }

    /**
     * 设置相机拍摄时的照片尺寸，优先选取接近1600宽的尺寸
     */
    private void setPictureSize() {
        // 获取到当前用户摄像头的参数
        Camera.Parameters params = mCamera.getParameters();
        // Only edits the local Parameters copy; nothing takes effect until setParameters at the
        // end of the method.
        params.setPictureFormat(ImageFormat.JPEG);
        // 支持的照片尺寸，按面积从大到小排序

        List<Camera.Size> conf = params.getSupportedPictureSizes();

        // SizeComparator orders by descending area, so the scan below meets the largest sizes
        // first.
        Collections.sort(conf, new SizeComparator());
        if (conf != null) {
            int size = conf.size();
            int index = 0;
            for (int i = 0; i < size; i++) {

                // An exact 1600 width is taken at once.
                if (conf.get(i).width == mWidth) {

                    index = i;
                    break;
                } else if (conf.get(i).width < mWidth) {

                    // At the first size narrower than 1600, it is weighed against the size just
                    // before it. ii clamps to 0 when the very first size is already narrower, and
                    // the left-hand difference is then negative, so index 0 is kept.
                    int ii = i - 1;
                    if (ii < 0)
                        ii = 0;
                    // Example: with 1920 then 1440, 320 > 160 and 1440 > 1280, so 1440 wins. With
                    // 2048 then 1280, 448 > 320 but 1280 is not above 1280, so 2048 is kept. If no
                    // width is at or below 1600, index stays 0, the largest size.
                    if ((conf.get(ii).width - mWidth) > (mWidth - conf.get(i).width)
                            && conf.get(i).width > 1280) {

                        index = i;
                    } else {

                        index = ii;
                    }
                    break;
                }
            }

            // For these two model prefixes the picture size is fixed at 1600x1200 rather than the
            // size chosen above.
            if (Build.MODEL.startsWith("HTC 606w") || Build.MODEL.startsWith("HTC 608t")) {
                // HTC手机
                params.setPictureSize(1600, 1200);
            } else {
                params.setPictureSize(conf.get(index).width, conf.get(index).height);
            }
        }
        mCamera.setParameters(params);

    }

    /**
     * 自动聚焦+拍照
     *
     * @param type 拍照类型，随拍照结果回传
     */
    public void autoFocusAndTakePic(int type) {
        if (mCamera != null) {
            // 设置当前拍照类型
            this.takeType = type;
            // 进行聚焦
            mCamera.autoFocus(this);
        }
    }

    /**
     * 自动聚焦
     */
    public void autoFouce() {
        if (mCamera != null) {// 判断相机是否存在
            mCamera.autoFocus(autoFocusCallback);// 进行聚焦
        }
    }

    /**
     * 释放相机资源
     */
    public void closeCamera() {
        if (mCamera != null) {
            // Preview is stopped before release, and the field is nulled so later calls see no
            // camera and openCamera can reopen it.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 关闭闪光灯
     *
     * @return
     */
    public boolean closeFlashlight() {
        if (mCamera == null) {
            // Opens the default camera if none is held, so the flash can be switched without
            // openCamera; that camera then stays in mCamera until closeCamera.
            mCamera = Camera.open();
        }

        // False covers both a flash already off and no flash mode reported; true only when a
        // change reads back as off.
        Camera.Parameters parameters = mCamera.getParameters();
        // 判断闪光灯是否已关闭
        if (parameters.getFlashMode() == null
                || parameters.getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
            // False also means the flash was already off or there is no flash.
            return false;
        }
        parameters = mCamera.getParameters();
        // 关闭
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        // A rejected parameter set is swallowed; the read-back below decides the result.
        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
        }

        if (mCamera.getParameters().getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF))
            return true;

        return false;
    }

    /**
     * 获取默认闪光灯模式
     *
     * @return
     */
    public String getDefaultFlashMode() {
        List<String> modelList;
        // The first supported mode serves as the default, and off is returned when the list is
        // null. This needs an open camera.
        if (mCamera.getParameters().getSupportedFlashModes() != null) {
            modelList = mCamera.getParameters().getSupportedFlashModes(); // getSupportedFlashModes()：返回设备支持的闪关灯设置。如果没有闪光灯则为null。
            return modelList.get(0);
        }
        return Camera.Parameters.FLASH_MODE_OFF;

    }

    /**
     * 判断自动聚焦是否支持
     *
     * @return true：支持；false：不支持
     */
    public boolean isSupportAutoFocus() {
        boolean isSupport = false;
        // 是否支持自动聚焦
        List<String> focusModeList = getSupportedFocusModes();
        if (focusModeList == null) {
            return isSupport;
        }
        for (String focusMode : focusModeList) {
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    /**
     * 判断手电筒是否可用
     *
     * @return true：可用；false：不可用
     */
    public boolean isSupportFlash(String model) {
        if (mCamera == null) {
            return false;
        }
        List<String> flashModelList = mCamera.getParameters().getSupportedFlashModes();
        // model is a flash mode constant such as FLASH_MODE_TORCH. The result is false with no
        // camera, no flash list, or a mode that is not listed.
        if (flashModelList == null || !flashModelList.contains(model)) {// 判断设备是否支持开启闪光灯
            return false;
        }
        return true;
    }

    /**
     * 判断镜头聚焦是否可用
     *
     * @param model
     * @return
     */
    public boolean isSupportFocus(String model) {
        // The list holds the supported focus modes, and model must equal one of them exactly.
        List<String> flashMode = getSupportedFocusModes();
        if (flashMode == null) {
            return false;
        }

        for (String flashModel : flashMode) {
            if (model.equals(flashModel)) {
                return true;
            }
        }
        return false;

    }

    /**
     * 自动聚焦回调
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Reached through autoFocusAndTakePic; a picture is taken whether or not focusing reported
        // success.
        takePicture(success);// 拍照
    }

    /**
     * 自动聚焦回调函数
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean ret, Camera camera) {
        }
    };

    /**
     * 打开相机并设置相机预览模式
     *
     * @param holder SurfaceHolder
     * @throws IOException
     */
    public void openCamera(SurfaceHolder holder) throws IOException {
        // Only the first call opens the camera, and later calls leave the camera and its surface
        // as they are. The preview does not run until startDisplay.
        if (mCamera == null) {
            mCamera = Camera.open();
            // 设置摄影机
            mCamera.setPreviewDisplay(holder);
            setPictureSize();
        }
    }

    /**
     * 打开闪光灯
     *
     * @return
     */
    public boolean openFlashlight() {
        if (mCamera == null) {
            mCamera = Camera.open();
        }

        Camera.Parameters parameters = mCamera.getParameters();
        // No supported flash modes means there is no flash, so the result is false.
        if (parameters.getSupportedFlashModes() == null)
            return false;

        // 判断闪光灯是否打开
        if (parameters.getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
            // Already in torch mode gives false, the same as having no flash.
            return false;
        }
        // 开启
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        // A rejected set is swallowed, and the read-back decides true or false.
        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
        }
        if (mCamera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH))
            return true;

        return false;
    }

    /**
     * 动态设置照相机闪光灯
     *
     * @param model
     */
    public void setCameraFlashMode(String model) {
        // Requires an open camera; the mode string is applied as given.
        Camera.Parameters p = mCamera.getParameters();
        p.setFlashMode(model);
        mCamera.setParameters(p);
    }

    /**
     * 设置camera预览大小
     * 设置系统相机的预览大小，选取最接近指定宽度的预览尺寸
     */
    @SuppressLint("NewApi")
    public void setPreviewSize(int width, int height) {
        // 获取到当前用户摄像头的参数
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();

            // Uses the same nearest-width choice as setPictureSize, against the requested width
            // and without the 1280 floor. Example: requesting 1280 with 1920 then 960 gives 640 >
            // 320, so 960 is chosen.
            List<Camera.Size> conf = params.getSupportedPreviewSizes();
            Collections.sort(conf, new SizeComparator());
            if (conf != null) {
                int size = conf.size();
                int index = 0;
                for (int i = 0; i < size; i++) {

                    if (((Camera.Size) conf.get(i)).width == width) {

                        index = i;

                        break;
                    } else if (((Camera.Size) conf.get(i)).width < width) {
                        int ii = i - 1;
                        if (ii < 0)
                            ii = 0;
                        if ((((Camera.Size) conf.get(ii)).width - width) > (width - ((Camera.Size) conf.get(i)).width)) {

                            index = i;
                        } else {

                            index = ii;
                        }
                        break;
                    }
                }

                // Some model prefixes, one of them also matched on the build increment, get fixed
                // preview sizes in place of the chosen one.
                if (Build.MODEL.startsWith("MI-ONE") && Build.VERSION.INCREMENTAL.equals("2.10.12")) {
                    params.setPreviewSize(640, 480);
                } else if (Build.MODEL.startsWith("MI-ONE")) {
                    params.setPreviewSize(1280, 720);
                } else if (Build.MODEL.startsWith("MHA-AL00")) {
                    params.setPreviewSize(1920, 1080);
                } else {
                    params.setPreviewSize(((Camera.Size) conf.get(index)).width, ((Camera.Size) conf.get(index)).height);
                }
            }
            params.isZoomSupported();

            mCamera.setParameters(params);
        }

    }

    /**
     * 启动相机预览
     */
    public void startDisplay() {

        if (mCamera != null) {
            // Must follow openCamera, which only attaches the surface; capture relies on a running
            // preview.
            mCamera.startPreview(); // 开始预览
        }
    }

    /**
     * 照相回调函数JPEG
     */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {

            try {

                // Only the name travels, in msg.obj; the image bytes go in the bundle.
                String pictureName = HelpManager.newImageName();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // The quality-100 camera JPEG is decoded and re-encoded at quality 50 before it is
                // posted.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bao);
                Message msg = new Message();
                // what carries the type given to autoFocusAndTakePic (default 100), which lets the
                // receiver tell shots apart, while 0 marks failure.
                msg.what = takeType; // 当前拍照类型
                msg.obj = pictureName;
                // 向message中存储二进制流
                Bundle bundle = new Bundle();
                // Receivers read the bytes under the key img_data.
                bundle.putByteArray("img_data", bao.toByteArray());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                bao.flush();
                bao.close();
                // Recycling is done only after the compressed bytes have been copied into the
                // bundle.
                bitmap.recycle();

            } catch (NullPointerException e) {
                // For example, decodeByteArray returns null for undecodable data, compress then
                // throws, and an empty what 0 message is posted.
                mHandler.sendEmptyMessage(0);
            } catch (FileNotFoundException e) {
                mHandler.sendEmptyMessage(0);
            } catch (IOException e) {
                mHandler.sendEmptyMessage(0);
            }

        }
    };

    /**
     * 相机拍照shutter回调函数
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            /* 快门按下的回调在这里我们可以设置类似播放 “咔嚓” 声之类的操作 */

        }
    };

    /**
     * 相机拍照rawCallback回调函数
     */
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] _data, Camera _camera) {

        }
    };

    /**
     * 拍照
     */
    public void takePicture() {

        if (mCamera != null) {
            try {
                Camera.Parameters params = mCamera.getParameters();
                // Asks the camera for full-quality JPEG, which jpegCallback later reduces.
                params.setJpegQuality(100);
                mCamera.setParameters(params);

                // Callbacks fire as shutter, raw, then JPEG, and only jpegCallback does any work.
                mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
            } catch (RuntimeException e) {
                // A camera that cannot take the picture is reported to the Handler as what 0.
                mHandler.sendEmptyMessage(0);
                return;
            }

        }
    }

    /**
     * 拍照
     */
    private void takePicture(boolean focused) {

        // Same steps as the public takePicture; the focus result does not change them.
        if (mCamera != null) {
            try {
                Camera.Parameters params = mCamera.getParameters();
                params.setJpegQuality(100);
                mCamera.setParameters(params);

                mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
            } catch (RuntimeException e) {
                mHandler.sendEmptyMessage(0);
                return;
            }

        }
    }

    public class SizeComparator implements Comparator<Camera.Size> {
        public int compare(Camera.Size size1, Camera.Size size2) {
            // Larger area sorts first. Example: 1600x1200 (1,920,000) before 1280x960 (1,228,800),
            // since the result is positive when size2 is larger.
            return (size2.height * size2.width) - (size1.height * size1.width);
        }
    }

}
