package com.jalnerix.saleapp.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scan frame: darkens what lies outside it; an edge turns green while the recogniser finds the card's edge there.
 */
public class ViewfinderView extends View {

	/** Edge bits of setLineRect: which card edges the recogniser found. */
	private static final int TOP = 1, BOTTOM = 2, LEFT = 4, RIGHT = 8;
	/** A vehicle licence is about 1.46 times as wide as high. */
	private static final float CARD_RATIO = 1.46f;

	private final Paint maskPaint = new Paint();
	private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect finder = new Rect();
	private int lineRect;

	public ViewfinderView(Context context) {
		this(context, null);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(0x99000000);
		edgePaint.setStyle(Paint.Style.STROKE);
		edgePaint.setStrokeWidth(6);
	}

	/**
	 * Places the frame for a preview of the given size: 80% of its width, card-shaped, centred.
	 */
	public void initFinder(int width, int height, Handler handler) {
		int w = width * 8 / 10;
		int h = (int) (w / CARD_RATIO);
		if (h > height * 8 / 10) {
			h = height * 8 / 10;
			w = (int) (h * CARD_RATIO);
		}
		int left = (width - w) / 2;
		int top = (height - h) / 2;
		finder = new Rect(left, top, left + w, top + h);
		invalidate();
	}

	public Rect getFinder() {
		return finder;
	}

	public void setLineRect(int lineRect) {
		this.lineRect = lineRect;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		canvas.drawRect(0, 0, width, finder.top, maskPaint);
		canvas.drawRect(0, finder.bottom, width, height, maskPaint);
		canvas.drawRect(0, finder.top, finder.left, finder.bottom, maskPaint);
		canvas.drawRect(finder.right, finder.top, width, finder.bottom, maskPaint);
		drawEdge(canvas, TOP, finder.left, finder.top, finder.right, finder.top);
		drawEdge(canvas, BOTTOM, finder.left, finder.bottom, finder.right, finder.bottom);
		drawEdge(canvas, LEFT, finder.left, finder.top, finder.left, finder.bottom);
		drawEdge(canvas, RIGHT, finder.right, finder.top, finder.right, finder.bottom);
	}

	private void drawEdge(Canvas canvas, int bit, int x1, int y1, int x2, int y2) {
		edgePaint.setColor((lineRect & bit) != 0 ? Color.GREEN : Color.WHITE);
		canvas.drawLine(x1, y1, x2, y2, edgePaint);
	}
}
