/*
 * Opens the camera when the preview surface is created and releases it when the surface is
 * destroyed, so the camera is held only while the preview exists. A tap takes one JPEG, keeps its
 * bytes and hands them to OcrPicThreadI together with ocrHandler; the handler's message then
 * decides between saving the photo and returning the recognised card, or returning a failure.
 * Either way the activity finishes with RESULT_OK and the outcome in ocrFlag.
 */
package com.jalnerix.saleapp.ocr.idcard;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.ocr.OCRBeanUtils;
import com.jalnerix.saleapp.utils.LogUtils;
import com.yunmai.android.vo.IDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ID-card photo recognition: shoots the card in the frame and recognises it; returns ocrFlag, imgPath (the photo)
 * and idJson (a TmblOCRIdcardVO).
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

	private Camera camera;
	private Button takeButton;
	/** The JPEG of the shot being recognised. */
	private byte[] pictureData;

	/**
	 * Bound to the main looper, so returnCard and returnFailure run on the UI thread whichever
	 * thread sends the message.
	 */
	private Handler ocrHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Code 102 carries the IDCard in obj; every other code is treated as a failure.
			if (msg.what == 102) {
				returnCard((IDCard) msg.obj);
			} else {
				returnFailure();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen flags are set before the content view so the preview fills the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getLayoutId());
		initView();
	}

	public int getLayoutId() {
		return R.layout.ocr_idcard_camera;
	}

	public void initView() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.idcard_sv);
		surfaceView.getHolder().addCallback(this);
		takeButton = (Button) findViewById(R.id.idcard_take);
		takeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open gives the first back-facing camera or null; a null or busy camera makes
			// one of these calls throw, and the catch closes the screen.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			LogUtils.log("CameraActivity", "camera: " + e);
			Toast.makeText(this, "照相机未启动！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Cleared so a later tap finds no camera and does nothing.
			camera = null;
		}
	}

	private void takePicture() {
		if (camera == null) {
			return;
		}
		// Stays disabled: every outcome the handler receives finishes the activity, so a second
		// shot cannot start over a running recognition.
		takeButton.setEnabled(false);
		// Only the JPEG callback is passed; no shutter or raw callback is requested.
		camera.takePicture(null, null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				pictureData = data;
				new OcrPicThreadI(CameraActivity.this, data, ocrHandler).start();
			}
		});
	}

	private void returnCard(IDCard card) {
		// A timestamped name in the app's external files directory gives successive shots separate
		// files.
		File file = new File(getExternalFilesDir(null), "idcard_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(pictureData);
		} catch (IOException e) {
			LogUtils.log("CameraActivity", "cannot save " + file + ": " + e);
			// A photo that cannot be saved is reported as a failed recognition even though a card
			// was read.
			returnFailure();
			return;
		}
		TmblOCRIdcardVO vo = OCRBeanUtils.resultToTmblOCRIdcardVO(card);
		Intent data = new Intent();
		data.putExtra("ocrFlag", true);
		data.putExtra("imgPath", file.getAbsolutePath());
		// The VO is serialised with Gson so it travels as one string extra.
		data.putExtra("idJson", new Gson().toJson(vo));
		setResult(RESULT_OK, data);
		finish();
	}

	/** The caller shows "识别失败" for a result without ocrFlag. */
	private void returnFailure() {
		setResult(RESULT_OK, new Intent().putExtra("ocrFlag", false));
		finish();
	}
}
