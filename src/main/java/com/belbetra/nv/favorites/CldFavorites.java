/*
 * Starts the engine's cloud sync for addresses, routes, both, or frequently used places. It
 * returns whether the engine accepted the request, and the results arrive later as engine
 * messages.
 */
package com.belbetra.nv.favorites;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPCommonAPI;

/**
 * 收藏的云同步入口。引擎完成后发送消息1036（类型, 32）。
 */
public class CldFavorites {

	/** 同步类型 */
	public enum SynchType {
		/** 收藏地址 (1) */
		SYNCH_ADDRESS,
		/** 收藏路线 (32) */
		SYNCH_ROUTE,
		/** 地址和路线 (1 和 32) */
		SYNCH_ADDRESS_AND_ROUTE,
		/** 常用地点 (16) */
		SYNCH_OFFTENUSED
	}

	/**
	 * 启动引擎的云同步
	 * 
	 * @return true 引擎已接受（每种类型的结果随消息1036返回）
	 */
	public static boolean sync(SynchType type) {
		// Reads the engine environment, so CldNvBaseEnv.init must have run.
		HPCommonAPI commonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
		switch (type) {
		case SYNCH_ADDRESS:
			return commonAPI.updateKCloud(1) == 0;
		case SYNCH_ROUTE:
			return commonAPI.updateKCloud(32) == 0;
		case SYNCH_ADDRESS_AND_ROUTE:
			// The non-short-circuit & always issues both requests, even when the first one is
			// refused. The result is true only if both are accepted.
			return commonAPI.updateKCloud(1) == 0 & commonAPI.updateKCloud(32) == 0;
		case SYNCH_OFFTENUSED:
			return commonAPI.updateKCloud(16) == 0;
		default:
			return false;
		}
	}
}
