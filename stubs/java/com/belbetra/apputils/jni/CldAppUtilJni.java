// Stand-in for the maker's app-utility native library: the build's project info, channel and
// version, the installed map version (<app path>/mapver.cld) and the sp code of the newest base
// patch pack (nvdd_e_<ver>0<sp>.ndz) in the app's data folder.
package com.belbetra.apputils.jni;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 应用工具（原生库）
 */
public class CldAppUtilJni {

	/** Project of this build: 12 characters. */
	private static final String PROJECT_INFO = "NVSDKANDROID";
	private static final int CHANNEL_NO = 0;
	/** Build version 1.0.0.0, one byte each. */
	private static final int INT_VERSION = 0x01000000;

	private static String appPath = "";

	/** The app's data folder; CldNvBaseEnv.init sets it. */
	public static void init(String path) {
		appPath = path;
	}

	public static String getProjectInfo() {
		return PROJECT_INFO;
	}

	public static int getChannelNo() {
		return CHANNEL_NO;
	}

	public static int getIntVersion() {
		return INT_VERSION;
	}

	/** The map version saved in mapver.cld, or "" when none is saved. */
	public static String getMapVersion() {
		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader(appPath + "/mapver.cld"));
			String v = r.readLine();
			return v == null ? "" : v.trim();
		} catch (IOException e) {
			return "";
		} finally {
			try { if (r != null) r.close(); } catch (IOException e) { }
		}
	}

	/** The highest sp of the base patch packs nvdd_e_xxx0N.ndz present, 0 when none. */
	public static int getSpCode() {
		String[] names = new File(appPath).list();
		int sp = 0;
		if (names != null) {
			for (String n : names) {
				if (n.matches("nvdd_e_\\w{3}0[0-9]\\.ndz")) {
					sp = Math.max(sp, n.charAt(11) - '0');
				}
			}
		}
		return sp;
	}
}
