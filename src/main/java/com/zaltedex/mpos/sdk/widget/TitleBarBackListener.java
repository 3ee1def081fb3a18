/*
 * Back button handler that finishes the title bar's context, which must be an Activity or the cast
 * throws.
 */
package com.zaltedex.mpos.sdk.widget;

import android.app.Activity;
import android.view.View;

/**
 * 返回监听器
 */
final class TitleBarBackListener implements View.OnClickListener {

    final CommonTitleBar titleBar;

    TitleBarBackListener(final CommonTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public final void onClick(View v) {
        ((Activity) titleBar.context).finish();
    }
}
