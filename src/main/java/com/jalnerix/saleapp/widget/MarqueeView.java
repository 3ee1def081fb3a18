/*
 * Shows text lines one at a time, sliding each new line up from below while the old one leaves at
 * the top. showNotices rebuilds the children as single-line TextViews and starts flipping only
 * when there are at least two. The shared textColor field lets setTextColor reach both current
 * lines and lines added later. Clicks are forwarded with the line's index to whichever listener is
 * set when the click happens.
 */
package com.jalnerix.saleapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Headlines that scroll up one after another, one line each.
 */
public class MarqueeView extends ViewFlipper {
    /**
     * Milliseconds between flips, handed to setFlipInterval.
     */
    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    private int textColor = 0xFF333333;
    private OnItemClickListener itemClickListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        // Offsets are fractions of the view's own height: the incoming line moves from 1 (one
        // height below) to 0, and the outgoing one from 0 to -1 (one height above).
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    public void showNotices(List<String> notices) {
        // Stopping and clearing first means a second call replaces the lines instead of appending
        // to them.
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < notices.size(); i++) {
            final int position = i;
            final TextView textView = new TextView(getContext());
            textView.setText(notices.get(i));
            textView.setTextColor(textColor);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, textView);
                    }
                }
            });
            addView(textView);
        }
        // A single line never flips, so it stays in place; an empty list leaves no child to show.
        if (notices.size() > 1) {
            startFlipping();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }
}
