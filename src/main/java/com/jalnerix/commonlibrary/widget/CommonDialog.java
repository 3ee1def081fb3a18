/*
 * A titled dialog with a swappable content area and up to two buttons, all built from one layout
 * inflated in the constructor. Callers fill it through setTitle, setMessage or setContent and the
 * two button setters. Each button setter also updates the divider between the buttons and the bar
 * above them, so the dividers follow which buttons are visible. A button click runs the caller's
 * listener, or a default one that dismisses, and then closes the dialog.
 */
package com.jalnerix.commonlibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lib.common.res.Dimen;
import lib.common.res.Id;
import lib.common.res.Layout;
import lib.common.res.Style;

/**
 * <pre>
 *     desc   : 通用样式弹框
 * </pre>
 */
public class CommonDialog extends Dialog {

    private TextView titleView;

    private Button negativeButton;

    private Button positiveButton;

    private View dividerBtn;

    private View dividerBar;

    private FrameLayout container;
    /**
     * Fallback used when a button is given no listener; it only dismisses the dialog.
     */
    protected DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    /**
     * Default inner padding in pixels used by setContent, read once from a dimension resource in
     * initView.
     */
    private int contentPadding;

    public CommonDialog(Context context) {
        this(context, Style.dialog_common);
    }

    /**
     * Runs from the two-argument constructor and must finish before any setter is called, since
     * the setters use the view fields assigned here.
     */
    private void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getDimension returns pixels as a float and the cast drops the fraction, so 16.5 becomes
        // 16.
        contentPadding = (int) getContext().getResources().getDimension(Dimen.global_dialog_padding);
        View view = LayoutInflater.from(context).inflate(Layout.dialog_common, null);

        titleView = (TextView) view.findViewById(Id.dialog_title);
        negativeButton = (Button) view.findViewById(Id.dialog_bt_negative);
        positiveButton = (Button) view.findViewById(Id.dialog_bt_positive);
        view.findViewById(Id.dialog_divider_title);
        dividerBar = view.findViewById(Id.dialog_divider_bar);
        dividerBtn = view.findViewById(Id.dialog_divider_btn);
        container = (FrameLayout) view.findViewById(Id.dialog_container);
        // The whole inflated frame becomes the window content, and caller content later goes into
        // its container.
        super.setContentView(view);
    }

    /**
     * 设置确认按钮
     */
    public void setPositiveButton(String text, final OnClickListener listener) {

        // Non-empty text shows and wires the button; null or empty text takes the else branch,
        // which sets both buttons to GONE.
        if (!TextUtils.isEmpty(text)) {
            positiveButton.setText(text);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Both buttons report which as 0, so a shared listener cannot tell them
                        // apart by that argument.
                        listener.onClick(CommonDialog.this, 0);
                    } else {
                        dismissListener.onClick(CommonDialog.this, 0);
                    }
                    // Runs after the listener returns, so the dialog closes on every click.
                    dismiss();
                }
            });
            positiveButton.setVisibility(View.VISIBLE);
            // The separator between the buttons is shown only when the other button is already
            // visible, and this setter never hides it.
            if (negativeButton.getVisibility() == View.VISIBLE) {
                dividerBtn.setVisibility(View.VISIBLE);
            }
        } else {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        }
        // The bar over the button row shows while at least one button is visible; when both are
        // hidden, the bar is hidden too.
        if (positiveButton.getVisibility() == View.VISIBLE || negativeButton.getVisibility() == View.VISIBLE) {
            dividerBar.setVisibility(View.VISIBLE);
        } else {
            dividerBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consuming the search key keeps it from reaching the default key handling while the
        // dialog is showing.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title hides the title view instead of leaving a blank line.
        if (title != null && title.length() > 0) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Both constructors end here, so the layout is inflated before a caller can reach any setter.
     */
    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and then applies the same visibility rules as the
        // CharSequence version.
        setTitle(getContext().getResources().getString(titleId));
    }

    public void setContentWithPadding(View view, int padding) {
        // Clearing first keeps a single content view, so each setContent or setMessage call
        // replaces the previous content.
        container.removeAllViews();
        container.setPadding(padding, padding, padding, padding);
        // The view fills the container on both axes, inside the padding set above.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(view, params);
    }

    public void setContent(View view) {
        setContentWithPadding(view, contentPadding);
    }

    public void setMessage(String message) {
        // Wrapping the text in a ScrollView lets a message taller than the container be scrolled.
        ScrollView scroll = new ScrollView(getContext());
        scroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Styled through the four-argument TextView constructor; the gray set below overrides any
        // text color that style gives.
        TextView view = new TextView(getContext(), null, 0, Style.dialog_message);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        view.setText(message);
        view.setTextColor(Color.GRAY);
        scroll.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContent(scroll);
    }

    /**
     * 设置取消按钮
     */
    public void setNegativeButton(String text, final OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            negativeButton.setText(text);
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(CommonDialog.this, 0);
                    } else {
                        dismissListener.onClick(CommonDialog.this, 0);
                    }
                    dismiss();
                }
            });
            negativeButton.setVisibility(View.VISIBLE);
            // Mirrors the positive setter: the separator appears only when the positive button is
            // already visible.
            if (positiveButton.getVisibility() == View.VISIBLE) {
                dividerBtn.setVisibility(View.VISIBLE);
            }
        } else {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        }
        if (positiveButton.getVisibility() == View.VISIBLE || negativeButton.getVisibility() == View.VISIBLE) {
            dividerBar.setVisibility(View.VISIBLE);
        } else {
            dividerBar.setVisibility(View.GONE);
        }
    }

}
