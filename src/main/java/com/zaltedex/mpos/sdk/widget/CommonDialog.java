/*
 * Builds and shows a modal dialog with an optional title and icon, a message or a custom content
 * view, and up to two buttons. DialogBuilder fills a DialogParams object, and create() hands that
 * same object to the dialog, turning each button listener into a Message aimed at a main-looper
 * DialogHandler. onCreate later reads the params to lay out the views and tags each visible button
 * with its Message. A click goes through DialogButtonClickListener, which sends that Message and
 * then a what=1 message that makes the handler dismiss the dialog.
 */
package com.zaltedex.mpos.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.lang.ref.WeakReference;

/**
 * 对话框
 */
public final class CommonDialog extends Dialog implements DialogInterface {

    /**
     * View references are null until onCreate looks them up from the sdk_widget_dialog layout.
     */
    private TextView titleView;
    private TextView messageView;
    private View dividerView;
    private FrameLayout contentContainer;
    private View buttonGroup;
    private Button leftButton;
    private Button rightButton;
    private View splitView;

    private int defaultResult = -1;

    /**
     * On API 11 and later the positive button is the right one and the negative the left; below
     * that the sides swap.
     */
    private boolean isHoneycomb = Build.VERSION.SDK_INT >= 11;

    /**
     * Shared with the builder that made this dialog, so the changes setButton makes are the ones
     * onCreate reads.
     */
    private DialogParams params;
    /**
     * Points to this dialog; it is sent as the object of the what=1 dismiss message so the handler
     * can close it.
     */
    DialogInterface dialogRef;
    /**
     * Runs button callbacks and the dismiss request on the main thread, in the order they were
     * queued.
     */
    Handler handler;

    /**
     * 对话框核心参数
     */
    private static final class DialogParams {
        /**
         * Context.
         */
        Context context;

        /**
         * Is the dialog cancelable or not. Default is false.
         */
        boolean cancelable = false;

        /**
         * Callback for when the dialog schedule to be cancelled
         */
        OnCancelListener cancelListener;
        /**
         * Callback for key events when dialog is shown
         */
        OnKeyListener keyListener;

        /**
         * The title text to be set.
         */
        CharSequence title;

        /**
         * Dialog icon
         */
        Drawable icon;
        /**
         * The message text to be set.
         */
        CharSequence message;
        /**
         * The message view to be displayed
         */
        View view;
        /**
         * The message text for the positive button.
         */
        CharSequence positiveText;
        /**
         * The message text for the negative button.
         */
        CharSequence negativeText;
        /**
         * The listener for when the positive button is clicked.
         */
        OnClickListener positiveListener;
        /**
         * The listener for when the negative button is clicked.
         */
        OnClickListener negativeListener;

        /**
         * The message to be passed when hits positive button.
         */
        Message positiveMessage;
        /**
         * The message to be passed when hits negative button.
         */
        Message negativeMessage;

        public int gravity = -1;

        boolean dismissOnTouch = false;
    }

    /**
     * Only DialogBuilder.create() can supply params, since DialogParams is private; the dialog
     * keeps that object itself and builds a handler that holds the dialog weakly.
     */
    public CommonDialog(DialogParams dialogParams) {
        super(dialogParams.context, R.style.sdk_dialog);

        params = dialogParams;
        dialogRef = this;
        handler = new DialogHandler(dialogRef);
    }

    /**
     * One listener instance serves both buttons; it tells them apart by each button's Message tag.
     */
    private View.OnClickListener buttonClickListener = new DialogButtonClickListener(this);

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_widget_dialog);
        leftButton = (Button) findViewById(R.id.sdk_left_button);
        rightButton = (Button) findViewById(R.id.sdk_right_button);
        splitView = (View) findViewById(R.id.sdk_dialog_split_v);
        titleView = (TextView) findViewById(R.id.sdk_dialog_title);
        messageView = (TextView) findViewById(R.id.sdk_dialog_message);
        dividerView = findViewById(R.id.sdk_dialog_divider);
        contentContainer = (FrameLayout) findViewById(R.id.sdk_dialog_content_view);
        buttonGroup = findViewById(R.id.dialog_button_group);

        // prepare view
        if (TextUtils.isEmpty(params.title)) {
            titleView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            Drawable icon = params.icon;
            if (icon != null) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
            titleView.setText(params.title);
        }
        // A custom view wins over the message text: with both set, only the view is shown.
        final boolean isToggleMessage = !TextUtils.isEmpty(params.message) && params.view == null;
        if (isToggleMessage) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(params.message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (params.view != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(params.view);
        }

        // Prepare button
        int count = 0;

        View.OnClickListener listener = buttonClickListener;
        Button positiveButton = isHoneycomb ? rightButton : leftButton;
        Button negativeButton = isHoneycomb ? leftButton : rightButton;

        // Prepare positive button
        if (TextUtils.isEmpty(params.positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(params.positiveText);
            positiveButton.setOnClickListener(listener);
            // The tag carries the Message built in setButton; a null tag makes a click only
            // dismiss the dialog.
            positiveButton.setTag(params.positiveMessage);
            count++;
        }

        // Prepare negative button
        if (TextUtils.isEmpty(params.negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(params.negativeText);
            negativeButton.setOnClickListener(listener);
            negativeButton.setTag(params.negativeMessage);
            count++;
        }

        // prepare divider
        splitView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        buttonGroup.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置对话框的单个按钮
     */
    public final void setButton(int whichButton, CharSequence text, OnClickListener listener, Message msg) {
        // With a listener, any given msg is replaced by a handler Message whose what is the button
        // id and whose obj is the listener; without one, msg is kept as is and may be null. Only
        // BUTTON_POSITIVE and BUTTON_NEGATIVE are accepted, and anything else, such as
        // BUTTON_NEUTRAL, throws IllegalArgumentException. Calls must come before onCreate, which
        // reads these params when the dialog is first built.
        if (listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                params.positiveText = text;
                params.positiveMessage = msg;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                params.negativeText = text;
                params.negativeMessage = msg;
                break;

            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Alert with a fixed title and a single positive button, so onCreate hides the split line and
     * shows the button bar.
     */
    public static CommonDialog createAlertDialog(Context context,
                                                 String message, OnClickListener onOkListener) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle("系统提示");
        builder.setMessage(message);
        builder.setPositiveButton("确认", new ConfirmClickListener(onOkListener));

        builder.setOnKeyListener(new BackKeyListener());
        return builder.create();
    }

    public static CommonDialog createConfirmDialog(Context context,
                                                   String title, String message, String confirmString,
                                                   OnClickListener onConfirmListener, String cancelString,
                                                   OnClickListener onCancelListener) {
        DialogBuilder builder = new DialogBuilder(context);
        // Blank title and button texts are replaced with fixed defaults; with text on both
        // buttons, onCreate shows both and the split line between them.
        if (StringUtil2.isBlank(title)) {
            title = "系统提示";
        }
        builder.setTitle(title);
        builder.setMessage(message);

        if (StringUtil2.isBlank(confirmString)) {
            confirmString = "确认";
        }

        builder.setPositiveButton(confirmString, new PositiveClickListener(onConfirmListener));

        if (StringUtil2.isBlank(cancelString)) {
            cancelString = "取消";
        }
        builder.setNegativeButton(cancelString, new NegativeClickListener(onCancelListener));

        builder.setOnKeyListener(new DismissKeyListener());
        return builder.create();
    }

    /**
     * 对话框的处理者
     */
    private static final class DialogHandler extends Handler {

        /**
         * Held weakly so a queued message does not keep the dialog alive; get() can return null
         * once the dialog is collected, and the listener then receives null.
         */
        private WeakReference<DialogInterface> dialogRef;

        public DialogHandler(DialogInterface dialog) {
            // Bound to the main looper, so callbacks and dismissal run on the UI thread whichever
            // thread sends the message.
            super(Looper.getMainLooper());
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {

                // The standard button ids are negative (-1, -2, -3), so they cannot collide with
                // the dismiss code 1 below.
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;
                // Sent by DialogButtonClickListener after the button's own Message, so the
                // listener runs before the dialog closes.
                case 1:
                    // 关闭对话框
                    ((DialogInterface) msg.obj).dismiss();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * 对话框构造器
     */
    public static final class DialogBuilder {

        /**
         * Handed as-is to each dialog that create() makes, so dialogs from one builder share it.
         */
        private final DialogParams params;

        public DialogBuilder(final Context context) {
            params = new DialogParams();
            params.context = context;
        }

        public final DialogBuilder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public final DialogBuilder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public final DialogBuilder setPositiveButton(CharSequence text,
                                                     OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public final DialogBuilder setNegativeButton(CharSequence text,
                                                     OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        public final void setOnKeyListener(OnKeyListener listener) {
            params.keyListener = listener;
        }

        /**
         * Makes the dialog, then turns each non-null button text and its listener into a handler
         * Message through setButton; a null listener leaves that button's Message null, so
         * clicking it only dismisses. Touching outside never cancels, and cancelable defaults to
         * false.
         */
        public final CommonDialog create() {
            CommonDialog commonDialog = new CommonDialog(params);

            if (params.positiveText != null) {
                commonDialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText,
                        params.positiveListener, null);
            }
            if (params.negativeText != null) {
                commonDialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText,
                        params.negativeListener, null);
            }
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.setCancelable(params.cancelable);
            commonDialog.setOnCancelListener(params.cancelListener);
            if (params.keyListener != null) {
                commonDialog.setOnKeyListener(params.keyListener);
            }
            return commonDialog;
        }

    }

}
