/*
 * Provides the common base for the SDK's screens. onCreate colours the status bar on API 21 and
 * later, locks portrait orientation, and caches the SDK manager and its merchant model. Each
 * lifecycle callback logs its own name under the concrete subclass's simple name. Three dialog
 * fields (message, alert and loading) are created or reused by the show helpers and dismissed in
 * onDestroy. The dialog helpers return early once the activity is finishing.
 */
package com.zaltedex.mpos.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaltedex.mpos.sdk.PosSdkManager;
import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.modle.CustomModel;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.widget.CommonDialog;
import com.zaltedex.mpos.sdk.widget.LoadingDialog;

public class BaseActivity extends Activity
{
    /**
     * Holds at most one message dialog: showDialog dismisses the current one before creating its
     * replacement.
     */
    protected CommonDialog messageDialog;
    protected CommonDialog alertDialog;

    protected LoadingDialog progressDialog;

    /**
     * Set first thing in onCreate from the runtime class, so a subclass's logs carry the subclass
     * name rather than BaseActivity.
     */
    public String tagName;

    public CustomModel merchant;
    protected PosSdkManager sdkSession;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tagName = this.getClass().getSimpleName();
        Logger2.logDebug(tagName, "onCreate");

        // These window flags are applied before super.onCreate, so they are in place before any
        // subclass sets its content view.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.sdk_toolbar_color));//设置状态栏颜色
            findViewById(Window.ID_ANDROID_CONTENT);
        }

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The merchant model may be null here. Subclasses that need one, such as
        // BaseMPosInitedActivity, must check it themselves.
        sdkSession = PosSdkManager.getInstance();
        this.merchant = sdkSession.getCustomModel();
    }

    @Override
    protected void onDestroy() {
        Logger2.logDebug(tagName, "onDestroy");
        // Each dialog is dismissed before super.onDestroy, while the activity window it belongs to
        // still exists.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Logger2.logDebug(tagName, "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        Logger2.logDebug(tagName, "onPause");
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Logger2.logDebug(tagName, "onPostCreate");
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        Logger2.logDebug(tagName, "onPostResume");
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        Logger2.logDebug(tagName, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger2.logDebug(tagName, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Logger2.logDebug(tagName, "onResume");
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger2.logDebug(tagName, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        Logger2.logDebug(tagName, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger2.logDebug(tagName, "onStop");
        super.onStop();
    }

    public final void showToastResource(int resourceId) {
        // The application context is used, so the toast holds no reference to this activity.
        Toast.makeText(this.getApplication(), this.getString(resourceId),
                Toast.LENGTH_SHORT).show();
    }

    protected final void showToast(String message) {
        Toast.makeText(this.getApplication(), message, Toast.LENGTH_SHORT).show();
    }

    protected final void showDialog(String message) {
        showDialog(message, null);
    }

    /**
     * A null listener is passed straight to CommonDialog.createAlertDialog. Nothing is shown if
     * the activity is already finishing.
     */
    public final void showDialog(String message,
            DialogInterface.OnClickListener buttonListener) {
        if (this.isFinishing()) {
            return;
        }
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        messageDialog = CommonDialog.createAlertDialog(this, message, buttonListener);
        messageDialog.show();
    }

    public final void showProgress(String message) {
        showProgressDialog(message);
    }

    public final void dismissProgress() {
        // The dismiss is skipped once the activity is finishing, because onDestroy dismisses the
        // loading dialog anyway.
        if (this.isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final void showDefaultProgress() {
        showProgressDialog(null);
    }

    /**
     * The soft keyboard is hidden before the finishing check, so it closes even when no dialog is
     * shown. One LoadingDialog is created lazily and reused. A null message skips setMessage, so
     * the dialog keeps whatever text it already had.
     */
    private void showProgressDialog(String message) {
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        if (this.isFinishing()) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }

        progressDialog.show();
        if (message != null) {
            progressDialog.setMessage(message);
        }
    }


}
