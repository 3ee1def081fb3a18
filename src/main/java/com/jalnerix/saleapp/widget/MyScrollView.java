/*
 * Forwards the vertical scroll changes of a ScrollView to one listener, reduced to two cases: at
 * the top, or anywhere below it.
 */
package com.jalnerix.saleapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports whether it is back at the top or scrolled down.
 */
public class MyScrollView extends ScrollView {
    private OnScrollViewListener listener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        // t is the new vertical offset, so any position below the top calls onScrollDown, whether
        // it was reached by scrolling up or down. The call repeats on every scroll step, and
        // nothing is reported while no listener is set.
        if (t <= 0) {
            listener.onScrollToTop();
        } else {
            listener.onScrollDown();
        }
    }

    public interface OnScrollViewListener {
        void onScrollToTop();

        void onScrollDown();
    }
}
