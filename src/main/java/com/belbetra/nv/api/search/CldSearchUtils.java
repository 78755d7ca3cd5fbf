/*
 * Small static helpers for search. They check whether text is a K code, look up the nearest road
 * offline through the engine, and measure distance from the map centre. They also scale online
 * coordinates into world coordinates, format bus times, and read district names and parents. The
 * engine-backed helpers use the environment that CldNvBaseEnv.init creates.
 */
package com.belbetra.nv.api.search;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.api.CldKPoiSearchAPI;
import com.belbetra.ols.search.bean.Common;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

/**
 * 搜索工具方法
 */
public class CldSearchUtils {

	/**
	 * 是否为K码（去掉空格后能解码为一个位置点）
	 */
	public static boolean isKcode(String str) {
		if (str == null) {
			return false;
		}
		// Spaces are removed everywhere, not just at the ends, so a code typed in groups still
		// decodes.
		return CldKPoiSearchAPI.decodeKcode(str.trim().replaceAll(" ", "")) != null;
	}

	/**
	 * 离线获取点附近的道路名称
	 * 
	 * @return 0表示会通过cb返回道路，否则不回调
	 */
	public static int getRoadByPoint(HPDefine.HPWPoint point, int range,
			HPPOISearchAPI.HPPSGetNearestInfoInterface cb) {
		HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
		// Returns -1 without calling cb when the engine is not initialised or the point is null.
		// Otherwise it returns the engine's own result.
		if (env == null || point == null) {
			return -1;
		}
		return env.getPOISearchAPI().getNearestInfo(point, range, HPPOISearchAPI.NEAREST_ROAD, cb);
	}

	/**
	 * 与地图上当前点的距离（米）
	 */
	public static float getDinstance(int x, int y) {
		// Measures from the current map centre to (x, y). Both points are narrowed to int for the
		// engine's metre calculation.
		HPDefine.HPWPoint center = CldMapApi.getNMapCenter();
		return (float) CldNvBaseEnv.getHpSysEnv().getMathAPI()
				.getLengthByMeter((int) center.getX(), (int) center.getY(), x, y);
	}

	/**
	 * 在线坐标转换为标准2D坐标（世界坐标 = 在线坐标 * 3.6）
	 */
	public static Common.GeoPoint.Builder getGeoBuild(int x, int y) {
		// For example, an online x of 1000 becomes 3600. The product is truncated toward zero by
		// the int cast.
		return Common.GeoPoint.newBuilder().setX((int) (x * 3.6)).setY((int) (y * 3.6));
	}

	/**
	 * 公交时间格式化："0630" -> "06:30"
	 */
	public static String formTime(String time) {
		if (time == null) {
			return "";
		}
		// Only exactly four digits are reformatted. For example, "630" and "06:30" come back
		// unchanged, and null gives "".
		if (time.length() == 4 && isNumeric(time)) {
			return time.substring(0, 2) + ":" + time.substring(2);
		}
		return time;
	}

	/**
	 * 上级行政区ID，没有时为0
	 */
	public static long getParentDistrictID(HPSysEnv env, int id) {
		HPPOISearchAPI.HPPSDistrictInfo info = new HPPOISearchAPI.HPPSDistrictInfo();
		// When id is not positive the engine is never queried. Any nonzero engine status also
		// gives 0.
		if (id <= 0 || env.getPOISearchAPI().getDistrictInfo(id, info, null) != 0) {
			return 0;
		}
		return info.getParentID();
	}

	/**
	 * 行政区名称，未知时为""
	 */
	public static String getDistrictName(HPSysEnv env, int id) {
		HPPOISearchAPI.HPPSDistrictInfo info = new HPPOISearchAPI.HPPSDistrictInfo();
		// Uses the same checks as getParentDistrictID, but returns "" instead of 0.
		if (id <= 0 || env.getPOISearchAPI().getDistrictInfo(id, info, null) != 0) {
			return "";
		}
		return info.getName();
	}

	/**
	 * 是否全为数字
	 */
	public static boolean isNumeric(String str) {
		// Empty gives false, so formTime leaves "" unchanged. Character.isDigit also accepts
		// non-ASCII digits.
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
