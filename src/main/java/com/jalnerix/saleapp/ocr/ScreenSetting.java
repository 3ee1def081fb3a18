/*
 * Draws a viewfinder frame over the image: eight white lines of 120 px form corner brackets at a
 * rectangle inset 10% from each edge. The rectangle is recomputed from the view's current size on
 * every invalidate() and when the window gains focus, because at construction the view has not
 * been laid out and its size is 0.
 */
package com.jalnerix.saleapp.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 拍照取景效果外框
 */
public class ScreenSetting extends ImageView {

	private Context mContext = null;
	private Paint mPaint = null;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mLeft = 0;
	private int mTop = 0;
	private int mRight = 0;
	private int mBottom = 0;

	public ScreenSetting(Context context) {
		super(context);
		mContext = context;
		initPoint();
	}

	public ScreenSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initPoint();
	}

	/**
	 * 计算页面高度和宽度大小
	 */
	private void getScreenSize() {
		// The longer side always becomes mScreenWidth, so the frame is laid out for landscape;
		// example: a view 1080 wide and 1920 high gives width 1920 and height 1080.
		mScreenHeight = getHeight();
		mScreenWidth = getWidth();

		if (mScreenHeight > mScreenWidth) {
			mScreenHeight = mScreenWidth;
			mScreenWidth = getHeight();
		}
	}

	/**
	 * 初始化设置边框相关信息
	 */
	private void initPoint() {
		getScreenSize();
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mContext.getResources().getColor(
				android.R.color.white));
		mPaint.setStrokeWidth(4);

		// Integer percent insets; with 1920x1080 this gives left 192, right 1728, top 108 and
		// bottom 972.
		mLeft = mScreenWidth * 10 / 100;
		mRight = mScreenWidth * 90 / 100;
		mTop = mScreenHeight * 10 / 100;
		mBottom = mScreenHeight * 90 / 100;
	}

	@Override
	public void invalidate() {
		initPoint();
		super.invalidate();
	}

	/**
	 * 显示拍照边框
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each corner is two lines pointing inward from the corner point.
		canvas.drawLine(mLeft, mTop, mLeft + 120, mTop, mPaint);// horizontal
		canvas.drawLine(mLeft, mTop, mLeft, mTop + 120, mPaint);// vertical
		canvas.drawLine(mLeft, mBottom, mLeft + 120, mBottom, mPaint);// horizontal
		canvas.drawLine(mLeft, mBottom, mLeft, mBottom - 120, mPaint);// vertical
		canvas.drawLine(mRight, mTop, mRight - 120, mTop, mPaint);// horizontal
		canvas.drawLine(mRight, mTop, mRight, mTop + 120, mPaint);// vertical
		canvas.drawLine(mRight, mBottom, mRight - 120, mBottom, mPaint);// horizontal
		canvas.drawLine(mRight, mBottom, mRight, mBottom - 120, mPaint);// vertical
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// By the time focus arrives the view has been laid out, so the recomputed frame uses real
		// dimensions.
		if (hasFocus) {
			invalidate();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
