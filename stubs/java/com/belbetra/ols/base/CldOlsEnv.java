// Stand-in for the online services' environment (ols base library): context, app identity, data folder.
package com.belbetra.ols.base;

import java.io.File;

import android.content.Context;

/**
 * Holds what the online services share: the app context, app type, business id and the folder that
 * stands for the servers' data (default {@code <filesDir>/ols}, created on demand).
 */
public class CldOlsEnv {

	private static CldOlsEnv mInstance = new CldOlsEnv();

	private Context mContext;
	private String mDataPath;
	private int mApptype;
	private int mBussinessid;

	public static CldOlsEnv getInstance() {
		return mInstance;
	}

	public synchronized void init(Context context) {
		mContext = context;
	}

	public synchronized Context getContext() {
		return mContext;
	}

	/** The online data folder; created on demand. */
	public synchronized String getDataPath() {
		String path = mDataPath;
		if (path == null) {
			File base = mContext != null ? mContext.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
			path = new File(base, "ols").getAbsolutePath();
		}
		new File(path).mkdirs();
		return path;
	}

	public synchronized void setDataPath(String path) {
		mDataPath = path;
	}

	public synchronized int getApptype() {
		return mApptype;
	}

	public synchronized void setApptype(int apptype) {
		mApptype = apptype;
	}

	public synchronized int getBussinessid() {
		return mBussinessid;
	}

	public synchronized void setBussinessid(int bussinessid) {
		mBussinessid = bussinessid;
	}
}
