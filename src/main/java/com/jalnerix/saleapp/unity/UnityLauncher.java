/*
 * Starts UnityPlayerActivity, passing a user id, name, avatar and agency code as string extras.
 */
package com.jalnerix.saleapp.unity;

import android.content.Context;
import android.content.Intent;

import com.dordano.dadi.UnityPlayerActivity;

/**
 * 启动 Unity 模块，并传递相应的初始化信息
 */
public class UnityLauncher {

    /**
     * agencycomcode travels under the key "agency". No new-task flag is added, so context should
     * be an Activity.
     */
    public static void launch(Context context, String uid, String name, String avatar, String agencycomcode) {
        Intent act = new Intent(context, UnityPlayerActivity.class);
        act.putExtra("uid", uid);
        act.putExtra("name", name);
        act.putExtra("avatar", avatar);
        act.putExtra("agency", agencycomcode);
        context.startActivity(act);
    }
}
