/*
 * Small helpers: a debuggable-build check, lenient int parsing, a network check and an in-place
 * sort.
 */
package com.belbetra.nv.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.env.CldNvBaseEnv;

/**
 * 导航工具
 */
public class CldNaviUtil {

	/** 是否测试版本：应用为可调试版本 */
	public static boolean isTestVerson() {
		Context ctx = CldNvBaseEnv.getAppContext();
		// False when no app context is set.
		return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** 字符串转整数，非法时返回 0 */
	public static int parseInt(String s) {
		if (s == null) {
			return 0;
		}
		try {
			// " 12 " gives 12; "abc" or a value beyond int range gives 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean isNetConnected() {
		return CldPhoneNet.isNetConnected();
	}

	/** 升序冒泡排序（原地） */
	public static void bubbleSort(int[] a) {
		// For [3, 1, 2] the first pass gives [1, 2, 3]; arrays of length 0 or 1 skip both loops.
		for (int i = 0; i < a.length - 1; i++) {
			for (int j = 0; j < a.length - 1 - i; j++) {
				if (a[j] > a[j + 1]) {
					int t = a[j];
					a[j] = a[j + 1];
					a[j + 1] = t;
				}
			}
		}
	}
}
