// Stand-in for the maker's phone-info library: answers from Android's TelephonyManager, Build
// and display metrics; restricted values read as "".
package com.belbetra.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 手机信息
 */
public class CldPhoneManager {

	/** getServiceProvider values: unknown, China Mobile, China Unicom, China Telecom. */
	public static final int SP_UNKNOWN = 0, SP_MOBILE = 1, SP_UNICOM = 2, SP_TELECOM = 3;

	private static Context ctx;

	public static void init(Context context) {
		ctx = context;
	}

	/** True for large and xlarge screens. */
	public static boolean isTabletDevice(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private static TelephonyManager tm() {
		return ctx == null ? null : (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The SIM's operator (by MCC+MNC) as one of the SP_ values. */
	public static int getServiceProvider() {
		TelephonyManager tm = tm();
		String op = tm == null ? null : tm.getSimOperator();
		if (op == null) {
			return SP_UNKNOWN;
		}
		if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
			return SP_MOBILE;
		}
		if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
			return SP_UNICOM;
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return SP_TELECOM;
		}
		return SP_UNKNOWN;
	}

	private static DisplayMetrics metrics() {
		return ctx == null ? null : ctx.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		DisplayMetrics dm = metrics();
		return dm == null ? 0 : dm.widthPixels;
	}

	public static int getScreenHeight() {
		DisplayMetrics dm = metrics();
		return dm == null ? 0 : dm.heightPixels;
	}

	@SuppressWarnings("deprecation")
	public static String getImei() {
		try {
			return nn(tm().getDeviceId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getPhoneModel() {
		return nn(Build.MODEL);
	}

	public static String getOSVersion() {
		return nn(Build.VERSION.RELEASE);
	}

	@SuppressWarnings("deprecation")
	public static String getSimSerialNumber() {
		try {
			return nn(tm().getSimSerialNumber());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getPhoneNumber() {
		try {
			return nn(tm().getLine1Number());
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}
}
