/*
 * On process start, the application sets up crash reporting, the WeChat client, and the Utils and
 * ZalteDexSdk libraries, then watches activity start and stop events. Each of the WeCom, WeChat
 * and Alipay clients is built on its first request and reused afterwards; WeChat's first request
 * happens in onCreate. A counter of started activities and a background flag work together to
 * detect a return to the foreground, which is posted on the default EventBus.
 */
package com.jalnerix.saleapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.IAPApi;
import com.blankj.utilcode.utils.Utils;
import com.jalnerix.saleapp.entity.EventMessage;
import com.jalnerix.saleapp.utils.LogUtils;
import com.zaltedex.mpos.sdk.ZalteDexSdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the application singleton and the WeCom, WeChat and Alipay API clients, and posts a
 * "foreground" event when an activity starts after all were stopped.
 */
public class SaleApp extends MultiDexApplication {
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static SaleApp instance;
    // IWWAPI是第三方app和企业微信通信的接口
    private IWWAPI wwApi;

    private IWXAPI wxApi;

    private IAPApi aliPayApi;

    /**
     * Number of activities currently between their start and stop callbacks; together with
     * inBackground it decides when the foreground event fires.
     */
    private int activeCount = 0;
    /**
     * Starts false, so the first activity start after launch posts nothing.
     */
    private boolean inBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Only the process whose name equals the package name uploads reports; a null name, which
        // getProcessName returns when reading fails, is also allowed to upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

        // Creates and registers the WeChat client during startup instead of waiting for the first
        // caller.
        getWxApi();

        Utils.init(getApplicationContext());

        ZalteDexSdk.init(this);

        registerLifecycleCallbacks();
    }

    @Override
    public void onLowMemory() {
        LogUtils.log("-----onLowMemory-----低内存的时候执行-----");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtils.log("-----onTrimMemory---level:" + level + "---程序在内存清理的时候执行（回收内存）-----");
        super.onTrimMemory(level);
    }

    public static SaleApp getInstance() {
        return instance;
    }

    /**
     * Created and registered with the scheme on the first call only; later calls return the same
     * client.
     */
    public IWWAPI getWwApi() {
        if (wwApi == null) {
            wwApi = WWAPIFactory.createWWAPI(this);
            wwApi.registerApp("YOUR_WEWORK_SCHEMA");
        }
        return wwApi;
    }

    public IWXAPI getWxApi() {
        // Same lazy pattern as getWwApi: the client is built and registered with the app ID once,
        // then reused.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            wxApi.registerApp("YOUR_WX_APP_ID");
        }
        return wxApi;
    }

    /**
     * Reads the process name from the kernel's per-process cmdline file, and returns null if the
     * file cannot be opened or read.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // The file holds NUL-separated arguments with no newline, so readLine returns the
            // whole content; for a single argument, trim strips the trailing NUL because it
            // removes every character at or below a space.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            // Any failure, such as a missing file, falls through to the null return after the
            // reader is closed.
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Built once on the first call like the other clients, but no registration call is made on it.
     */
    public IAPApi getAliPayApi() {
        if (aliPayApi == null) {
            aliPayApi = APAPIFactory.createZFBApi(this, "YOUR_ALIPAY_APP_ID", true);
        }
        return aliPayApi;
    }

    private void registerLifecycleCallbacks() {
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counted on start, which pairs with stop; any start after the count reached zero posts
                // a single "foreground" event.
                activeCount++;
                if (inBackground) {
                    inBackground = false;
                    // Posted only once per return, because the flag is cleared before the event is
                    // posted.
                    EventBus.getDefault().post(new EventMessage("foreground"));
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activeCount--;
                // Zero means no activity is visible, so the next start counts as a return from
                // the background.
                if (activeCount == 0) {
                    inBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
