/*
 * Pairs the engine's guidance info with a flag for whether a route exists, for HUD use.
 */
package com.belbetra.nv.datastruct;

import hmi.packages.HPGuidanceAPI;

/**
 * HUD诱导信息：引擎诱导信息及是否有路线
 */
public class HudGuideInfo {
	/**
	 * Stays null until set. Both fields are read and written only through the plain getters and
	 * setters.
	 */
	private HPGuidanceAPI.HPGDInfo gdInfo;
	private boolean haveRoute;

	public HPGuidanceAPI.HPGDInfo getGdInfo() {
		return gdInfo;
	}

	public void setGdInfo(HPGuidanceAPI.HPGDInfo gdInfo) {
		this.gdInfo = gdInfo;
	}

	public boolean isHaveRoute() {
		return haveRoute;
	}

	public void setHaveRoute(boolean haveRoute) {
		this.haveRoute = haveRoute;
	}
}
