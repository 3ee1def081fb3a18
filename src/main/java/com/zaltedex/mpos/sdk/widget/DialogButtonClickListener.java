/*
 * Handles clicks on both dialog buttons. A button without a Message tag just dismisses the dialog;
 * otherwise a copy of the tagged Message is sent, leaving the original unsent for later clicks,
 * and then a what=1 message asks the dialog's handler to dismiss it after that copy runs.
 */
package com.zaltedex.mpos.sdk.widget;

import android.os.Message;
import android.view.View;

/**
 * 对话框按钮点击监听器
 */
final class DialogButtonClickListener implements View.OnClickListener {

    final CommonDialog dialog;

    DialogButtonClickListener(final CommonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // 获取设置的自定义消息
        final Message message = (Message) v.getTag();
        if (message == null) {// 没有自定义消息的情况下取消对话框
            dialog.dismiss();
        } else {
            final Message msg = Message.obtain(message);
            if (msg != null) {
                msg.sendToTarget();
            }
            // 1: 关闭对话框
            dialog.handler.obtainMessage(
                    1,
                    dialog.dialogRef).sendToTarget();
        }
    }
}
