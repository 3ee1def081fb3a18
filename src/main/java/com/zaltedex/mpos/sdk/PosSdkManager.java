/*
 * Holds the host application and, once configured, the merchant and terminal record used by the
 * rest of the SDK. The constructor sets up the Volley request layer and publishes itself as the
 * static instance, and getServiceUrl needs that instance before it returns a URL. configure must
 * run after construction. It stores the record and fills static log fields with JSON built from
 * the user, the device, the app version and the phone's network type. It then sets the log upload
 * URL and hands server names, the custom model and bank info to TxnHelper.
 */
package com.zaltedex.mpos.sdk;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltedex.mpos.sdk.modle.CustomModel;
import com.zaltedex.mpos.sdk.modle.DataRecord;
import com.zaltedex.mpos.sdk.network.volley.VolleyController;
import com.zaltedex.mpos.sdk.txn.TxnHelper;
import com.zaltedex.mpos.sdk.utils.AppVersion;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.MposConfig;
import com.zaltedex.mpos.sdk.utils.logcat.LogCatManager;
import com.zaltedex.mpos.sdk.utils.logcat.LogModel;

import java.text.MessageFormat;

public final class PosSdkManager {
  private static String sdkVersion = "1.0";

  private static PosSdkManager instance;
  private Application application;

  private DataRecord config;

  private static Gson gson;

  public PosSdkManager(Application app) {
    if (app == null) {
      throw new IllegalArgumentException("Application not be initialized");
    }

    this.application = app;

    VolleyController.init(application);

    // Each construction replaces the static instance, and getInstance returns null until one has
    // been built.
    instance = this;
  }

  public static PosSdkManager getInstance() {
    return instance;
  }

  public static String getServiceUrl() {
    // Returns null until a manager with an application exists, so callers must handle null before
    // init.
    if (instance != null && instance.getContext() != null) {
      return MposConfig.getInstance().getServiceUrl();
    }

    return null;
  }

  public static Gson getGson() {
    // Created on first call and reused afterwards.
    if (gson == null) {
      gson = new Gson();
    }

    return gson;
  }

  public final Context getContext() {
    if (application == null) {
      Logger2.logDebug("MPosSDKManager", "_app is null");
      return null;
    }

    return application.getApplicationContext();
  }

  public final CustomModel getCustomModel() {
    if (config == null) {
      return null;
    }

    return config.model;
  }

  /**
   * configure.
   * @param config Config
   */
  public final synchronized void configure(DataRecord config) {
    // Both model and name are required, and a record missing either is rejected before any field
    // is changed.
    if ((null == config.model) || (null == config.name)) {
      throw new IllegalArgumentException("MPosSDKConfig not be initialized");
    }

    this.config = config;

    // Obtains the MposConfig singleton before the log URL is read from it further down.
    MposConfig.getInstance();

    CustomModel cm = config.model;
    // The quoted '{' and '}' make MessageFormat emit literal braces, so the result is a JSON
    // object such as {"loginName":"a","merchantNo":"b"}.
    LogModel.userInfo = MessageFormat.format(
        "'{'\"loginName\":\"{0}\",\"merchantNo\":\"{1}\"'}'",
        cm.loginAccount, cm.merchantNo);
    LogModel.device = MessageFormat.format(
        "'{'\"terminalNo\":\"{0}\",\"deviceId\":\"{1}\"'}'",
        cm.terminalNo, cm.deviceId);
    LogModel.mposVersion = AppVersion.getVersionName(application);

    // 0: none, 1: WAP, 2: 2G, 3: 3G, 4: WIFI
    int networkType = 0;
    Context context = application;
    NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
      String typeName = activeNetworkInfo.getTypeName();
      // Only the WIFI and MOBILE type names change the code, so any other connected type keeps 0.
      if (typeName.equalsIgnoreCase("WIFI")) {
        networkType = 4;
      } else if (typeName.equalsIgnoreCase("MOBILE")) {
        // An empty default proxy host means a direct mobile link; a set proxy host is classed as
        // WAP.
        if (TextUtils.isEmpty(Proxy.getDefaultHost())) {
          boolean fastMobile = false;
          // UMTS, EVDO, HSPA, LTE and later mobile network types
          switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
              .getNetworkType()) {
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
              fastMobile = true;
              break;
            // Every other telephony network type is treated as slow, giving code 2.
            default:
              break;
          }
          networkType = fastMobile ? 3 : 2;
        } else {
          // mobile network through a proxy
          networkType = 1;
        }
      }
    }
    String networkName;
    switch (networkType) {
      case 1:
        networkName = "WAP";
        break;
      case 2:
        networkName = "2G";
        break;
      case 3:
        networkName = "3G";
        break;
      case 4:
        networkName = "WIFI";
        break;
      default:
        // Code 0, meaning no connected network or an unmatched type, gets this label.
        networkName = "无";
        break;
    }

    LogModel.phoneInfo = MessageFormat.format(
        "'{'\"brand\":\"{0}\",\"model\":\"{1}\",\"releaseVersion\":\"{2}\",\"osName\":\"{3}\",\"networkType\":\"{4}\"'}'",
        Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, "Android",
        networkName);

    // Log uploads go to the log URL from MposConfig, read after the log fields above are filled.
    LogCatManager.init(application).setUploadToken(MposConfig.getInstance().getLogUrl());

    TxnHelper.getInstance();
    // TxnHelper receives the configured name and code as servers before the model check, bank info
    // load and lock calls.
    TxnHelper.setServers(this.config.name, this.config.code);
    TxnHelper.checkCustom(this.config.model);
    TxnHelper.loadBankInfo();
    TxnHelper.lockTxn();
  }
}
