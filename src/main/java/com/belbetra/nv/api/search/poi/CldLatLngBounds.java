/*
 * Holds a world-coordinate rectangle as its southwest and northeast corners.
 */
package com.belbetra.nv.api.search.poi;

import hmi.packages.HPDefine;

/**
 * 矩形范围（世界坐标）：西南角与东北角
 */
public class CldLatLngBounds {

	public HPDefine.HPWPoint southwest;
	public HPDefine.HPWPoint northeast;

	/**
	 * Both corners stay null until they are set.
	 */
	public CldLatLngBounds() {
	}

	public CldLatLngBounds(HPDefine.HPWPoint southwest, HPDefine.HPWPoint northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
