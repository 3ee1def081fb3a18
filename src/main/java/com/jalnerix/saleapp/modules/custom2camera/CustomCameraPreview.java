/*
 * A TextureView that ignores the offered height and sizes itself to a 3:4 portrait box taken from
 * the measured width. The constructors only pass through to TextureView.
 */
package com.jalnerix.saleapp.modules.custom2camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class CustomCameraPreview extends TextureView {

    public CustomCameraPreview(Context context) {
        super(context);
    }

    public CustomCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCameraPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        /**
         * android系统相机预览以4:3为主方向，当预览方向竖向时，width=3/4height
         * 高度=宽度/3*4
         */
        int height = width / 3 * 4;
        // The height is truncated: a width of 1000 gives 1000/3 = 333, times 4 = 1332, not 1333.
        // The height spec is never read.
        setMeasuredDimension(width, height);

    }
}
