/*
 * Full-screen camera screen that scans a document and returns the recognised fields to the caller.
 * onCreate reads the intent extras and wires the flash button. It then opens the camera and sizes
 * the preview to fit the display. Surface callbacks start a message loop on mHandler that
 * alternates autofocus with preview frames, and OcrManagerDrivingLicense processes each frame.
 * Message 201 ends the loop: resultOCR converts the result through OCRBeanUtils and sets it as the
 * activity result.
 */
package com.jalnerix.saleapp.ocr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnerix.saleapp.R;
import com.ym.cc.vehicle.controler.CameraManager;
import com.ym.cc.vehicle.vo.VehicleInfo;

import java.io.UnsupportedEncodingException;

public class OCRVideoDrivingLicenseActivity1  extends Activity implements SurfaceHolder.Callback {
	
	private SurfaceView surfaceView;
	/**
	 * True until the first 206 message, which uses it to run a single plain autofocus before
	 * switching to autofocus with a preview callback.
	 */
	private boolean autoFoucs = true;
	/**
	 * Set by the camera-open thread when openCamera throws, and checked by initData after the
	 * join.
	 */
	private boolean cameraError =false;
	/**
	 * Changes only when the camera manager reports that the flash switch succeeded, so the button
	 * icon stays in step with the real flash state.
	 */
	private boolean isFlashOn = false;
	
	private ViewfinderView finderView;
	private OcrManagerDrivingLicense ocrManager;
	private CameraManager cameraManager;
	private SurfaceHolder surfaceHolder;
	private Button btnFlash;
	private Rect rect;
	private String taskNo = "ocrTask";
	private String name="";//证件名
	int  currentTabIndex;
	/**
	 * Opens the camera off the calling thread. initData joins it at once, so the camera is open,
	 * or the error is flagged, before setParameters runs.
	 */
	private Thread mCameraOpenThread = new Thread(new Runnable(){
		@Override
		public void run() {
			try{
				cameraManager.openCamera();
			}catch(Exception e){
				e.printStackTrace();
				cameraError = true;
			}
		}
	});
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			if (id == R.id.bt_flash) {

					if (isFlashOn == false) {

						boolean result = cameraManager.openFlashlight();
						
						if (result) {
							isFlashOn = true;
							btnFlash .setBackgroundDrawable(getResources().getDrawable(
									R.mipmap.flash_off_s));
						}

					} else {

						boolean result = cameraManager.closeFlashlight();
						if (result) {
							isFlashOn = false;
							btnFlash.setBackgroundDrawable(getResources().getDrawable(
									R.mipmap.flash_on_s));
						}
					}
				}
		}
	};
	
	private void finishAll() {
		if (cameraManager != null) {
			cameraManager.closeCamera();
		}
	}
	
	/**
	 * Message loop: 206 drives focus and frame requests, 200 delivers a frame, 202 repeats
	 * autofocus, 207 moves the scan line, 201 returns the result, and 203 to 205 close the screen
	 * with an error.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 202:
				cameraManager.autoFoucs();
				// Reschedules itself, so autofocus repeats every 2000 ms until 201 or onDestroy
				// removes pending 202 messages.
				mHandler.sendEmptyMessageDelayed(202, 2000);
				break;
			case 207:
				int r = (Integer) msg.obj;
				finderView.setLineRect(r);
				break;
			case 200:
				 // The recogniser and the crop rectangle are created lazily on the first frame. If
				 // getViewfinder throws, rect stays unset and is still passed to recognBC.
				 if(ocrManager==null){
					ocrManager = new OcrManagerDrivingLicense(mHandler, OCRVideoDrivingLicenseActivity1.this);
					try {
						rect = cameraManager.getViewfinder(finderView.getFinder());
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
				byte[] data = (byte[]) msg.obj;
				if(data!=null&&data.length>0){
					ocrManager.recognBC(data,cameraManager.getPreviewWidth(),
							cameraManager.getPreviewHeight(), rect);
					// After a frame is handed over, the next focus and frame request follows 100
					// ms later.
					mHandler.sendEmptyMessageDelayed(206, 100);
				}else{
					// An empty frame resets the scan line, warns the user and retries after 500 ms
					// instead of 100 ms.
					finderView.setLineRect(0);
					Toast.makeText(getBaseContext(), "相机出现问题，请重启手机！", Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessageDelayed(206, 500);
				}						
				break;
				case 201:
					// Drops queued frame and focus requests so no further frame is processed while the
					// result is returned.
					mHandler.removeMessages(200);
					mHandler.removeMessages(206);
					mHandler.removeMessages(202);
					resultOCR();
					break;
				case 206:
					// The first pass focuses once, queues 206 for 500 ms later (which then takes
					// the else branch) and starts the periodic 202 focus at 1500 ms.
					if (autoFoucs) {
						cameraManager.autoFoucs();
						autoFoucs = false;
						mHandler.sendEmptyMessageDelayed(206, 500);
						mHandler.sendEmptyMessageDelayed(202, 1500);
					} else {
						cameraManager.autoFocusAndPreviewCallback();					
					}
					break;
				case 204:
					Toast.makeText(getBaseContext(), "授权失败！",
							Toast.LENGTH_LONG).show();
					// Authorisation, engine-init and engine-expiry failures (204, 205, 203) each
					// show a message and close the screen.
					finish();
					break;
				case 205: // 引擎初始化失败
					Toast.makeText(getBaseContext(), "引擎初始化失败！",
							Toast.LENGTH_LONG).show();
					finish();
					break;
				case 203:
					Toast.makeText(getBaseContext(), "引擎过期，请尽快更新！",
							Toast.LENGTH_LONG).show();
					finish();
					break;
				default:
					// Any unknown code restarts the preview display and the frame loop, and the
					// toast shows the code.
					cameraManager.initDisplay();
					mHandler.sendEmptyMessageDelayed(206, 500);
					Toast.makeText(getBaseContext(), "<>" + msg.what, 0)
							.show();

				}
			}

	};
	/**
	 * Fetches the result with a fixed image path. It decodes the text as GBK and returns four
	 * extras: the VO as JSON, a flag, the image path and the raw VehicleInfo. If decoding fails,
	 * the empty string makes the converter return null, and Gson writes that as "null".
	 */
	private void resultOCR(){
		Toast.makeText(OCRVideoDrivingLicenseActivity1.this, "识别成功！", 0).show();
		VehicleInfo vehicleInfo = ocrManager.getResult("/sdcard/drivertest.jpg");
		String jsonStr="";
	    try {
	    	jsonStr = new String(vehicleInfo.getCharInfo(), "gbk").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    TmblOCRVehicleinfoVO ocrVO = OCRBeanUtils.resultToTmblOCRVehicleinfoVO(jsonStr);
		Intent intent = new Intent();
		intent.putExtra("ocrJson", new Gson().toJson(ocrVO));
		intent.putExtra("falgOCR", true);
		intent.putExtra("imgPathTempNew", "/sdcard/drivertest.jpg");
		intent.putExtra("vehicleInfo",vehicleInfo);
		setResult(RESULT_OK, intent);
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getLayoutId());
		initView();
		initData();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending frame and focus requests before the camera is closed.
		mHandler.removeMessages(200);
		mHandler.removeMessages(206);
		mHandler.removeMessages(202);
		finishAll();
	}
	
	/**
	 * join blocks the UI thread until the open attempt finishes, which makes the cameraError check
	 * below reliable.
	 */
	public void initData(){
		cameraManager = new CameraManager(this, mHandler);
		mCameraOpenThread.start();
		try{
			mCameraOpenThread.join();
			mCameraOpenThread = null;
		}catch(Exception e){
			e.printStackTrace();
			cameraError = true;
		}
		if(cameraError){
			Toast.makeText(getBaseContext(), "照相机未启动！",
					Toast.LENGTH_SHORT).show();
			finish();
		}
		setParameters();
	}
	public int getLayoutId() {
		return R.layout.ocr_video_layout;
	}
	
	public void initView() {
		// The "name" extra is placed into the prompt text, and currentTabIndex defaults to 0 when
		// the caller omits it.
		name=getIntent().getStringExtra("name");
		currentTabIndex=getIntent().getIntExtra("currentTabIndex",0);
		String type="请将"+name+"置于此区域\r\n尝试对齐边缘";
		((TextView) findViewById(R.id.tv_type)).setText(type);
		surfaceView = (SurfaceView) this.findViewById(R.id.camera_sv);
		finderView = (ViewfinderView) this.findViewById(R.id.camera_finderView);
		btnFlash = (Button) findViewById(R.id.bt_flash);
		btnFlash.setOnClickListener(listener);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// A missing surface leaves the preview untouched. Otherwise the holder is bound and the
		// 206 loop starts 500 ms later.
		if (holder.getSurface() == null) {
			return;
		}
		surfaceHolder = holder;
		cameraManager.setPreviewDisplay(surfaceHolder);
		cameraManager.initDisplay();
        mHandler.sendEmptyMessageDelayed(206, 500);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Reopens and reconfigures the camera only when it is closed, such as after
		// surfaceDestroyed.
		if (!cameraManager.cameraOpened()) {
			cameraManager.openCamera();
			setParameters();
		}

	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraManager.closeCamera();
		surfaceHolder = null;

	}
	private void setParameters() {
		cameraManager.setCameraFlashModel("off");
		cameraManager.setPreviewSize();
		int pwidth = cameraManager.getPreviewWidth();
		int pheight = cameraManager.getPreviewHeight();
		// A zero preview dimension means no usable preview size was set, so the screen closes
		// before any sizing is done.
		if (pwidth == 0 || pheight == 0) {
			Toast.makeText(getBaseContext(), "照相机未启动！",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		// This device reports a different height, so its height is forced to 800.
		if (Build.MANUFACTURER.equals("Lenovo") && Build.MODEL.equals("IdeaTabS2110AH")) {
			h = 800;
		}
		// 按预览尺寸的百分比缩放，得到能放进屏幕的最大尺寸
		int fitWidth = pwidth;
		int fitHeight = pheight;
		float percentage = (float) 100;
		// Shrinks in 1 % steps until the size fits. For example, a 1280x720 preview on a 1080x1920
		// screen stops at 84 %, giving 1075x604. Otherwise the else branch grows the preview and
		// keeps the last size strictly below both screen sides: 640x480 on 1280x800 ends at 166 %,
		// giving 1062x796.
		if (w <= pwidth || h <= pheight) {
			while (fitWidth > w || fitHeight > h) {
				percentage = percentage - 1;
				fitWidth = (int) (pwidth * percentage / 100.0);
				fitHeight = (int) (pheight * percentage / 100.0);
			}
		} else {
			int scaledWidth = pwidth;
			int scaledHeight = pheight;
			while (w > scaledWidth && h > scaledHeight) {
				percentage = percentage + 1;
				scaledWidth = (int) (pwidth * percentage / 100.0);
				scaledHeight = (int) (pheight * percentage / 100.0);
				if (w > scaledWidth && h > scaledHeight) {
					fitWidth = scaledWidth;
					fitHeight = scaledHeight;
				}
			}
		}
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = fitWidth;
		lp.height = fitHeight;
		surfaceView.getHolder().setFixedSize(fitWidth, fitHeight);// 设置分辨率
		surfaceView.setLayoutParams(lp);

		surfaceHolder = surfaceView.getHolder();
		// Registering this activity as the callback is what makes surfaceCreated and
		// surfaceChanged start the preview. The finder is then sized to the same fitted
		// dimensions.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		finderView.initFinder(fitWidth, fitHeight, mHandler);
	}
	
}
