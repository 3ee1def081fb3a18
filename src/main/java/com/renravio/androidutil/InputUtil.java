/*
 * Drives the soft keyboard through an EditText from an "input" layout and reports keyboard
 * opening, closing and typed text to an OnInputListener. show() posts to the UI thread and
 * attaches that layout once. initText() then finds the "textArea" field, wires its watcher and
 * Done action, loads the text and input type, registers the layout listener and requests the
 * keyboard. The layout listener compares the root view with the visible frame to see the keyboard
 * open or go away. close() hides the keyboard, unregisters the listener and empties the view
 * group.
 */
package com.renravio.androidutil;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class InputUtil {
    private static final String TAG = "InputUtil";
    private Activity mContext;
    private View mRootView;
    private ViewGroup mViewGroup;
    private EditText mEditText;
    private boolean mIsMultiLinesMode = false;
    /**
     * Limits inflating and addContentView to the first show(); close() only removes the group's
     * children, so the group itself stays attached.
     */
    private boolean mHasAddViewGroup = false;
    /**
     * Set from the first layout pass that sees the keyboard until close(), so onShowInput fires
     * once per opening.
     */
    private boolean mIsShow = false;
    private InputMethodManager mInputMethodManager;

    private OnInputListener mOnInputListener;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private TextWatcher mTextWatcher;

    public InputUtil(Activity context) {
        // A null argument falls back to UnityPlayer's current activity; if that is null too, the
        // root view, input manager and listeners stay unset.
        if (context == null)
            this.mContext = UnityPlayer.currentActivity;
        else
            this.mContext = context;

        if (mContext == null) {
            Log.e(TAG, "InputUtil: mContext is null!!");
            return;
        }
        //获得根视图
        mRootView = mContext.getWindow().getDecorView().getRootView();
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                mRootView.getWindowVisibleDisplayFrame(rect);
                // Pixels of the root hidden below the visible frame. Root height 2400 and visible
                // bottom 1500 give 900, which is above a navigation bar of 130, so the keyboard
                // counts as open. A bottom back at 2270 gives 130, which is not above it, so
                // close() runs.
                int heightDifference = mRootView.getHeight() - rect.bottom;

                if (mOnInputListener != null && heightDifference > getNavigationBarHeight() && !mIsShow) {
                    mIsShow = true;
                    mOnInputListener.onShowInput(heightDifference);
                }
                if (heightDifference <= getNavigationBarHeight() && mIsShow) {
                    close();
                }
            }
        };
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Single-line mode reports every change, including clearing to empty; multi-line
                // mode skips changes that leave the field empty.
                if (!mIsMultiLinesMode) {
                    if (mOnInputListener != null)
                        mOnInputListener.onInputText(s.toString());
                } else {
                    if (mOnInputListener != null && s.length() > 0)
                        mOnInputListener.onInputText(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * The platform's navigation_bar_height in pixels, used as the threshold between a bare
     * navigation bar and an open keyboard.
     */
    private int getNavigationBarHeight() {
        Resources resources = mContext.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Runs from the layout listener, the Done action or outside callers. The callback and keyboard
     * hide happen on the caller's thread, while the view removal is posted to the UI thread.
     * Keyboard changes go unnoticed until the next show() registers the listener again.
     */
    public void close() {
        Log.i(TAG, "close");
        mIsShow = false;
        if (mOnInputListener != null)
            mOnInputListener.onCloseInput();
        if (mRootView != null) {
            mInputMethodManager.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the group; mEditText is kept, and initText() adds it back to the empty
                // group on the next show.
                if (mViewGroup.getChildCount() > 0)
                    mViewGroup.removeAllViews();
            }
        });
    }

    /**
     * Expects show() to have already added the inflated layout, because "textArea" is looked up
     * through the activity's views. mode false limits input to one line. numberOnly switches
     * between number and text input types.
     */
    void initText(final String text, final boolean mode, final boolean numberOnly) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lookup and wiring happen only on the first call, so the watcher and Done handler
                // are never attached twice.
                if (mEditText == null) {
                    Resources resources = mContext.getResources();
                    String packageName = mContext.getPackageName();
                    int editId = resources.getIdentifier("textArea", "id", packageName);
                    mEditText = (EditText) mContext.findViewById(editId);
                    mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE)
                                close();
                            return false;
                        }
                    });
                    mEditText.addTextChangedListener(mTextWatcher);
                    mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                if (mViewGroup.getChildCount() == 0)
                    mViewGroup.addView(mEditText);
                // setText fires the watcher, so the listener also receives the initial text (in
                // multi-line mode only when it is non-empty).
                mEditText.setText(text);
                if (!mode)
                    mEditText.setMaxLines(1);
                if (numberOnly) mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                else mEditText.setInputType(InputType.TYPE_CLASS_TEXT | (mode ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
                // Registered on every show and removed in close(). Any earlier registration is
                // removed first, so there is only ever one registration.
                if (mRootView != null) {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
                    mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
                }
                mEditText.requestFocus();
                mInputMethodManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                // Puts the cursor after the last character; text must not be null since its length
                // is read.
                mEditText.setSelection(text.length());
            }
        });
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        mOnInputListener = onInputListener;
    }

    /**
     * Applies only when the field exists and the range fits the text: for "abc", (1, 3) selects
     * "bc", while (2, 4) is ignored because 4 exceeds length 3.
     */
    public void setSelection(int start, int stop) {
        Log.i(TAG, "setSelection: start=" + start + " stop=" + stop);
        if (null != mEditText &&
                start <= stop &&
                stop <= mEditText.getText().toString().length())
            mEditText.setSelection(start, stop);
    }
    /**
     * No effect before the first show() finds the field, or for null content; the new text reaches
     * onInputText through the watcher.
     */
    public void setText(String content) {
        if (mEditText != null && content != null) {
            mEditText.setText(content);
        }
    }

    public void show(final String text, final boolean mode, final boolean numberOnly) {
        Log.i(TAG, "show: text=" + text + " mode=" + mode + " numberOnly=" + numberOnly);
        // Stored before the UI work is posted, so the watcher already sees the new mode when the
        // text loads.
        mIsMultiLinesMode = mode;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mHasAddViewGroup) {
                    Log.i(TAG, "run: AddView");
                    LayoutInflater layoutInflater = mContext.getLayoutInflater();
                    int resourceId = mContext.getResources().getIdentifier("input", "layout", mContext.getPackageName());
                    mViewGroup = (ViewGroup) layoutInflater.inflate(resourceId, null);
                    ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((FrameLayout.LayoutParams) layoutParams)
                            .setMargins(10000, 0, 10001, 0);
                    mContext.addContentView(mViewGroup, layoutParams);
                    mHasAddViewGroup = true;
                }
                // Called after the layout is attached, since initText() looks "textArea" up
                // through the activity rather than the group.
                initText(text, mode, numberOnly);
            }
        });
    }

    /**
     * onShowInput gets the hidden height in pixels, onCloseInput comes with each close(), and
     * onInputText gets the whole current text rather than the changed part.
     */
    public interface OnInputListener {
        void onShowInput(int height);

        void onCloseInput();

        void onInputText(String text);
    }
}
