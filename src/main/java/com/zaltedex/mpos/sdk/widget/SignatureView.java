/*
 * Lets a user draw a signature with one finger. Touch events build the current stroke as a Path,
 * which is drawn over an offscreen ARGB_4444 bitmap. When the finger lifts, the stroke is painted
 * into the bitmap, the path is reset and the listener is called. hasSignature counts marked
 * pixels, clear erases the bitmap and getBitmap returns it. The bitmap is created on the first
 * onDraw, so these methods and a finger lift need one draw to have happened.
 */
package com.zaltedex.mpos.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签名板
 */
public class SignatureView extends View {
    /** 画笔 */
    private Paint strokePaint;
    /** 画布*/
    private Bitmap bitmap;
    /** 图片画笔 */
    private Paint bitmapPaint;
    /** 路径 */
    private Path path;
    /** 手写控件画布*/
    private Canvas bitmapCanvas;
    /** X坐标 */
    private float lastX;
    /**  Y坐标 */
    private float lastY;

    private OnSignTouchUpListener listener;
    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public SignatureView(Context context) {
        super(context);
        initPaint();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Strokes are black, one pixel wide and antialiased, with round joins and caps.
        strokePaint.setStrokeWidth(1);
    }



    public boolean hasSignature(){
        // Copies every pixel into one int array, so a 300 by 200 view allocates 60000 ints per
        // call.
        int[] mapArray = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(mapArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int num = 0;
        for (int i = 0; i < mapArray.length; i++) {
            // Erased pixels are 0, fully transparent, so any drawn or antialiased pixel counts.
            if (mapArray[i] != 0) {
                num++;

                // Returns at the 51st marked pixel; 50 or fewer count as no signature.
                if(num > 50) {
                    return true;
                }
            }
        }
        // Reached only when the loop found at most 50 marked pixels, so this branch gives false.
        if(num > 50) {
            return true;
        } else {
            return false;
        }
    }

    public void clear() {
        // Erases the committed strokes only; a stroke still in progress stays in path until the
        // finger lifts.
        bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    public Bitmap getBitmap() {
        // Returns the live bitmap, so later strokes or clear change what the caller holds.
        return this.bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Created once at the measured size, and a later size change keeps the first bitmap.
        if(bitmap == null){
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            // 设置画布的颜色为透明
            bitmap.eraseColor(Color.TRANSPARENT);
            bitmapCanvas = new Canvas(bitmap);
        }
        canvas.drawColor(Color.TRANSPARENT);
        // 绘制画布内容
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // 绘制路径
        canvas.drawPath(path, strokePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction())  {
            case MotionEvent.ACTION_DOWN:
                // 这里需要移动到(x,y)
                path.reset();
                // Each touch-down starts a fresh path; earlier strokes already live in the bitmap.
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move shorter than 4 pixels on both axes is ignored and the last point stays.
                // From last (10,10), a move to (13,16) has dy 6, so it adds a curve with control
                // (10,10) ending at the midpoint (11.5,13). The point (13,16) then becomes the
                // last point.
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                // 两次的差距要不小于4才会移动
                if (dx >= 4 || dy >= 4) {
                    // 取得两次的中点
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the last accepted point, not at the lift position, and then
                // commits it to the bitmap.
                path.lineTo(lastX, lastY);
                bitmapCanvas.drawPath(path, strokePaint);
                path.reset();
                // Called directly, so a listener must be set before the first lift.
                this.listener.onSignTouchUp(this);
                invalidate();
                break;
        }
        // Returning true on touch-down keeps the gesture's move and up events coming to this view.
        return true;
    }

    public void setSignTouchUpListener(OnSignTouchUpListener listener) {
        this.listener = listener;
    }

    public interface OnSignTouchUpListener {
        void onSignTouchUp(View signView);
    }
}
