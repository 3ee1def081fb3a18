/*
 * Common base for the SDK's Android services: onCreate records the concrete class's simple name,
 * logs create and destroy under it, and caches the MposConfig singleton in sdk for subclasses to
 * read.
 */
package com.zaltedex.mpos.sdk.service;

import android.app.Service;

import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.MposConfig;

/**
 * 后台服务基础类
 */
public abstract class BaseService extends Service {

    private String serviceName;

	protected MposConfig sdk;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceName = getClass().getSimpleName();
        Logger2.logDebug(serviceName, "onCreate");
		this.getApplication();
		sdk = MposConfig.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.logDebug(serviceName, "onDestroy");
    }
}
