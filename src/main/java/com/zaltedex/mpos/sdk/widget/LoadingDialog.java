package com.zaltedex.mpos.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zaltedex.mpos.sdk.R;

/**
 * 加载对话框: a spinner with one line of text. The content is set in the constructor, so
 * setMessage works before the dialog is first shown.
 */
public final class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.sdk_dialog);
        setContentView(R.layout.sdk_com_loading);
        messageView = (TextView) findViewById(R.id.msg);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
