/*
 * Custom camera screen that shows a live preview, takes a JPEG, rotates it, stamps the carCode and
 * date text onto it, and saves it to external storage. All camera work runs on a background
 * HandlerThread. Surface callbacks and button clicks post MSG_* codes to cameraHandler, whose
 * callback runs the open, configure, size, surface, preview, picture, save and close steps in
 * queue order. Results and errors come back to the main thread through uiHandler, which switches
 * the screen between the live preview and the captured picture. The camera thread and the main
 * thread both read and write fields such as camera, pictureBitmap, cameraReady and
 * permissionGranted.
 */
package com.jalnerix.saleapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.base.BaseActivity;
import com.jalnerix.saleapp.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 说明：自定义相机，为照片添加车牌、日期水印
 */

public class WaterCameraActivity extends BaseActivity implements SurfaceHolder.Callback {


    @BindView(R.id.cancelBtn)
    Button cancelBtn;
    @BindView(R.id.cameraBtn)
    Button cameraBtn;
    @BindView(R.id.sureBtn)
    Button sureBtn;
    @BindView(R.id.pictureIv)
    ImageView pictureIv;
    @BindView(R.id.pictureLinear)
    LinearLayout pictureLinear;
    @BindView(R.id.mySv)
    SurfaceView mSv;
    @BindView(R.id.loadingTv)
    TextView loadingTv;
    @BindView(R.id.carCodeTv)
    TextView carCodeTv;
    @BindView(R.id.dateTv)
    TextView dateTv;

    /**
     * Taken from the "carCode" intent extra; an absent or empty extra becomes "", so the later
     * length() calls in drawWatermark never see null.
     */
    private String carCode;
    /**
     * Formatted once in initData, so every photo taken during one visit to this screen carries the
     * date on which the screen was opened.
     */
    private String dateText;

    /**
     * Written by the JPEG callback on the camera thread and read on the main thread by
     * showPictureView. saveBitmapToFile reads it again on the camera thread, so it holds the last
     * watermarked photo until the next shot replaces it.
     */
    private Bitmap pictureBitmap;

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private CameraInfo currentCameraInfo;
    private CameraInfo backCameraInfo;
    private CameraInfo frontCameraInfo;

    private final String[] requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Starts true and is cleared by any MSG_CAMERA_ERROR other than "need_reset"; nothing shown
     * sets it back, so once it is false takePicture refuses every shot.
     */
    private boolean cameraReady = true;
    /**
     * Refreshed on every onResume from the camera-availability and permission checks; takePicture
     * reads it on the camera thread.
     */
    private boolean permissionGranted = true;
    /**
     * The value -1 means no camera of that kind; scanCameras fills the back and front ids, and
     * openCamera and closeCamera2 set and reset the current one.
     */
    private int currentCameraId = -1;
    private int backCameraId = -1;
    private int frontCameraId = -1;

    /**
     * Created in initData and nulled in onDestroy; every method that posts to cameraHandler checks
     * it for null first, so clicks or surface callbacks after destruction do nothing.
     */
    private HandlerThread cameraThread = null;
    private Handler cameraHandler = null;
    private Handler uiHandler = null;
    /**
     * Codes 1 to 9 are handled by cameraCallback on the camera thread; 0 and 10 to 13 are handled
     * by uiCallback on the main thread. Sending a code to the wrong handler reaches a default
     * branch that throws.
     */
    private static final int MSG_OPEN_CAMERA = 1;
    private static final int MSG_SET_CAMERA = 2;
    private static final int MSG_SET_SIZE = 3;
    private static final int MSG_SET_PREVIEW_SURFACE = 4;
    private static final int MSG_START_PREVIEW = 5;
    private static final int MSG_TAKE_PICTURE = 6;
    private static final int MSG_STOP_PREVIEW = 7;
    private static final int MSG_CLOSE_CAMERA = 8;
    private static final int MSG_SAVE_WATER_PICTURE = 9;
    private static final int MSG_CAMERA_ERROR = 0;
    private static final int MSG_TAKE_PICTURE_CALLBACK = 10;
    private static final int MSG_START_PREVIEW_CALLBACK = 11;
    private static final int MSG_SAVE_WATER_PICTURE_CALLBACK = 12;
    private static final int MSG_CAMERA_RUNTIME_ERROR = 13;

    /**
     * Runs on cameraThread's looper, so the camera steps run one at a time in the order they were
     * posted.
     */
    private Handler.Callback cameraCallback = msg -> {
        switch (msg.what) {
            case MSG_OPEN_CAMERA:
                LogUtils.log("---MSG_OPEN_CAMERA---");
                // arg1 carries the id chosen by selectCameraId in surfaceCreated.
                openCamera(msg.arg1);
                break;
            case MSG_SET_CAMERA:
                LogUtils.log("---MSG_SET_CAMERA---");
                configureCameraParameters();
                break;
            case MSG_SET_SIZE:
                LogUtils.log("---MSG_SET_SIZE---");
                setPreviewSize2(msg.arg1, msg.arg2);
                break;
            case MSG_SET_PREVIEW_SURFACE:
                LogUtils.log("---MSG_SET_PREVIEW_SURFACE---");
                setPreviewSurface2((SurfaceHolder) msg.obj);
                break;
            case MSG_START_PREVIEW:
                LogUtils.log("---MSG_START_PREVIEW---");
                startCameraPreview();
                break;
            case MSG_STOP_PREVIEW:
                LogUtils.log("---MSG_STOP_PREVIEW---");
                stopCameraPreview();
                break;
            case MSG_CLOSE_CAMERA:
                LogUtils.log("---MSG_CLOSE_CAMERA---");
                closeCamera2();
                break;
            case MSG_TAKE_PICTURE:
                LogUtils.log("---MSG_TAKE_PICTURE---");
                takePicture();
                break;
            case MSG_SAVE_WATER_PICTURE:
                LogUtils.log("---MSG_SAVE_WATER_PICTURE---");
                saveBitmapToFile();
                break;
            default:
                throw new IllegalArgumentException("无效message: " + msg.what);
        }
        return false;
    };

    /**
     * Bound to the main looper, because initData creates uiHandler on the main thread with the
     * no-looper constructor; this is where every view change takes place.
     */
    private Handler.Callback uiCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CAMERA_ERROR:
                    // "need_reset" comes from a failed takePicture: the camera stays open and
                    // shooting stays allowed. Any other error closes the camera on the camera
                    // thread ahead of queued steps, so they find null and return early, and blocks
                    // shooting through cameraReady.
                    String error = (String) msg.obj;
                    LogUtils.log("---MSG_CAMERA_ERROR---" + error);
                    loadingTv.setVisibility(View.GONE);
                    if ("need_reset".equals(error)) {
                        Toast.makeText(WaterCameraActivity.this, "不支持连续拍照等高级功能", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(WaterCameraActivity.this, error, Toast.LENGTH_LONG).show();
                        cameraReady = false;
                        if (cameraHandler != null) {
                            cameraHandler.sendMessageAtFrontOfQueue(cameraHandler.obtainMessage(MSG_CLOSE_CAMERA));
                        }
                    }
                    break;
                case MSG_TAKE_PICTURE_CALLBACK:
                    LogUtils.log("---MSG_TAKE_PICTURE_CALLBACK---");
                    showPictureView();
                    break;
                case MSG_START_PREVIEW_CALLBACK:
                    LogUtils.log("---MSG_START_PREVIEW_CALLBACK---");
                    mSv.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case MSG_SAVE_WATER_PICTURE_CALLBACK:
                    // A successful save returns the screen to the preview; obj is the absolute
                    // path of the saved file.
                    resetPreviewView();
                    String path = (String) msg.obj;
                    Toast.makeText(WaterCameraActivity.this, "文件已保存至:" + path, Toast.LENGTH_LONG).show();
                    break;
                // Sent when takePicture refuses a shot. It only hides the loading text and, unlike
                // MSG_CAMERA_ERROR, leaves cameraReady and the camera untouched.
                case MSG_CAMERA_RUNTIME_ERROR:
                    //弹窗提示错误
                    loadingTv.setVisibility(View.GONE);
                    Toast.makeText(WaterCameraActivity.this, "水印相机运行异常，请退出并检查相关权限与设备", Toast.LENGTH_LONG).show();
                    break;
                default:
                    throw new IllegalArgumentException("无效message: " + msg.what);
            }
            return false;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.water_camera_layout;
    }

    @Override
    public void initData() {

        /**----相机相关初始化----*/
        //开启相机子线程，再把Handler绑定至子线程中
        cameraThread = new HandlerThread("WaterCameraThread");
        // The thread is started and both handlers are created before scanCameras. scanCameras
        // posts to uiHandler when no camera exists, so creating the handlers later would make that
        // post fail.
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper(), cameraCallback);
        uiHandler = new Handler(uiCallback);

        //扫描可用摄像头
        scanCameras();

        carCode = TextUtils.isEmpty(getIntent().getStringExtra("carCode")) ? "" : getIntent().getStringExtra("carCode");
        // The pattern includes the weekday (E) and follows the default locale, so the weekday name
        // depends on the device language.
        dateText = new SimpleDateFormat("yyyy年MM月dd日 E ", Locale.getDefault()).format(new Date().getTime());

        carCodeTv.setText(carCode);
        dateTv.setText(dateText);
    }

    @Override
    public void initView() {
        // FIT_XY stretches the photo to the view's bounds without keeping its aspect ratio.
        pictureIv.setScaleType(ImageView.ScaleType.FIT_XY);

        // Registering this callback is what triggers the whole camera cycle: surfaceCreated opens
        // the camera, surfaceChanged configures it and starts the preview, and surfaceDestroyed
        // stops and closes it.
        mSv.getHolder().addCallback(this);

        cameraBtn.setOnClickListener(v -> {
            startCapture();
        });

        cancelBtn.setOnClickListener(v -> {
            resetPreviewView();
        });

        sureBtn.setOnClickListener(v -> {
            saveWaterPicture();
        });
    }

    private void startCapture() {
        // showPictureView hides this again once a photo has been decoded; an error or a refused shot hides it too.
        loadingTv.setVisibility(View.VISIBLE);

        if (cameraHandler != null) {
            cameraHandler.sendEmptyMessage(MSG_TAKE_PICTURE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtils.log("---onDestroy---");
        if (cameraThread != null) {
            // quitSafely lets messages that are already due finish, so a queued close or save
            // still runs before the thread ends.
            cameraThread.quitSafely();
        }
        cameraThread = null;
        cameraHandler = null;
        uiHandler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtils.log("---onPause---");
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.log("---onResume---");
        // The && short-circuits, so permissions are only checked when the camera could be opened.
        // checkCameraAvailable opens and releases a camera on the main thread at every resume.
        if (checkCameraAvailable() && checkPermissions()) {
            LogUtils.log("权限正常");
            permissionGranted = true;
        } else {
            LogUtils.log("权限异常");
            permissionGranted = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.log("---surfaceCreated---");

        if (cameraHandler != null) {
            // selectCameraId runs here on the main thread and writes currentCameraId before the
            // open step runs on the camera thread.
            cameraHandler.obtainMessage(MSG_OPEN_CAMERA, selectCameraId(), 0).sendToTarget();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.log("---surfaceChanged---");
        LogUtils.log("format:" + format + "|width:" + width + "|height:" + height);
        // Kept so startCameraPreview can tell whether a surface still exists when its message
        // finally runs.
        surfaceHolder = holder;

        if (cameraHandler == null) {
            return;
        }

        //预览
        cameraHandler.sendEmptyMessage(MSG_SET_CAMERA);
        cameraHandler.obtainMessage(MSG_SET_SIZE, width, height).sendToTarget();
        cameraHandler.obtainMessage(MSG_SET_PREVIEW_SURFACE, holder).sendToTarget();
        cameraHandler.sendEmptyMessage(MSG_START_PREVIEW);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.log("---surfaceDestroyed---");

        // The view stays black until MSG_START_PREVIEW_CALLBACK makes it transparent again after
        // the next successful startPreview.
        mSv.setBackgroundColor(getResources().getColor(R.color.black));

        if (cameraHandler != null) {
            // Drops an open that has not run yet, so a surface that disappears quickly does not
            // leave a camera opened with no one to close it. The stop and close messages then run
            // in that order.
            cameraHandler.removeMessages(MSG_OPEN_CAMERA);
            cameraHandler.sendEmptyMessage(MSG_STOP_PREVIEW);
            cameraHandler.sendEmptyMessage(MSG_CLOSE_CAMERA);
        }
        surfaceHolder = null;
    }

    // ----------------------------------------Camera--------------------------------------------

    /**
     * 打开摄像头
     */
    private void openCamera(int cameraId) {
        // Only one camera may be open at a time. The error message makes the main thread post a
        // front-of-queue close, so a retry can succeed.
        if (camera != null) {
            uiHandler.obtainMessage(MSG_CAMERA_ERROR, "You must close previous camera before open a new one.").sendToTarget();
        } else {
            try {
                camera = Camera.open(cameraId);
                currentCameraId = cameraId;
                // Any id other than the back id is treated as the front camera.
                currentCameraInfo = cameraId == backCameraId ? backCameraInfo : frontCameraInfo;
                LogUtils.log("Camera[" + cameraId + "] has been opened.");
                if (camera != null) {
                    // Reads the window rotation from the camera thread to match the preview to how
                    // the screen is currently turned.
                    camera.setDisplayOrientation(computeDisplayOrientation(currentCameraInfo));
                } else {
                    uiHandler.obtainMessage(MSG_CAMERA_ERROR, "相机开启异常").sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
                uiHandler.obtainMessage(MSG_CAMERA_ERROR, "相机开启异常：" + e).sendToTarget();
            }
        }
    }

    /**
     * 选择摄像头
     */
    private int selectCameraId() {

        // The back camera is preferred. With neither camera present, an error is posted and
        // whatever currentCameraId already holds is returned, -1 before any camera has opened.
        if (hasBackCamera()) {
            currentCameraId = backCameraId;
        } else if (hasFrontCamera()) {
            currentCameraId = frontCameraId;
        } else {
            uiHandler.obtainMessage(MSG_CAMERA_ERROR, "没有可以使用的摄像头").sendToTarget();
        }
        return currentCameraId;
    }

    /**
     * 设置预览尺寸
     */
    private void setPreviewSize2(int width, int height) {
        LogUtils.log("---MSG_SET_PREVIEW_SIZE---");
        Camera cameraInCallback = this.camera;
        if (cameraInCallback == null || width == 0 || height == 0) {
            return;
        }
        try {
            Camera.Parameters parameters = cameraInCallback.getParameters();

            //设置预览尺寸
            int w = 0;
            int h = 0;
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            for (Size size : supportedPreviewSizes) {
                if (size.height >= h) {
                    if (size.width >= w) {
                        w = size.width;
                        h = size.height;
                    }
                }
            }
            parameters.setPreviewSize(w, h);
            cameraInCallback.setParameters(parameters);
            // Reassigns the same Camera object; it does not swap devices.
            camera = cameraInCallback;
            LogUtils.log("setPreviewSize() called with: width = " + w + "; height = " + h);

            //设置拍照尺寸
            setPictureSize2(w, h);
        } catch (Exception e) {
            uiHandler.obtainMessage(MSG_CAMERA_ERROR, "设置预览尺寸异常").sendToTarget();
        }
    }


    /**
     * 设置拍照尺寸，尽量不低于预览尺寸
     */
    private void setPictureSize2(int previewWidth, int previewHeight) {
        LogUtils.log("---MSG_SET_PICTURE_SIZE---");
        Camera cameraInCallback = this.camera;
        if (cameraInCallback == null || previewHeight == 0 || previewWidth == 0) {
            return;
        }
        try {
            Camera.Parameters parameters = cameraInCallback.getParameters();
            List<Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
            int minGapN = Integer.MAX_VALUE;

            int w = Integer.MAX_VALUE;
            int h = Integer.MAX_VALUE;

            /**选择拍照高度不低于设定预览尺寸高度的，且差值最小的拍照尺寸*/
            for (Size size : supportedPictureSizes) {
                if (previewHeight <= size.height) {
                    if (Math.abs(size.height - previewHeight) < minGapN) {
                        minGapN = Math.abs(size.height - previewHeight);
                        h = size.height;
                        w = size.width;
                    }
                }
            }
            //同一高度下，选择宽度不低于预览宽度且差值最小的拍照尺寸
            int minGapW = Integer.MAX_VALUE;
            for (Size size : supportedPictureSizes) {
                if (h == size.height) {
                    if (previewWidth <= size.width) {
                        if (Math.abs(size.width - previewWidth) < minGapW) {
                            minGapW = Math.abs(size.width - previewWidth);
                            w = size.width;
                        }
                    }
                }
            }

            // w stays MAX_VALUE when no height reaches the preview height. In that case, or when
            // the width at the matched height is still too narrow, the same largest-size scan used
            // for the preview decides the size.
            if (w == Integer.MAX_VALUE || w < previewWidth) {//没有合适的，照片尺寸取支持的最大尺寸
                h = 0;
                w = 0;
                for (Size size : supportedPictureSizes) {
                    if (size.height >= h) {
                        if (size.width >= w) {
                            w = size.width;
                            h = size.height;
                        }
                    }
                }
            }

            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setPictureSize(w, h);
            cameraInCallback.setParameters(parameters);
            camera = cameraInCallback;
            LogUtils.log("setPictureSize() called with: width = " + w + "; height = " + h);

        } catch (Exception e) {
            uiHandler.obtainMessage(MSG_CAMERA_ERROR, "设置照片尺寸异常").sendToTarget();
        }
    }

    /**
     * Converts the display rotation into the setDisplayOrientation angle. Back camera: (sensor −
     * display + 360) % 360, so sensor 90 at ROTATION_0 gives 90. Front camera: the sum is
     * mirrored, so sensor 270 at ROTATION_0 gives (360 − 270) % 360 = 90. An unexpected rotation
     * value counts as 0.
     */
    private int computeDisplayOrientation(CameraInfo cameraInfo) {
        int eigenDegree = 0;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                eigenDegree = 0;
                break;
            case Surface.ROTATION_90:
                eigenDegree = 90;
                break;
            case Surface.ROTATION_180:
                eigenDegree = 180;
                break;
            case Surface.ROTATION_270:
                eigenDegree = 270;
                break;
        }
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - ((cameraInfo.orientation + eigenDegree) % 360)) % 360;
        } else {
            return (cameraInfo.orientation - eigenDegree + 360) % 360;
        }
    }


    /**
     * The holder comes from the message object posted in surfaceChanged.
     */
    private void setPreviewSurface2(SurfaceHolder holder) {
        Camera cameraInCallback = this.camera;
        if (cameraInCallback == null || holder == null) {
            return;
        }

        try {
            cameraInCallback.setPreviewDisplay(holder);
            camera = cameraInCallback;
            LogUtils.log("setPreviewSurface() called");
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.obtainMessage(MSG_CAMERA_ERROR, "设置预览异常").sendToTarget();
        }
    }

    /**
     * 开启预览
     */
    private void startCameraPreview() {
        Camera cameraInCallback = this.camera;
        SurfaceHolder holderInCallback = surfaceHolder;
        if (cameraInCallback == null || holderInCallback == null) {
            return;
        }

        try {
            cameraInCallback.startPreview();
            // Tells the main thread to clear the black background that surfaceDestroyed set.
            uiHandler.sendEmptyMessage(MSG_START_PREVIEW_CALLBACK);
            camera = cameraInCallback;
            LogUtils.log("startPreview() called");
        } catch (Exception e) {
            uiHandler.obtainMessage(MSG_CAMERA_ERROR, "开启预览异常").sendToTarget();
        }
    }

    /**
     * 停止预览
     */
    private void stopCameraPreview() {
        Camera cameraInCallback = this.camera;
        if (cameraInCallback == null) {
            return;
        }

        // Clears any frame callback before stopping, so no frame is delivered after the preview
        // has stopped.
        cameraInCallback.setPreviewCallback(null);
        cameraInCallback.stopPreview();
        LogUtils.log("stopPreview() called");
    }

    /**
     * 拍照
     */
    private void takePicture() {
        // The checks run in order: a blocked camera or missing permission first, then a closed
        // camera. Each refusal hides the loading text through MSG_CAMERA_RUNTIME_ERROR.
        if (!cameraReady || !permissionGranted) {
            uiHandler.sendEmptyMessage(MSG_CAMERA_RUNTIME_ERROR);
            return;
        }

        Camera mCamera = this.camera;
        if (mCamera == null) {
            uiHandler.sendEmptyMessage(MSG_CAMERA_RUNTIME_ERROR);
            return;
        }

        try {
            // Any exception from reapplying the parameters or from takePicture is reported as
            // "need_reset", which leaves the camera open and cameraReady unchanged.
            mCamera.setParameters(mCamera.getParameters());
            // Of the shutter, raw, postview and JPEG callbacks, only the JPEG one does work. The
            // camera delivers these callbacks on the looper of the thread that opened it, here the
            // camera thread.
            mCamera.takePicture(() -> {
                LogUtils.log("onShutter() called");
            }, (data, camera) -> {
                LogUtils.log("on raw taken");
            }, (data, camera) -> {
                LogUtils.log("on post view taken");
            }, (data, camera) -> {
                LogUtils.log("on jpeg taken");
                pictureBitmap = decodeJpeg(data);

                if (pictureBitmap != null) {
                    Matrix m = new Matrix();
                    // The rotation is a fixed 90 degrees clockwise, whatever
                    // computeDisplayOrientation returned. For example, a 1920x1080 JPEG becomes
                    // 1080x1920.
                    m.postRotate(90);
                    pictureBitmap = Bitmap.createBitmap(pictureBitmap, 0, 0, pictureBitmap.getWidth(), pictureBitmap.getHeight(), m, true);

                    //添加水印
                    pictureBitmap = drawWatermark(pictureBitmap);

                    //数据回传
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(MSG_TAKE_PICTURE_CALLBACK);
                    }
                } else {
                    uiHandler.obtainMessage(MSG_CAMERA_ERROR, "获取拍照图像时发生异常").sendToTarget();
                }
            });
        } catch (Exception e) {
            LogUtils.log("拍照时发生异常：" + e);
            uiHandler.obtainMessage(MSG_CAMERA_ERROR, "need_reset").sendToTarget();
        }
    }

    /**
     * 销毁相机，释放资源
     */
    private void closeCamera2() {
        if (camera != null) {
            camera.release();
            camera = null;
            currentCameraId = -1;
            currentCameraInfo = null;
            LogUtils.log("closeCamera() called");
        }
    }

    private boolean hasBackCamera() {
        return backCameraId != -1;
    }

    private boolean hasFrontCamera() {
        return frontCameraId != -1;
    }

    /**
     * When several cameras face the same way, the highest index wins, since each match overwrites
     * the last. With no cameras, both ids stay -1.
     */
    private void scanCameras() {
        CameraInfo cameraInfo;
        int cameraCount = Camera.getNumberOfCameras();
        LogUtils.log("摄像头个数:" + cameraCount);
        if (cameraCount <= 0) {
            uiHandler.obtainMessage(MSG_CAMERA_ERROR, "摄像头初始化失败").sendToTarget();
        } else {
            for (int i = 0; i < cameraCount; i++) {
                cameraInfo = new CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = i;
                    backCameraInfo = cameraInfo;
                } else if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = i;
                    frontCameraInfo = cameraInfo;
                }
            }
        }
    }


    //--------------------------------Other-------------------------------

    /**
     * 检查相机资源是否可用
     */
    private boolean checkCameraAvailable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // This opens a found camera, back preferred, and reapplies its parameters. Any failure, including
            // having no camera, counts as unavailable, and any opened camera is released before
            // returning.
            mCamera = Camera.open(hasBackCamera() ? backCameraId : frontCameraId);
            mCamera.setParameters(mCamera.getParameters());
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

    /**
     * 检查运行时权限
     */
    private boolean checkPermissions() {
        boolean granted = true;
        for (String permission : requiredPermissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        return granted;
    }

    /**
     * 保存图片
     */
    private void saveBitmapToFile() {
        try {
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "saleAppPhoto";
            path = path + File.separator + System.currentTimeMillis() + ".jpg";
            File file = new File(path);
            if (!file.exists()) {
                File fileParent = file.getParentFile();
                // mkdirs returns false when the folder already exists; a folder that cannot be
                // created shows up as an exception from FileOutputStream.
                if (fileParent.mkdirs()) {
                    LogUtils.log("水印相片文件夹不存在，已成功自动创建");
                }
                FileOutputStream fos = new FileOutputStream(path);
                //保存图片
                pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                //发广播刷新相册
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));

                uiHandler.obtainMessage(MSG_SAVE_WATER_PICTURE_CALLBACK, path).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This reports through MSG_CAMERA_ERROR with a text other than "need_reset", so a
            // failed save also closes the camera and blocks further shots.
            uiHandler.obtainMessage(MSG_CAMERA_ERROR, "保存水印相片时发生异常：" + e).sendToTarget();
        }
    }

    /**
     * 相机参数配置
     */
    private void configureCameraParameters() {
        Camera cameraInCallback = this.camera;
        if (cameraInCallback == null) {
            return;
        }

        try {
            Camera.Parameters params = cameraInCallback.getParameters();
            //进一步设置参数
            params.setJpegQuality(100);
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains("continuous-video")) {
                params.setFocusMode("continuous-video");
            }

            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains("auto")) {
                params.setFlashMode("auto");
            }
            cameraInCallback.setParameters(params);
            camera = cameraInCallback;
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.obtainMessage(MSG_CAMERA_ERROR, "相机配置异常").sendToTarget();
        }
    }

    /**
     * Tries a full decode first and falls back to a sampled decode only on OutOfMemoryError.
     * Undecodable data gives null, which takePicture reports as an error.
     */
    private Bitmap decodeJpeg(byte[] src) {
        Bitmap dst;
        try {
            dst = BitmapFactory.decodeByteArray(src, 0, src.length);
        } catch (OutOfMemoryError e) {
            //内存不足时按采样率重新解码
            dst = decodeSampledBitmap(src);
        }
        return dst;
    }

    private Bitmap decodeSampledBitmap(byte[] src) {
        Bitmap dst = null;
        boolean success = false;
        // The sample size starts at 2 and grows by one after each OutOfMemoryError. The decoder
        // rounds inSampleSize down to a power of two, so 2 and 3 both halve the image. A null
        // result from bad data still counts as success and ends the loop.
        for (int sampleSize = 2; !success; ++sampleSize) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(src, 0, src.length, options);
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                dst = BitmapFactory.decodeByteArray(src, 0, src.length, options);
                success = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                success = false;
            }
        }
        return dst;
    }


    /**
     * 展示拍照后的图片隐藏相机
     */
    private void showPictureView() {
        loadingTv.setVisibility(View.GONE);
        //显示拍照功能按钮，确认取消
        cameraBtn.setVisibility(View.INVISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        sureBtn.setVisibility(View.VISIBLE);
        //隐藏车牌、日期
        carCodeTv.setVisibility(View.INVISIBLE);
        dateTv.setVisibility(View.INVISIBLE);
        //照片容器
        pictureLinear.setVisibility(View.VISIBLE);
        //关闭预览
        mSv.setVisibility(View.INVISIBLE);
        //设置图片
        pictureIv.setImageBitmap(pictureBitmap);
    }

    /**
     * 还原到预览
     */
    private void resetPreviewView() {
        //隐藏图片容器
        pictureLinear.setVisibility(View.INVISIBLE);
        //隐藏取消按钮
        cancelBtn.setVisibility(View.INVISIBLE);
        //显示拍照按钮
        cameraBtn.setVisibility(View.VISIBLE);
        //显示车牌、日期
        carCodeTv.setVisibility(View.VISIBLE);
        dateTv.setVisibility(View.VISIBLE);
        //隐藏确定拍照按钮
        sureBtn.setVisibility(View.INVISIBLE);
        //显示预览
        mSv.setVisibility(View.VISIBLE);
    }

    /**
     * Saving is posted to the camera thread, so compressing and writing the file do not block the
     * main thread.
     */
    private void saveWaterPicture() {
        if (cameraHandler != null) {
            cameraHandler.sendEmptyMessage(MSG_SAVE_WATER_PICTURE);
        }
    }

    /**
     * sp转px
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }


    /**
     * 照片添加水印
     */
    private Bitmap drawWatermark(Bitmap source) {

        Bitmap.Config config = source.getConfig();
        if (config == null) {
            // getConfig can return null for some bitmaps, so ARGB_8888 is used as the fallback.
            config = Bitmap.Config.ARGB_8888;
        }

        int width = source.getWidth();
        int height = source.getHeight();

        //手机屏幕宽度与照片宽度比例，适配不同手机分辨率
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        float rate = source.getWidth() / (float) deviceWidth;

        //创建bitmap
        Bitmap newb = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(newb);
        canvas.drawBitmap(source, 0, 0, null);

        //画笔
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        //防抖动
        paint.setDither(true);
        //过滤
        paint.setFilterBitmap(true);

        float characterHeight = 0;
        {//车牌
            paint.setTextSize(sp2px(this, 22f) * rate);

            Rect bounds = new Rect();
            paint.getTextBounds(carCode, 0, carCode.length(), bounds);

            float textWidth = paint.measureText(carCode);
            float centerX = (float) width / (float) 2;
            // The line height is ascent plus descent at the car code's size; it sets the date's
            // offset below the car code.
            characterHeight = -paint.ascent() + paint.descent();
            String carcodeStr = carCode;
            float y = (float) (height * 3) / (float) 4;
            canvas.drawText(carcodeStr, centerX - textWidth / (float) 2, y, paint);
        }

        {//日期
            paint.setTextSize(sp2px(this, 20f) * rate);
            Rect bounds = new Rect();
            paint.getTextBounds(dateText, 0, dateText.length(), bounds);

            float textWidth = paint.measureText(dateText);
            float centerX = (float) width / (float) 2;
            String dateStr = dateText;
            float y = (float) (height * 3) / (float) 4 + characterHeight;
            canvas.drawText(dateStr, centerX - textWidth / (float) 2, y, paint);
        }
        canvas.save();
        return newb;
    }


}
