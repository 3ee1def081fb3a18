package com.jalnerix.saleapp.base;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.jalnerix.commonlibrary.base.AppBaseActivity;

/**
 * Binds the annotated views as soon as the layout is set, so initView can use them, then runs the progress dialog
 * and permission hooks.
 */
public abstract class BaseActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgressDialog();
        initPermissions();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
    }

    /**
     * Asks for the permissions the screen needs.
     */
    public void initPermissions() {
    }

    /**
     * Builds the screen's progress dialog.
     */
    public void initProgressDialog() {
    }
}
