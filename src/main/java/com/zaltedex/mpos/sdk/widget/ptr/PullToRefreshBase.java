package com.zaltedex.mpos.sdk.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新/上拉加载容器. Holds one refreshable view. A drag that starts with the view scrolled to
 * its top and moves down far enough is a pull from the start; one that starts at its end and moves
 * up is a pull from the end. The mode says which of the two start a refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private boolean refreshing;
    private boolean atStart;
    private boolean atEnd;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Shows (or hides) that a refresh is running. */
    protected abstract void onRefreshingChanged(boolean refreshing);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    /** Shows the refreshing state without calling the listener: the caller loads by itself. */
    public final void setRefreshing() {
        refreshing = true;
        onRefreshingChanged(true);
    }

    public final void onRefreshComplete() {
        refreshing = false;
        onRefreshingChanged(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                atStart = !refreshableView.canScrollVertically(-1);
                atEnd = !refreshableView.canScrollVertically(1);
                break;
            case MotionEvent.ACTION_UP:
                float distance = event.getY() - downY;
                float threshold = getHeight() / 6f;
                if (!refreshing && refreshListener != null && Math.abs(distance) > threshold) {
                    if (distance > 0 && atStart && mode.permitsPullFromStart()) {
                        setRefreshing();
                        refreshListener.onPullDownToRefresh();
                    } else if (distance < 0 && atEnd && mode.permitsPullFromEnd()) {
                        setRefreshing();
                        refreshListener.onPullUpToRefresh();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
