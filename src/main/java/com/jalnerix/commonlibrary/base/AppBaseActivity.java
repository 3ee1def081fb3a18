/*
 * Base activity that fixes the startup sequence for subclasses. onCreate drops the title bar,
 * inflates the layout id the subclass supplies, and then calls the three init hooks in a set
 * order.
 */
package com.jalnerix.commonlibrary.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

/**
 * <pre>
 *     desc   : activity基础类
 * </pre>
 */
public abstract class AppBaseActivity extends FragmentActivity {

    public abstract void initData();

    public abstract void initListener();

    public abstract void initView();

    public abstract int getLayoutId();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // Views are set up first so that initData and initListener can use them.
        initView();
        initData();
        initListener();
    }

}
