/*
 * Stand-in for the ym video OCR kit's camera manager (com.ym.cc.vehicle.controler.CameraManager; not served). It
 * drives the device camera (android.hardware.Camera) and posts each requested preview frame as message 200.
 */
package com.ym.cc.vehicle.controler;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraManager {
    private static final int MAX_PREVIEW_WIDTH = 1280;

    private final Handler handler;
    private Camera camera;
    private SurfaceHolder holder;
    private int previewWidth;
    private int previewHeight;

    private final Camera.AutoFocusCallback focusDone = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };

    private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            handler.sendMessage(handler.obtainMessage(200, data));
        }
    };

    public CameraManager(Context context, Handler handler) {
        this.handler = handler;
    }

    public void openCamera() {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no camera");
            }
        }
    }

    public boolean cameraOpened() {
        return camera != null;
    }

    public void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void setCameraFlashModel(String mode) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** Picks the largest supported preview size up to 1280 wide. */
    public void setPreviewSize() {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= MAX_PREVIEW_WIDTH && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size == null ? 0 : size.width;
        previewHeight = size == null ? 0 : size.height;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        this.holder = holder;
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void initDisplay() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void autoFoucs() {
        if (camera == null) return;
        try {
            camera.autoFocus(focusDone);
        } catch (RuntimeException e) {
            // the camera refuses to focus while it is not previewing
        }
    }

    /** Asks for the next preview frame (posted as 200) and refocuses. */
    public void autoFocusAndPreviewCallback() {
        if (camera == null) return;
        camera.setOneShotPreviewCallback(frameCallback);
        autoFoucs();
    }

    public boolean openFlashlight() {
        return switchFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean closeFlashlight() {
        return switchFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    private boolean switchFlash(String mode) {
        if (camera == null) return false;
        setCameraFlashModel(mode);
        return mode.equals(camera.getParameters().getFlashMode());
    }

    /** The finder rectangle, given in the preview surface's pixels, in the preview frame's pixels. */
    public Rect getViewfinder(Rect finder) {
        Rect frame = holder == null ? null : holder.getSurfaceFrame();
        if (frame == null || frame.width() == 0 || frame.height() == 0) {
            return new Rect(finder);
        }
        float sx = previewWidth / (float) frame.width();
        float sy = previewHeight / (float) frame.height();
        return new Rect((int) (finder.left * sx), (int) (finder.top * sy), (int) (finder.right * sx),
                (int) (finder.bottom * sy));
    }
}
