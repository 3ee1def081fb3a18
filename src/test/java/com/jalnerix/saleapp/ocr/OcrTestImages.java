/*
 * Builds inputs for the OCR screens. jpegWithText takes a small grey JPEG and splices a COM
 * segment holding the UTF-8 text right after the start marker, leaving the rest of the image byte
 * for byte. holder returns a SurfaceHolder backed by a real Surface and reports a fixed frame
 * size. Every other holder method does nothing.
 */
package com.jalnerix.saleapp.ocr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Pictures for the OCR screens: a JPEG that carries the recognised fields as its comment, as the OCR stand-ins read
 * them, and a preview surface holder with a surface (Robolectric's own has none).
 */
public final class OcrTestImages {

    /**
     * Static helpers only, so there are no instances.
     */
    private OcrTestImages() {
    }

    public static byte[] jpegWithText(String text) {
        // The pixels are a plain 320x200 light grey image. Only the comment carries content.
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        byte[] image = jpeg.toByteArray();
        byte[] comment = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two bytes of the encoded JPEG are its start-of-image marker, and the COM
        // segment has to follow it directly.
        out.write(image, 0, 2); // SOI
        out.write(0xFF);
        out.write(0xFE); // COM
        // The segment length is two big-endian bytes that include themselves. For example, a
        // 9-byte text gives 11, written as 0x00 0x0B. Texts above 65533 bytes do not fit in the
        // field.
        out.write((comment.length + 2) >> 8);
        out.write((comment.length + 2) & 0xFF);
        out.write(comment, 0, comment.length);
        // The rest of the original JPEG follows unchanged, from its first segment after the start
        // marker.
        out.write(image, 2, image.length - 2);
        return out.toByteArray();
    }

    /** A holder whose surface exists, of the given size. */
    public static SurfaceHolder holder(final int width, final int height) {
        // One Surface over a fresh SurfaceTexture is created per holder, and getSurface returns
        // the same instance every time.
        final Surface surface = new Surface(new SurfaceTexture(0));
        return new SurfaceHolder() {
            // Callbacks, formats and sizes are ignored. lockCanvas returns null, so nothing can
            // draw through this holder.
            @Override public void addCallback(Callback callback) { }
            @Override public void removeCallback(Callback callback) { }
            @Override public boolean isCreating() { return false; }
            @Override public void setType(int type) { }
            @Override public void setFixedSize(int w, int h) { }
            @Override public void setSizeFromLayout() { }
            @Override public void setFormat(int format) { }
            @Override public void setKeepScreenOn(boolean screenOn) { }
            @Override public android.graphics.Canvas lockCanvas() { return null; }
            @Override public android.graphics.Canvas lockCanvas(Rect dirty) { return null; }
            @Override public void unlockCanvasAndPost(android.graphics.Canvas canvas) { }
            // The frame reports the size that was asked for, anchored at 0, 0.
            @Override public Rect getSurfaceFrame() { return new Rect(0, 0, width, height); }
            @Override public Surface getSurface() { return surface; }
        };
    }
}
