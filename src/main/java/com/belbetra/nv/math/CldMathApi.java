/*
 * Static geometry helpers: truncated planar distance, array maximum and minimum, metre distance
 * between world points through the platform math API, and a point-in-polygon test that filters
 * vertices into parallel arrays before ray casting in pInpoly.
 */
package com.belbetra.nv.math;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;

import java.util.ArrayList;

public class CldMathApi {
	
	/**
	 * 求直线长
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return 两点间的直线长度
	 */
	public static long calLineLen(short x1, short y1, short x2, short y2) {
		// Short differences widen to int before squaring, and the root is truncated; e.g. (0,0) to
		// (3,4) gives sqrt(25) = 5.
		return (long) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
	
	public static long findMax(long[] data) {
		// An empty array throws here because data[0] seeds the scan.
		long max = data[0];
		for (int i = 0; i < data.length; i++) {
			if (data[i] > max) {
				max = data[i];
			}
		}
		return max;
	}
	
	public static long findMin(long[] data) {
		long min = data[0];
		for (int i = 0; i < data.length; i++) {
			if (data[i] < min) {
				min = data[i];
			}
		}
		return min;
	}
	
	/**
	 * 计算两个数字点之间的直线距离
	 * @param wpt1
	 * @param wpt2
	 * @return 距离，任一点为空时返回-1
	 */
	public static int calWorldLineLen(HPDefine.HPWPoint wpt1, HPDefine.HPWPoint wpt2) {
		if(null == wpt1 || null == wpt2) {
			return -1;
		}
		HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
		int length = (int) mathAPI.getLengthByMeter((int)wpt1.getX(), (int)wpt1.getY(), (int)wpt2.getX(), (int)wpt2.getY());
		return Math.abs(length);
	}

	/**
	 * 判断点在多边形内部
	 * @param pt 数字坐标
	 * @param PolygonWorldPoints 多边形区域数字坐标集合
	 * @return true表示在区域内
	 */
	public static boolean isPointInPolygon(HPDefine.HPWPoint pt, ArrayList<HPDefine.HPWPoint> PolygonWorldPoints){
		int num = PolygonWorldPoints.size();
		long[] pointxArr = new long[num];		
		long[] pointyArr = new long[num];
		int numCount = 0;
		for(HPDefine.HPWPoint wpt : PolygonWorldPoints){
			// Null vertices and any with a zero x or y are dropped, so only the first numCount
			// slots are used.
			if(wpt != null && wpt.getX() != 0 && wpt.getY() != 0){
				pointxArr[numCount] =  wpt.getX();	
				pointyArr[numCount] =  wpt.getY();
				++numCount;
			}
		}
		return pInpoly(numCount, pointxArr, pointyArr, pt.getX(), pt.getY());
	}
	
	
	/**
	 * 射线法判断点是否在多边形内部
	 * @param nvert
	 * @param vertx
	 * @param verty
	 * @param testx
	 * @param testy
	 * @return true表示在点在多边形内部
	 */
	private static boolean pInpoly(int nvert, long[] vertx, long[] verty, float testx, float testy) {
		int i = 0;
		int j = 0;
		boolean c = false;

		for (i = 0, j = nvert - 1; i < nvert; j = i++) {
			if (((verty[i] > testy) != (verty[j] > testy)) && 
				(testx < (vertx[j] - vertx[i]) * (testy - verty[i]) / (verty[j] - verty[i]) + vertx[i])) {
				c = !c;				
			}
		}
		return c;
	}

}
