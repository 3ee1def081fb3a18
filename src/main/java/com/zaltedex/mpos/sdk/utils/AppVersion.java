package com.zaltedex.mpos.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version of the app that hosts the SDK.
 */
public final class AppVersion {

	private AppVersion() {
	}

	/**
	 * The package's versionName, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
