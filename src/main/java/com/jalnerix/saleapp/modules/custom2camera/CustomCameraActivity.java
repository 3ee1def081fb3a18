/*
 * Shows a live camera2 preview in a TextureView and does all camera work on a background
 * HandlerThread. initView starts that thread, creates a camera-thread handler and a UI handler,
 * and records the front and back camera ids. Each open or close is posted as a message to the
 * camera thread. Opening picks the back camera, else the front; onOpened sizes the texture and
 * wraps it in a Surface; createSession configures a session on that Surface; onConfigured starts a
 * repeating preview request. onPause posts a close, and setup errors reach the user as a toast
 * through the UI handler.
 */
package com.jalnerix.saleapp.modules.custom2camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import butterknife.BindView;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.base.BaseActivity;
import com.jalnerix.saleapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomCameraActivity extends BaseActivity {

  // UI 线程消息
  private static final int MSG_INIT_CAMERA_INFO_ERROR = 0;
  /**
   * Codes 0 and 1 are handled only by uiHandler, and codes 2 and 3 only by cameraHandler. A code
   * posted to the other handler throws in that handler's default branch.
   */
  private static final int MSG_INIT_CAMERA_LAYOUT = 1;
  // 相机线程消息
  private static final int MSG_OPEN_CAMERA = 2;
  private static final int MSG_CLOSE_CAMERA = 3;

  /**
   * Filled in by CustomCameraActivity_ViewBinding from the camera_preview view.
   */
  @BindView(R.id.camera_preview)
  CustomCameraPreview mCameraPreview;

  /**
   * openCamera checks only the first entry, which is the camera permission, but it requests the
   * whole array at once.
   */
  private final String[] REQUIRED_PERMISSIONS = {
      "android.permission.CAMERA",
      "android.permission.WRITE_EXTERNAL_STORAGE",
  };

  // 输出目标，需在配置会话时设置
  List<Surface> outputSurfaces = new ArrayList<>();

  /**
   * Obtained in initCameras; openCamera does nothing while it is null.
   */
  CameraManager cameraManager;
  CameraDevice cameraDevice;
  /**
   * Set in onConfigured and nulled by closeCamera, which skips stopRepeating while it is null.
   */
  CameraCaptureSession captureSession;    //相机会话
  /**
   * openCamera sets this to backCharacteristics or frontCharacteristics to match the chosen id.
   * choosePreviewSize reads it, and closeCamera clears it.
   */
  CameraCharacteristics activeCharacteristics;
  CameraCharacteristics backCharacteristics;
  CameraCharacteristics frontCharacteristics;

  /**
   * "-1" means no camera. initCameras overwrites the front and back ids, and if several cameras
   * face the same way, the last one listed wins.
   */
  String currentCameraId = "-1";
  String frontCameraId = "-1";
  String backCameraId = "-1";

  /**
   * Set by onSurfaceTextureAvailable. onOpened needs it non-null, which holds because the texture
   * listener posts the first open only once the texture exists.
   */
  SurfaceTexture previewTexture;          //预览界面
  /**
   * Replaced on every onOpened, with the previous one released first. It is the only session
   * output and the only request target.
   */
  Surface previewSurface;                 //预览绘制平面

  /**
   * 自定义相机线程和UI线程回调
   */
  private HandlerThread cameraThread = null;
  /**
   * Runs MSG_OPEN_CAMERA and MSG_CLOSE_CAMERA on cameraThread and receives the device, session and
   * capture callbacks. That keeps device and session fields on one thread.
   */
  private Handler cameraHandler = null;
  /**
   * Created without a looper argument, so it runs on the thread that calls initView.
   */
  private Handler uiHandler = null;

  /*
   * 主操作线程的回调消息
   */
  private Handler.Callback cameraHandlerCallback = message -> {
    // Returning false below lets Handler.handleMessage run afterwards, which does nothing for a
    // plain Handler. An unknown code throws on the camera thread.
    switch (message.what) {
      case MSG_OPEN_CAMERA:
        LogUtils.log("---MSG_OPEN_CAMERA---");
        openCamera();
        break;

      case MSG_CLOSE_CAMERA:
        LogUtils.log("---MSG_CLOSE_CAMERA---");
        closeCamera();
        break;

      default:
        throw new IllegalArgumentException("无效message: " + message.what);
    }
    return false;
  };

  /*
   * UI 线程的回调消息
   */
  private Handler.Callback uiHandlerCallback = message -> {
    // Every sender passes a String as obj, so the cast below holds.
    switch (message.what) {
      case MSG_INIT_CAMERA_INFO_ERROR:
        LogUtils.log("---MSG_INIT_CAMERA_ERROR---");
        Toast.makeText(this, "[异常]：" + (String) message.obj, Toast.LENGTH_LONG).show();
        break;

      case MSG_INIT_CAMERA_LAYOUT:
        LogUtils.log("--- ---");
        break;

      default:
        throw new IllegalArgumentException("无效message: " + message.what);
    }
    return false;
  };

  /**
   * Runs on the camera thread and does nothing when no device is open. The repeating request is
   * stopped before the device is closed. An exception partway is only logged and leaves the later
   * fields set.
   */
  private void closeCamera() {
    if (cameraDevice != null) {
      try {
        outputSurfaces.clear();
        // 会话可能尚未配置完成
        if (captureSession != null) {
          captureSession.stopRepeating();
          captureSession = null;
        }
        cameraDevice.close();
        cameraDevice = null;
        activeCharacteristics = null;
      } catch (Exception e) {
        e.printStackTrace();
        LogUtils.log("[Exception]:" + e);
      }
    }
  }

  /**
   * Called from onOpened once previewSurface exists. The session outputs only to that surface, and
   * its state callbacks run on cameraHandler. A CameraAccessException is printed and no session
   * starts.
   */
  private void createSession() {
    try {
      outputSurfaces.clear();
      outputSurfaces.add(previewSurface);

      cameraDevice.createCaptureSession(outputSurfaces, new SessionStateCallback(), cameraHandler);
      LogUtils.log("---createCaptureSession");
    } catch (CameraAccessException e) {
      e.printStackTrace();
    }
  }

  /**
   * Once configured, the session is stored and the preview request starts at once, still on the
   * camera thread.
   */
  private class SessionStateCallback extends CameraCaptureSession.StateCallback {
    @Override
    public void onClosed(CameraCaptureSession session) {
      super.onClosed(session);
      LogUtils.log("CameraCaptureSession.StateCallback onClosed");
    }

    /**
     * A configuration failure is only logged, so the device stays open with no preview.
     */
    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
      LogUtils.log("CameraCaptureSession.StateCallback onConfigureFailed");
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
      LogUtils.log("CameraCaptureSession.StateCallback onConfigured");

      captureSession = session;
      startRepeatingRequest(captureSession);
    }
  }

  /**
   * 选择摄像头ID，优先后置
   *
   * @return id
   */
  private String chooseCameraId() {
    // Returns the "-1" sentinel and posts a toast message when initCameras found neither a back
    // nor a front camera; openCamera stops on that value.
    String id;
    if (hasBackCamera()) {
      id = backCameraId;
    } else if (hasFrontCamera()) {
      id = frontCameraId;
    } else {
      uiHandler.obtainMessage(MSG_INIT_CAMERA_INFO_ERROR, "没有可以使用的摄像头").sendToTarget();
      id = "-1";
    }
    return id;
  }

  /**
   * 选择预览界面尺寸
   */
  private Size choosePreviewSize() {
    // Returns null when the characteristics, the stream map or SurfaceTexture output is missing,
    // or when the size list is empty.
    Size size = null;

    if (this.activeCharacteristics != null) {
      StreamConfigurationMap streamMap =
          this.activeCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

      if (streamMap != null) {
        if (streamMap.isOutputSupportedFor(SurfaceTexture.class)) {
          Size[] previewSizes = streamMap.getOutputSizes(SurfaceTexture.class);

          int maxWidth = 0;
          int maxHeight = 0;
          Size max = null;
          for (Size curSize : previewSizes) {
            LogUtils.log("设备支持的预览尺寸:" + maxWidth + "*" + maxHeight);
            // A size is kept only if both sides reach the running maximum. So for the order
            // 1920x1080, 1440x1440, 1280x720, the result is 1920x1080: 1440x1440 is skipped
            // because 1440 < 1920, even though its area is larger. The result depends on the list
            // order.
            if (curSize.getWidth() >= maxWidth && curSize.getHeight() >= maxHeight) {
              max = curSize;
              maxWidth = curSize.getWidth();
              maxHeight = curSize.getHeight();
            }
          }
          size = max;
          LogUtils.log("设备最大预览尺寸:" + maxWidth + "*" + maxHeight);

          // 设备支持YUV格式时创建 YUV ImageReader
          if (streamMap.isOutputSupportedFor(ImageFormat.YUV_420_888)) {
            LogUtils.log("YUV is Supported");
            ImageReader yuvReader = ImageReader.newInstance(
                maxWidth, maxHeight, ImageFormat.YUV_420_888, 3);
            yuvReader.setOnImageAvailableListener(new ImageAvailableListener(), this.cameraHandler);
            yuvReader.getSurface();
            yuvReader.close();
          }
        } else {
          LogUtils.log("设备不支持预览");
        }
      } else {
        LogUtils.log("获取streamConfigurationMap失败");
      }
    } else {
      LogUtils.log("mCameraCharacteristics初始化失败");
    }

    return size;
  }

  /**
   * 预览帧更新监听器
   */
  private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    @Override
    public void onImageAvailable(ImageReader reader) {
      LogUtils.log("onImageAvailable");

      // acquireNextImage gives null when no new frame is queued.
      Image image = reader.acquireNextImage();

      if (image != null) {
        Image.Plane yPlane = image.getPlanes()[0];
        Image.Plane uPlane = image.getPlanes()[1];
        Image.Plane vPlane = image.getPlanes()[2];

        yPlane.getBuffer();
        uPlane.getBuffer();
        vPlane.getBuffer();

        // Closing returns the buffer to the reader, which holds at most 3 images; without it,
        // acquireNextImage throws once all of them are held.
        image.close();
      }
    }
  }

  /**
   * "-1" is the value initCameras leaves when no camera faces that way.
   */
  private boolean hasBackCamera() {
    return !backCameraId.equals("-1");
  }

  private boolean hasFrontCamera() {
    return !frontCameraId.equals("-1");
  }

  /**
   * 初始化相机列表和信息
   */
  private void initCameras() {
    // Runs synchronously inside initView, before the texture listener is registered, so the ids
    // are filled before that listener can post MSG_OPEN_CAMERA.
    try {
      cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

      //获取摄像头ID
      String[] deviceIds = cameraManager.getCameraIdList();

      // An empty id list is reported to the user through uiHandler.
      if (deviceIds.length != 0) {           //如果设备的摄像头数量不为零
        CameraCharacteristics characteristics = null;

        for (String devId : deviceIds) {                              //判断设备的具体工作方向
          characteristics = cameraManager.getCameraCharacteristics(devId);

          Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);

          // A null facing, or any other value such as an external lens, leaves both ids untouched.
          if (facing != null) {
            if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
              LogUtils.log("前置摄像头");
              frontCameraId = devId;
              frontCharacteristics = characteristics;
            } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
              LogUtils.log("后置摄像头");
              backCameraId = devId;
              backCharacteristics = characteristics;
            }
          } else {
            LogUtils.log("获取设备朝向异常");
          }
        }
      } else {                             //如果设备的摄像头数量为零
        LogUtils.log("获取设备ID异常");
        uiHandler.obtainMessage(MSG_INIT_CAMERA_INFO_ERROR, "获取设备ID异常").sendToTarget();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      LogUtils.log("[Exception]:" + ex);
      uiHandler.obtainMessage(MSG_INIT_CAMERA_INFO_ERROR, "" + ex).sendToTarget();
    }
  }

  /**
   * Runs on the camera thread. Without the camera permission it requests permissions and returns.
   * onRequestPermissionsResult only logs the result, so the camera opens on a later
   * MSG_OPEN_CAMERA.
   */
  private void openCamera() {
    // 使用运行时权限，兼容Android M及以上版本
    if (checkSelfPermission(REQUIRED_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(REQUIRED_PERMISSIONS, 100);
      return;
    }

    if (cameraManager != null) {
      try {
        String id = chooseCameraId();
        if (id.equals("-1")) {
          return;
        }
        // Opening is asynchronous: onOpened is delivered on cameraHandler, the thread running this
        // method. It cannot run before this method returns, so the activeCharacteristics set below
        // are in place when choosePreviewSize reads them.
        cameraManager.openCamera(id, new DeviceStateCallback(), cameraHandler);
        currentCameraId = id;
        activeCharacteristics = currentCameraId.equals(backCameraId) ? backCharacteristics : frontCharacteristics;
        LogUtils.log("开启相机");
      } catch (CameraAccessException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 相机设备状态监听
   */
  private class DeviceStateCallback extends CameraDevice.StateCallback {

    @Override
    public void onClosed(CameraDevice camera) {
      super.onClosed(camera);
      cameraDevice = null;
      LogUtils.log("相机关闭成功");
    }

    /**
     * On disconnect or error, the device is closed and the field cleared, so a later closeCamera
     * skips it.
     */
    @Override
    public void onDisconnected(CameraDevice camera) {
      camera.close();
      cameraDevice = null;
      LogUtils.log("相机连接断开");
    }

    @Override
    public void onError(CameraDevice camera, int error) {
      camera.close();
      cameraDevice = null;
      LogUtils.log("相机开启失败");
    }

    /**
     * Stores the device, then builds the preview surface and session. If no preview size is found,
     * nothing further happens and the device stays open without a session.
     */
    @Override
    public void onOpened(CameraDevice camera) {
      cameraDevice = camera;
      LogUtils.log("相机连接开启");
      // 初始化预览参数和界面
      Size size = choosePreviewSize();
      if (size != null) {
        // 设置默认缓冲区大小
        previewTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        // 将预览界面和绘制代理设置为相应的Surface
        if (previewSurface != null) {
          // Releases the surface left from an earlier open before a new one wraps the same
          // texture.
          previewSurface.release();
        }
        previewSurface = new Surface(previewTexture);

        LogUtils.log("预览布局设置");
        // 创建请求会话
        createSession();
      }
    }
  }

  /**
   * The order matters: the thread must be started before getLooper, and uiHandler must exist
   * before initCameras posts errors through it.
   */
  @Override
  public void initView() {
    // 以异步的方式启动相机的执行线程
    cameraThread = new HandlerThread("WaterCameraThread");
    cameraThread.start();

    // 后台工作线程 & UI线程回调处理
    cameraHandler = new Handler(cameraThread.getLooper(), cameraHandlerCallback);
    uiHandler = new Handler(uiHandlerCallback);

    initCameras();

    // 设置绑定监听回调
    mCameraPreview.setSurfaceTextureListener(new PreviewTextureListener());
  }

  /**
   * quitSafely lets already-queued messages, such as the MSG_CLOSE_CAMERA from onPause, run before
   * the thread ends, and join waits for it. If the join is interrupted, the handler fields stay
   * set.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    LogUtils.log("---onDestroy---");

    if (cameraThread != null) {
      cameraThread.quitSafely();
      try {
        cameraThread.join();
        cameraHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        cameraThread = null;
        cameraHandler = null;
        uiHandler = null;
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The close runs on the camera thread, like every other device and session access.
   */
  @Override
  protected void onPause() {
    super.onPause();
    LogUtils.log("---onPause---");
    cameraHandler.sendEmptyMessage(MSG_CLOSE_CAMERA);
  }

  /**
   * Request code 100 matches the request made in openCamera; only the first result, the camera
   * permission, is checked.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 100:
        // 第一项为相机权限
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          LogUtils.log("用户拒绝了相机权限");
        } else {
          LogUtils.log("用户同意了相机权限");
        }
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  /**
   * Posts an open only when the texture already exists. Otherwise the first open comes from
   * onSurfaceTextureAvailable, so the two paths do not both fire for a new texture.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (mCameraPreview.isAvailable()) {
      cameraHandler.sendEmptyMessage(MSG_OPEN_CAMERA);
    }
  }

  /**
   * Builds a preview-template request aimed at previewSurface and repeats it on the session passed
   * from onConfigured. A CameraAccessException is printed and no preview runs.
   */
  private void startRepeatingRequest(CameraCaptureSession captureSession) {
    try {
      CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

      builder.addTarget(previewSurface);

      // 循环发送预览请求
      captureSession.setRepeatingRequest(builder.build(), new CaptureListener(), cameraHandler);
    } catch (CameraAccessException e) {
      e.printStackTrace();
    }
  }

  /**
   * 预览监听器
   */
  private class PreviewTextureListener implements TextureView.SurfaceTextureListener {

    /**
     * Keeps the texture for onOpened, then asks the camera thread to open the device.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      LogUtils.log("预览界面可用");
      previewTexture = surface;
      cameraHandler.sendEmptyMessage(MSG_OPEN_CAMERA);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
      LogUtils.log("预览界面尺寸变化");
    }

    /**
     * Returning true tells the TextureView to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      LogUtils.log("预览界面销毁");
      return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
  }

  /**
   * 会话捕捉监听器
   */
  private class CaptureListener extends CameraCaptureSession.CaptureCallback {
    /**
     * Each callback here only forwards to super; onCaptureCompleted also logs once per preview
     * frame.
     */
    @Override
    public void onCaptureBufferLost(CameraCaptureSession session, CaptureRequest request, Surface target, long frameNumber) {
      super.onCaptureBufferLost(session, request, target, frameNumber);
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
      super.onCaptureCompleted(session, request, result);
      LogUtils.log("---onCaptureCompleted---");
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {

      super.onCaptureFailed(session, request, failure);
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session,
                                    CaptureRequest request,
                                    CaptureResult partialResult) {

      super.onCaptureProgressed(session, request, partialResult);
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {

      super.onCaptureSequenceAborted(session, sequenceId);
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {

      super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
    }

    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
      super.onCaptureStarted(session, request, timestamp, frameNumber);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_custom2camera;
  }

  @Override
  public void initListener() {

  }
}
