// Stand-in for the maker's package-info library: the app's version from Android's PackageManager.
package com.belbetra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class CldPackage {

	private static Context ctx;

	public static void init(Context context) {
		ctx = context;
	}

	/** The app's versionName, or "" when unknown. */
	public static String getAppVersion() {
		if (ctx == null) {
			return "";
		}
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return pi.versionName == null ? "" : pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
