// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not part of this build).
// A plain view in place of the engine: it shows the launch extras that a scene would read, records
// UnitySendMessage calls in the log (tag "Unity") as the engine would deliver them to a GameObject,
// and closes its activity on Back as a scene script would.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";
    public static Activity currentActivity;

    private final TextView mInfo;
    private boolean mPaused = true;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setFocusable(true);
        setBackgroundColor(Color.BLACK);
        mInfo = new TextView(context);
        mInfo.setTextColor(Color.WHITE);
        addView(mInfo);
        showExtras();
    }

    /** Delivers a message to a GameObject's method; without the engine it is recorded in the log. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }

    private void showExtras() {
        StringBuilder sb = new StringBuilder("Unity player");
        Bundle extras = currentActivity == null ? null : currentActivity.getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append('\n').append(key).append(": ").append(extras.get(key));
            }
        }
        mInfo.setText(sb);
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        showExtras();
    }

    public void quit() {
        mPaused = true;
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        requestLayout();
    }

    public void windowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            requestFocus();
        }
    }

    public boolean injectEvent(InputEvent event) {
        if (mPaused) {
            return false;
        }
        if (event instanceof KeyEvent) {
            KeyEvent key = (KeyEvent) event;
            if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (key.getAction() == KeyEvent.ACTION_UP && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                return true;
            }
            return super.dispatchKeyEvent(key);
        }
        MotionEvent motion = (MotionEvent) event;
        if ((motion.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            return super.dispatchTouchEvent(motion);
        }
        return super.dispatchGenericMotionEvent(motion);
    }
}
