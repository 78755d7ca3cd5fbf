/*
 * Keeps the SDK's static environment: the application context, the data folder without a trailing
 * slash, the app version and the engine environment. init must run before anything else reads
 * them. It creates the folders, initialises the base libraries with the context or path, and
 * finally builds a new HPSysEnv. Before init, every getter returns null (or "" for the version).
 */
package com.belbetra.nv.env;

import android.content.Context;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldDirectory;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.setting.CldSetting;
import com.belbetra.typecode.CldTypeCode;
import com.belbetra.utils.CldPackage;

import hmi.packages.HPSysEnv;

/**
 * SDK 基础环境：应用上下文、数据目录和引擎环境
 */
public class CldNvBaseEnv {

	private static Context appContext;
	private static String appPath;
	private static String appVersion = "";
	private static HPSysEnv hpSysEnv;

	/**
	 * 初始化（CldEngine.init 之前调用）：保存上下文和数据目录，建立日志、用户参数、下载目录，
	 * 为基础库设置上下文，并创建新的引擎环境
	 * @param context 上下文（使用其 Application 上下文）
	 * @param path 数据目录（地图包等所在目录）
	 */
	public static void init(Context context, String path) {
		// Prefers the application context so a passed Activity is not held statically. It falls
		// back to the given context when that is null.
		Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
		// Strips any trailing slashes but keeps a bare "/". For example, "/data/nv//" becomes
		// "/data/nv". Without this, the derived paths would contain "//".
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		appPath = path;
		CldDirectory.makeDir(appPath);
		CldDirectory.makeDir(getAppLogFilePath());
		// Creates the folder for user 0, the device user, under the params folder.
		CldDirectory.makeDir(getUserParamFilePath() + "/0");
		CldDirectory.makeDir(getAppDownloadFilePath());

		CldSetting.init(appContext);
		CldPackage.init(appContext);
		CldPhoneManager.init(appContext);
		CldPhoneNet.init(appContext);
		// These two take the data path, so the path must already be normalised and created above.
		CldAppUtilJni.init(appPath);
		CldTypeCode.init(appPath);
		CldOlsEnv.getInstance().init(appContext);
		appVersion = CldPackage.getAppVersion();

		// Each call replaces the engine environment with a new one, so references obtained earlier
		// become stale.
		hpSysEnv = new HPSysEnv();
	}

	public static HPSysEnv getHpSysEnv() {
		return hpSysEnv;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/** 数据目录，不带结尾的 "/" */
	public static String getAppPath() {
		return appPath;
	}

	public static String getAppLogFilePath() {
		return appPath + "/log";
	}

	/** 用户参数目录，其下每个用户一个目录（0 为设备用户） */
	public static String getUserParamFilePath() {
		return appPath + "/params";
	}

	public static String getAppDownloadFilePath() {
		return appPath + "/download";
	}

	public static String getAppVersion() {
		return appVersion;
	}

	/** 工程模式（测试日志、nvconfig.ini 域名）：本版本关闭 */
	public static boolean isEMode() {
		return false;
	}
}
