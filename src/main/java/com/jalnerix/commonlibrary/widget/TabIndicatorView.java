/*
 * A tab button made of an icon, a label, an unread-count badge on a card and a message dot,
 * inflated into itself and configured from XML attributes. setTabChecked swaps the icon and the
 * label color between the normal and checked pair. setUnReadCount shows or hides the badge
 * together with its card, and setMessage toggles the dot.
 */
package com.jalnerix.commonlibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import lib.common.res.Id;
import lib.common.res.Layout;
import lib.common.res.Styleable;

public class TabIndicatorView extends RelativeLayout {
    /**
     * 图标
     */
    private ImageView iconView;
    /**
     * 文本提示
     */
    private TextView hintView;
    /**
     * 未读数量
     */
    private TextView unreadView;
    /**
     * 消息红点
     */
    private ImageView messageView;
    /**
     * 正常图标
     */
    private Drawable normalIcon;
    /**
     * 选中图标
     */
    private Drawable checkedIcon;
    /**
     * 文本提示
     */
    private String hintText;
    /**
     * 是否选中
     */
    private boolean checked;
    /**
     * ARGB defaults, used when the selectcolor or normalcolor attributes are absent.
     */
    private int selectedTextColor = 0xFF0C7BE3;
    private int normalTextColor = 0xFF6C6C6C;
    private CardView cardView;


    public TabIndicatorView(Context context) {
        this(context, null);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Does nothing when the inflated layout has no view with the message id, since findViewById
     * then returned null.
     */
    public void setMessage(boolean haveMessage) {
        if (messageView != null) {
            if (haveMessage) {
                messageView.setVisibility(VISIBLE);
            } else {
                messageView.setVisibility(GONE);
            }
        }
    }

    public void setTabChecked(boolean checkedFlag) {
        // The flag is stored so that isChecked reflects the last call.
        checked = checkedFlag;
        if (checkedFlag) {
            iconView.setImageDrawable(checkedIcon);
            hintView.setTextColor(selectedTextColor);
        } else {
            iconView.setImageDrawable(normalIcon);
            hintView.setTextColor(normalTextColor);
        }
    }

    /**
     * Values at or below zero hide both the count and its card. Values above 99 are capped, so 150
     * shows 99+. Any other value is shown as it is, so 7 shows 7.
     */
    public void setUnReadCount(int readCount) {
        if (readCount <= 0) {
            unreadView.setVisibility(GONE);
            cardView.setVisibility(GONE);
        } else if (readCount > 99) {
            unreadView.setText("99+");
            unreadView.setVisibility(VISIBLE);
            cardView.setVisibility(VISIBLE);
        } else {
            unreadView.setText("" + readCount);
            unreadView.setVisibility(VISIBLE);
            cardView.setVisibility(VISIBLE);
        }
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so the layout is always inflated and the
     * attributes read before any setter runs.
     */
    public TabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this makes the inflated views children of this layout, so the findViewById
        // calls below can reach them.
        LayoutInflater.from(context).inflate(Layout.tab_indicator, this, true);
        iconView = (ImageView) findViewById(Id.tab_indicator_icon);
        hintView = (TextView) findViewById(Id.tab_indicator_hint);
        unreadView = (TextView) findViewById(Id.tab_indicator_unread);
        messageView = (ImageView) findViewById(Id.message);
        cardView = (CardView) findViewById(Id.tab_cardview);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.TabIndicator);
        hintText = typedArray.getString(Styleable.TabIndicator_txt);
        normalIcon = typedArray.getDrawable(Styleable.TabIndicator_normal);
        checkedIcon = typedArray.getDrawable(Styleable.TabIndicator_checked);
        // The initial checked state is false when the attribute is missing, and it picks the
        // starting icon below.
        checked = typedArray.getBoolean(Styleable.TabIndicator_isCheck, false);
        selectedTextColor = typedArray.getColor(Styleable.TabIndicator_selectcolor, selectedTextColor);
        normalTextColor = typedArray.getColor(Styleable.TabIndicator_normalcolor, normalTextColor);
        hintView.setText(hintText);
        if (checked) {
            iconView.setImageDrawable(checkedIcon);
        } else {
            iconView.setImageDrawable(normalIcon);
        }
        // Recycled only after every attribute has been read, because the TypedArray must not be
        // used once recycled.
        typedArray.recycle();
        // Starts with the badge and its card hidden.
        setUnReadCount(0);
    }

}
