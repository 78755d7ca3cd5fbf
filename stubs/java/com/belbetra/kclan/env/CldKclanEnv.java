// Stand-in for the kclan online library's environment: app callback, protocol config, server addresses, log file.
package com.belbetra.kclan.env;

import hmi.packages.HPSysEnv;

/**
 * Keeps what the app hands to the kclan library. The local services need no network, so the
 * server addresses are only kept (and read back by whoever needs them). The engine whose route
 * the traffic and fellow services work on registers itself here (the latest one wins).
 */
public class CldKclanEnv {

	private static CldKclanEnv mInstance = new CldKclanEnv();

	private ICldKclanCallBack mCallBack;
	private CldProtocolCfg mProtocolCfg;
	private CldSvrAddrCfg mSvrAddr = new CldSvrAddrCfg();
	private String mLogFile;
	private int mLogMaxSize;
	private boolean mBaseInited;
	private HPSysEnv mEngine;

	public static CldKclanEnv getInstanc() {
		return mInstance;
	}

	/** The callback's own constructor has already initialised it, so it is only kept. */
	public synchronized void setCallBack(ICldKclanCallBack callBack) {
		mCallBack = callBack;
	}

	public synchronized ICldKclanCallBack getCallBack() {
		return mCallBack;
	}

	public synchronized int initBaseEnv() {
		mBaseInited = true;
		return 0;
	}

	public synchronized boolean isBaseInited() {
		return mBaseInited;
	}

	public synchronized int initProtocol(CldProtocolCfg cfg) {
		mProtocolCfg = cfg;
		return 0;
	}

	public synchronized CldProtocolCfg getProtocolCfg() {
		return mProtocolCfg;
	}

	public synchronized void setLogFile(String file, int maxSize) {
		mLogFile = file;
		mLogMaxSize = maxSize;
	}

	public synchronized String getLogFile() {
		return mLogFile;
	}

	/** Copies the addresses. */
	public synchronized int SetSvrAddr(CldSvrAddrCfg cfg) {
		CldSvrAddrCfg c = new CldSvrAddrCfg();
		if (cfg != null) {
			c.mKCloudSvr = cfg.mKCloudSvr;
			c.mKPositionSvr = cfg.mKPositionSvr;
			c.mKRTISvr = cfg.mKRTISvr;
			c.mStatisticSvr = cfg.mStatisticSvr;
		}
		mSvrAddr = c;
		return 0;
	}

	public synchronized CldSvrAddrCfg getSvrAddr() {
		return mSvrAddr;
	}

	/** Called by the engine stand-in when it is created. */
	public synchronized void setEngine(HPSysEnv env) {
		mEngine = env;
	}

	public synchronized HPSysEnv getEngine() {
		return mEngine;
	}
}
