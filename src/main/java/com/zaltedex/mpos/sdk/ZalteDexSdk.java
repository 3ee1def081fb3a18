/*
 * Public entry points for the host app. init builds the PosSdkManager, pay checks an order and
 * opens the confirm screen for a result, and queryRecord opens the record list for a salesman. pay
 * keeps the order in a static field so the started activity can read it through getInsuranceInfo.
 * The request and result codes are exposed as static ints.
 */
package com.zaltedex.mpos.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.zaltedex.mpos.sdk.activity.ConfirmOrderActivity;
import com.zaltedex.mpos.sdk.activity.QueryRecordActivity;
import com.zaltedex.mpos.sdk.modle.InsuranceInfo;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.utils.ToastUtils;

import java.text.MessageFormat;

public class ZalteDexSdk {
  private static String TAG = "ZalteDexSdk";

  private static PosSdkManager mPosSDKManager;

  private static InsuranceInfo mInsuranceInfo;

  /*
   * 接口说明
   * IN context 初如化需要上下文环境
   */
  public static void init(Application application) {
    mPosSDKManager = new PosSdkManager(application);
  }

  /*
   * 接口说明
   * IN activity 调用Activity
   */
  public static void pay(final Activity activity, InsuranceInfo insuranceInfo) {
    // checkParams returns true for invalid input, so a bad order shows a toast and starts nothing.
    if (checkParams(activity, insuranceInfo)) {
      return;
    }
    ZalteDexSdk.mInsuranceInfo = insuranceInfo;
    Intent intent = new Intent(activity, ConfirmOrderActivity.class);
    activity.startActivityForResult(intent, REQUEST.PAY);
  }

  public static void queryRecord(Activity activity, String salesmanId) {
    Intent intent = new Intent(activity, QueryRecordActivity.class);
    intent.putExtra("SALESMAN_ID", salesmanId);
    activity.startActivity(intent);
  }

  public static InsuranceInfo getInsuranceInfo() {
    return mInsuranceInfo;
  }

  private static boolean checkParams(Activity activity, InsuranceInfo insuranceInfo) {
    if (insuranceInfo == null) {
      ToastUtils.show(activity, "订单信息异常[订单为空]", Toast.LENGTH_SHORT);
      return true;
    }

    // If any one of the six fields is blank, control goes to the loop below, which names that
    // field.
    if (!(StringUtil2.isBlank(insuranceInfo.salesmanId)
        || StringUtil2.isBlank(insuranceInfo.salesmanName) || StringUtil2.isBlank(
        insuranceInfo.orderId) || StringUtil2.isBlank(insuranceInfo.beneficiary)
        || StringUtil2.isBlank(insuranceInfo.money) || StringUtil2.isBlank(
        insuranceInfo.verificationCode))) {
      return false;
    }
    String[] param = {
        insuranceInfo.salesmanId, insuranceInfo.salesmanName, insuranceInfo.orderId,
        insuranceInfo.beneficiary, insuranceInfo.money, insuranceInfo.verificationCode
    };

    String[] keyName = {
        "salesmanId", "salesmanName", "orderId", "beneficiary", "money", "verificationCode"
    };
    String blankKey = null;
    // Scans the fields in order, setting blankKey to a field's name when it is blank and the check
    // at the top stops once a name is set. For example, with only orderId blank, indexes 0 and 1
    // give an empty string, index 2 gives orderId and the loop stops at index 3.
    for (int i = 0; i < param.length; i++) {
      if (StringUtil2.isNotBlank(blankKey)) {
        break;
      }
      if (StringUtil2.isBlank(param[i])) {
        blankKey = keyName[i];
      } else {
        blankKey = "";
      }
    }
    ToastUtils.show(activity, MessageFormat.format("订单信息异常[{0} null]", blankKey), Toast.LENGTH_SHORT);
    return true;

  }

  public static class REQUEST {
    /**
     * Request code that pay passes to startActivityForResult.
     */
    public static int PAY = 10000;
  }

  public static class RESULT {
    public static int PAY_SUCCESS = 40111;
    public static int PAY_ERROR   = 40222;
  }
}
