// Stand-in for the maker's type-code/symbol library: the version of the installed symbol pack
// (the "version" line of <app path>/symbol.ndz, see CnvPackInfo).
package com.belbetra.typecode;

import com.belbetra.mapmgr.CnvPackInfo;

/**
 * 类型编码 / 符号
 */
public class CldTypeCode {

	private static String appPath = "";

	/** The app's data folder, where symbol.ndz lives; CldNvBaseEnv.init sets it. */
	public static void init(String path) {
		appPath = path;
	}

	/** The symbol pack's version, or "" when there is none. */
	public static String getSymbolVersion() {
		return CnvPackInfo.read(appPath + "/symbol.ndz").getProperty("version", "").trim();
	}
}
