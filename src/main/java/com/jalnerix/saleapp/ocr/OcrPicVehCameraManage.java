/*
 * Drives the legacy android.hardware.Camera for document capture: openCamera opens the camera,
 * binds the preview surface and picks a JPEG size near 1600 wide, and setPreviewSize and
 * startDisplay start the preview. autoFocusAndTakePic stores a message code and focuses, and when
 * focus completes a picture is taken. The JPEG callback re-encodes the shot at quality 60 and
 * sends it to the handler with the stored code as what, a new image name in obj and the bytes
 * under "img_data"; capture failures send 0. closeCamera releases the camera, and the flash
 * helpers open it themselves when it is closed.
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

import com.ym.vehicle.manager.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class OcrPicVehCameraManage implements Camera.AutoFocusCallback {

	/**
	 * Null whenever no camera is held; closeCamera resets it so later open calls open a fresh
	 * camera, and getDefaultFlashMode and setCameraFlashMode need it to be open.
	 */
	private Camera mCamera;

	private Handler mHandler;

	/**
	 * Used as the what of the message jpegCallback sends; autoFocusAndTakePic overwrites it, and
	 * the public takePicture() reuses whatever value was stored last, 100 if none was.
	 */
	private int takeType = 100;
	/**
	 * 设置拍照的宽
	 */
	public final static int mWidth = 1600;
	/**
	 * 设置拍照的高
	 */
	public final static int mHeight = 1200;

	/**
	 * <p>
	 * 用户点击摄像头，对焦结束后的回调。可以在这里进行一些效果的设置，目前无效果
	 * </p>
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};

	public OcrPicVehCameraManage(Context context, Handler mHandler) {
		this.mHandler = mHandler;

	}

	/**
	 * <p>
	 * 获取支持的对焦模式
	 * </p>
	 * 
	 * @return 支持的对焦模式
	 */
	private List<String> getSupportedFocusModes() {
		// Null when the camera is not open, which isSupportAutoFocus and isSupportFocus treat as
		// unsupported; each listed mode is also logged at debug level.
		List<String> mListFocus = null;
		if (null != mCamera) {
			Camera.Parameters params = mCamera.getParameters();
			mListFocus = params.getSupportedFocusModes();
			Iterator<String> i = mListFocus.iterator();
			while (i.hasNext()) {
				Log.d("path", "------SupportedFocusModes----------->>"
						+ i.next());
			}
		}
		return mListFocus;
	}

	/**
	 * <p>
	 * 设置相机的属性
	 * </p>
	 */
	@SuppressLint("NewApi")
	private void setPictureSize() {
		// Only called from openCamera right after Camera.open, so mCamera is set. After sorting by
		// area, largest first, the loop stops at the first size exactly 1600 wide, or at the first
		// narrower one; it keeps the narrower size only if it is closer to 1600 than the previous
		// size and wider than 1280. Example: widths 1920 then 1440 give 320 > 160 with 1440 >
		// 1280, so 1440 wins, while 2048 then 1280 keep 2048. If every size is wider than 1600,
		// index 0, the largest, stays.
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);
		List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
		Collections.sort(pictureSizes, new SizeComparator());
		if (pictureSizes != null) {
			int pIndex = 0;
			for (int i = 0, num = pictureSizes.size(); i < num; i++) {
				if (pictureSizes.get(i).width == mWidth) {
					pIndex = i;
					break;
				} else if (pictureSizes.get(i).width < mWidth) {
					// At i = 0 there is no larger neighbour, so mIndex falls back to 0 and the
					// comparison keeps the first size.
					int mIndex = i - 1 >= 0 ? i - 1 : 0;
					if (pictureSizes.get(mIndex).width - mWidth > (mWidth - pictureSizes
							.get(i).width)
							&& pictureSizes.get(i).width > 1280) {
						pIndex = i;
					} else {
						pIndex = mIndex;
					}
					break;
				}
			}

			// These two models get the fixed 1600x1200 size regardless of what the driver lists.
			if (Build.MODEL.startsWith("HTC 606w")
					|| Build.MODEL.startsWith("HTC 608t")) {
				parameters.setPictureSize(mWidth, mHeight);
			} else {
				parameters.setPictureSize(pictureSizes.get(pIndex).width,
						pictureSizes.get(pIndex).height);
			}
		}
		// Applies the JPEG format and the chosen size in one call.
		mCamera.setParameters(parameters);
	}

	/**
	 * <p>
	 * 自动对焦结束后拍摄照片，可以根据返回的success值判断当前对焦是否成功
	 * </p>
	 * 
	 * @param takeType
	 *            拍照类型，用作回传消息的what值
	 */
	public void autoFocusAndTakePic(int takeType) {

		// Ignored while the camera is closed, so takeType only changes when a capture will be
		// attempted; onAutoFocus then captures.
		if (mCamera != null) {
			this.takeType = takeType;
			mCamera.autoFocus(OcrPicVehCameraManage.this);// 自动对焦
		}
	}

	/**
	 * <p>
	 * 对焦一次
	 * </p>
	 */
	public void autoFouce() {
		// Focuses without capturing, since this callback does nothing.
		if (mCamera != null) {
			mCamera.autoFocus(autoFocusCallback);// 自动对焦
		}
	}

	/**
	 * <p>
	 * 关闭相机的预览并释放相机
	 * </p>
	 */
	public void closeCamera() {
		if (mCamera != null) {
			// Preview is stopped before release; nulling the field lets openCamera open a fresh
			// camera next time.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * <p>
	 * 关闭摄像头闪光灯功能
	 * </p>
	 * 
	 * @return true 成功关闭闪光灯；false 未能关闭闪光灯
	 */
	public boolean closeFlashlight() {
		if (mCamera == null) {
			// Opens the camera without a preview surface or picture size if none is held.
			mCamera = Camera.open();
		}

		// 如果当前camera的闪光灯已经关闭，则不执行任何操作
		if (mCamera.getParameters().getFlashMode() == null
				|| mCamera.getParameters().getFlashMode().equalsIgnoreCase("off")) {
			// False here means the flash is already off or there is no flash, not a failure.
			// Callers cannot tell the two apart.
			return false;
		}

		// Close the flash light
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		// A rejected setParameters is swallowed; reading the flash mode back below decides the
		// result instead.
		try {
			mCamera.setParameters(parameters);
		} catch (Exception re) {
		}

		// Check the final status of the flash light
		if (!mCamera.getParameters().getFlashMode().equalsIgnoreCase("off")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取默认闪关灯模式
	 */
	public String getDefaultFlashMode() {
		// Requires an open camera. Returns the first mode in the driver's list, in whatever order
		// it reports them, or off when the camera lists no flash modes.
		if (mCamera.getParameters().getSupportedFlashModes() != null) {
			return mCamera.getParameters().getSupportedFlashModes().get(0);
		} else {
			return Camera.Parameters.FLASH_MODE_OFF;
		}
	}

	/**
	 * <p>
	 * 判断相机是否支持自动对焦
	 * </p>
	 * 
	 * @return true 支持自动对焦； false 不支持自动对焦
	 */
	public boolean isSupportAutoFocus() {
		// True only when FOCUS_MODE_AUTO is listed; a closed camera yields false through the null
		// list.
		List<String> listFocus = getSupportedFocusModes();
		if (listFocus == null) {
			return false;
		}
		for (String s : listFocus) {
			if (Camera.Parameters.FOCUS_MODE_AUTO.equals(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断当前摄像头是否支持flash模式
	 * 
	 * @param flashMode
	 */
	public boolean isSupportFlash(String flashMode) {
		if (mCamera == null) {
			return false;
		}
		List<String> flashModes = mCamera.getParameters()
				.getSupportedFlashModes();
		// A camera without flash reports null here, which counts as unsupported for every mode.
		if (flashModes == null
				|| !flashModes.contains(flashMode)) {
			return false;
		}
		return true;
	}

	/**
	 * <p>
	 * 判断相机是否支持指定的对焦模式
	 * </p>
	 * 
	 * @param fouceType
	 *            对焦模式
	 * @return 如果支持指定的对焦模式，返回true；否则，返回false
	 */
	public boolean isSupportFocus(String fouceType) {
		// fouceType must not be null once the list has entries, because equals is called on it.
		List<String> listFocus = getSupportedFocusModes();
		if (listFocus == null) {
			return false;
		}
		for (String s : listFocus) {
			if (fouceType.equals(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 当完成自动对焦后，调用方法进行拍照
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Capture proceeds after every focus completion, whether or not focus succeeded.
		takePicture(success);
	}

	/**
	 * <p>
	 * 打开相机，设置预览显示和拍照尺寸
	 * </p>
	 * 
	 * @param surfaceHolder
	 *            预览使用的SurfaceHolder
	 * @throws IOException
	 */
	public void openCamera(SurfaceHolder surfaceHolder) throws IOException {
		// A second call while the camera is open does nothing, so a new surfaceHolder is not
		// bound. Preview does not start here, so startDisplay must follow; Camera.open takes the
		// first back-facing camera.
		if (null == mCamera) {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(surfaceHolder);
			setPictureSize();
		}
	}

	/**
	 * <p>
	 * 打开摄像头闪光灯功能
	 * </p>
	 * 
	 * @return true 成功打开闪光灯；false 未能打开闪光灯
	 */
	public boolean openFlashlight() {
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		Camera.Parameters parameters = mCamera.getParameters();
		// No supported flash modes means no flash, so this returns false without changing
		// anything; false is also returned when the torch is already on.
		if (parameters.getSupportedFlashModes() == null) {
			return false;
		} else {
			// 如果当前camera的闪光灯已经打开，则不执行任何操作
			if (parameters.getFlashMode().equalsIgnoreCase("torch")) {
				return false;
			}
			// Open the flash light
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			try {
				mCamera.setParameters(parameters);
			} catch (Exception re) {
			}
			// Check the final status of the flash light
			if (!mCamera.getParameters().getFlashMode()
					.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * 设置相机的闪关灯模式
	 * 
	 * @param flashMode
	 *            FLASH_MODE_TORCH or FLASH_MODE_OFF;
	 */
	public void setCameraFlashMode(String flashMode) {
		// Requires an open camera; Camera.setParameters throws RuntimeException for an unsupported
		// mode, so check isSupportFlash first.
		Camera.Parameters params = mCamera.getParameters();

		params.setFlashMode(flashMode);
		mCamera.setParameters(params);
	}

	/**
	 * <p>
	 * 设置预览的尺寸
	 * </p>
	 * 
	 * @param width
	 *            期望的预览宽度
	 * @param height
	 *            期望的预览高度
	 */
	@SuppressLint("NewApi")
	public void setPreviewSize(int width, int height) {
		// Uses the same nearest-width search as setPictureSize, against the requested width and
		// without the 1280 floor. Example: width 1000 with sizes 1280x720 then 960x540 gives 280 >
		// 40, so 960x540 is chosen; an exact width match is taken directly.
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			List<Camera.Size> pictureSizes = parameters.getSupportedPreviewSizes();
			Collections.sort(pictureSizes, new SizeComparator());
			if (pictureSizes != null) {
				int pIndex = 0;
				for (int i = 0, num = pictureSizes.size(); i < num; i++) {
					if (pictureSizes.get(i).width == width) {
						pIndex = i;
						break;
					} else if (pictureSizes.get(i).width < width) {
						int mIndex = i - 1 >= 0 ? i - 1 : 0;
						if (pictureSizes.get(mIndex).width - width > (width - pictureSizes
								.get(i).width)) {
							pIndex = i;
						} else {
							pIndex = mIndex;
						}
						break;
					}
				}

				// These models get fixed preview sizes instead of the search result, and MI-ONE's
				// size depends on its build increment.
				if (Build.MODEL.startsWith("MI-ONE")) {
					if (Build.VERSION.INCREMENTAL.equals("2.10.12")) {
						parameters.setPreviewSize(640, 480);
					} else {
						parameters.setPreviewSize(1280, 720);
					}
				} else if (Build.MODEL.startsWith("MHA-AL00")) {
					parameters.setPreviewSize(1920, 1080);
				} else {
					parameters.setPreviewSize(pictureSizes.get(pIndex).width,
							pictureSizes.get(pIndex).height);
				}
			}
			parameters.isZoomSupported();
			// Preview size should be changed while preview is stopped, so call this before
			// startDisplay.
			mCamera.setParameters(parameters);
		}
	}

	/**
	 * <p>
	 * 开始摄像头的图像预览
	 * </p>
	 */
	public void startDisplay() {
		if (null != mCamera) {
			mCamera.startPreview();
		}
	}

	/**
	 * 通过setPictureCallback-->rawCallback jpegCallback获取拍照结果
	 */
	public void takePicture() {
		// Captures at once without focusing, and jpegCallback sends its message with the takeType
		// stored last.
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				// The camera encodes at full quality; jpegCallback then re-encodes at 60.
				parameters.setJpegQuality(100);
				mCamera.setParameters(parameters);
				// A failed capture sends code 0 to the handler.
				mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
			} catch (RuntimeException e) {
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 
	 * 拍照
	 * @param success 为true，表示已经聚焦成功。false表示聚焦失败
	 */
	private void takePicture(boolean success) {
		// Reached from onAutoFocus and runs the same capture steps as takePicture().
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setJpegQuality(100);
				mCamera.setParameters(parameters);
				mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
			} catch (RuntimeException e) {
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * <p>
	 * 快门回调，目前无操作
	 * </p>
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	/**
	 * <p>
	 * 原始图片数据回调，目前无操作
	 * </p>
	 */
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/**
	 * <p>
	 * JPEG照相回调，将图片压缩后通过Handler发送
	 * </p>
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// The generated name travels in obj and the re-encoded bytes in the bundle; this
				// callback itself writes no file.
				String filePath = FileManager.newImageName();
				// decodeByteArray returns null for undecodable data, which makes compress throw
				// NullPointerException; that is reported as 0 like the other failures.
				Bitmap mBitmap;
				// 将二进制文件转化为位图
				mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

				ByteArrayOutputStream imgos = new ByteArrayOutputStream();
				// 压缩图片并转为byte[]
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, imgos);
				Message msg = new Message();
				msg.what = takeType;
				msg.obj = filePath;
				Bundle bundle = new Bundle();
				bundle.putByteArray("img_data", imgos.toByteArray());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				// toByteArray has already copied the bytes, so flushing, closing and recycling
				// after sending do not affect the message.
				imgos.flush();
				imgos.close();
				mBitmap.recycle();
			} catch (NullPointerException e) {
				mHandler.sendEmptyMessage(0);
			} catch (FileNotFoundException e) {
				mHandler.sendEmptyMessage(0);
			} catch (IOException e) {
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * <p>
	 * 按面积从大到小比较Size
	 * </p>
	 */
	public class SizeComparator implements Comparator<Camera.Size> {

		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			// Negative when lhs has the larger area, so sorting puts the largest size first;
			// example: 1600x1200 (1,920,000) against 1280x720 (921,600) gives -998,400.
			int resolution = rhs.width * rhs.height - lhs.width * lhs.height;
			return resolution;
		}

	}

}
