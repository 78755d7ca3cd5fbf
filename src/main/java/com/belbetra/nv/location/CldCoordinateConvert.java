/*
 * Converts between screen and world coordinates through the engine's global map projection. Every
 * conversion returns null when the engine is not initialised or the projection call fails. It also
 * decodes K codes into world points, falling back to (0,0).
 */
package com.belbetra.nv.location;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.api.CldKPoiSearchAPI;

import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

/**
 * 屏幕坐标与世界坐标转换（与地图视图同一投影），以及K码转世界坐标
 */
public class CldCoordinateConvert {

	private static HPMapProjection getProjection() {
		HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
		// Returns null before CldNvBaseEnv.init, so none of the conversions can throw on a missing
		// engine.
		return env == null ? null : env.getGlobalVars().getMapProjection();
	}

	/**
	 * 屏幕坐标转世界坐标（主视图），失败返回null
	 */
	public static HPDefine.HPWPoint screen2World(long x, long y) {
		HPMapProjection proj = getProjection();
		if (proj == null)
			return null;
		HPDefine.HPLPoint s = new HPDefine.HPLPoint();
		s.setX(x);
		s.setY(y);
		HPDefine.HPWPoint w = new HPDefine.HPWPoint();
		// A nonzero status from the projection becomes null instead of a half-filled point.
		return proj.winToWorldByVsn(HPMapView.MASTER_VSN, s, w) == 0 ? w : null;
	}

	/**
	 * 世界坐标转屏幕坐标（主视图），失败返回null
	 */
	public static HPDefine.HPPoint world2Screen(long x, long y) {
		// Uses the master view and no clipping.
		return world2ScreenByVsn(HPMapView.MASTER_VSN, new HPDefine.HPWPoint(x, y), false);
	}

	/**
	 * 世界坐标转指定视图的屏幕坐标；点为null时返回null
	 */
	public static HPDefine.HPPoint world2ScreenByVsn(int hVSN, HPDefine.HPWPoint p, boolean clip) {
		HPMapProjection proj = getProjection();
		if (p == null || proj == null)
			return null;
		HPDefine.HPPoint s = new HPDefine.HPPoint();
		return proj.worldToWinByVsn(hVSN, p, s) == 0 ? s : null;
	}

	/**
	 * K码转世界坐标，不是K码时返回(0,0)
	 */
	public static HPDefine.HPWPoint kcode2Cld(HPSysEnv env, String kcode) {
		// Spaces are stripped the same way as in CldSearchUtils.isKcode. A failed decode gives
		// (0,0) rather than null, so callers must test for the origin.
		long[] w = CldKPoiSearchAPI.decodeKcode(kcode == null ? null : kcode.trim().replaceAll(" ", ""));
		return w == null ? new HPDefine.HPWPoint(0, 0) : new HPDefine.HPWPoint(w[0], w[1]);
	}
}
