// Stand-in for HMS's com.huawei.hms.activity.BridgeActivity (the HMS SDK is not served): starts the
// activity class named in its intent for a result and hands that result back to its own caller.
package com.huawei.hms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BridgeActivity extends Activity {
    private static final String EXTRA_DELEGATE = "intent.extra.DELEGATE_CLASS_OBJECT";
    private static final int REQUEST_DELEGATE = 1;

    public static Intent getIntentStartBridgeActivity(Activity activity, String delegateClassName) {
        Intent intent = new Intent(activity, BridgeActivity.class);
        intent.putExtra(EXTRA_DELEGATE, delegateClassName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String delegate = getIntent().getStringExtra(EXTRA_DELEGATE);
            if (delegate == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            startActivityForResult(new Intent().setClassName(this, delegate), REQUEST_DELEGATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
