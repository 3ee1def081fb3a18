/*
 * Stand-in for the old com.blankj.utilcode.utils.SizeUtils (not served): dp to px with the screen density of the
 * context given to Utils.init.
 */
package com.blankj.utilcode.utils;

public class SizeUtils {
    public static int dp2px(float dpValue) {
        float scale = Utils.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
