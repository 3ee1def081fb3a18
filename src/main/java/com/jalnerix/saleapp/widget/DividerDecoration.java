/*
 * Draws separators between RecyclerView items, using either the theme's list divider drawable or a
 * solid rectangle in a chosen colour and thickness. getItemOffsets reserves room below each item,
 * and onDraw picks one of two loops over the attached children by the orientation fixed in the
 * constructor.
 */
package com.jalnerix.saleapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.utils.SizeUtils;

/**
 * 列表之间的分隔线
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider,
    };

    private Drawable divider;

    private Paint paint;

    private int orientation;

    /**
     * Thickness in pixels for both the reserved space and the drawn strip; 1 dp by default, e.g. 3
     * px at 3x density.
     */
    private int dividerSize = SizeUtils.dp2px(1);

    public DividerDecoration(final Context context, final int orientation) {
        if (orientation != LinearLayout.VERTICAL && orientation != LinearLayout.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        // Null when the theme defines no list divider; both draw loops check this.
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    /**
     * The theme drawable is still loaded by the other constructor, so when it exists both it and
     * this paint fill the same rectangle, the paint on top.
     */
    public DividerDecoration(Context context, int orientation, int dividerSize, int dividerColor) {
        this(context, orientation);
        this.dividerSize = dividerSize;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    // 每项下方留出分隔线的空间
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Replaces the superclass values: in either orientation each item gets dividerSize pixels
        // below it and nothing on its sides.
        outRect.set(0, 0, 0, dividerSize);
    }

    // 按方向绘制分隔线
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (orientation == LinearLayout.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // A right edge of 300 with margin 4 and size 2 gives a strip from x 304 to 306,
            // spanning the padded height.
            final int l = child.getRight() + params.rightMargin;
            final int r = l + dividerSize;
            if (divider != null) {
                divider.setBounds(l, top, r, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(l,top,r,bottom,paint);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Bottom 200, margin 8 and size 3 give a band from y 208 to 211 across the padded
            // width.
            final int t = child.getBottom() + params.bottomMargin;
            final int b = t + dividerSize;
            if (divider != null) {
                divider.setBounds(left, t, right, b);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left,t,right,b, paint);
            }
        }
    }

}
