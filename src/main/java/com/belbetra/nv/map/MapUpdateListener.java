/*
 * Called after each map view update; it does no work and returns 0.
 */
package com.belbetra.nv.map;

import hmi.mapctrls.HPMapListener;

/**
 * 地图视图更新回调（每次重绘之后）
 */
public class MapUpdateListener implements HPMapListener.HPOnMapViewUpdateInterface {

	@Override
	public int OnMapViewUpdate(Object in_ptScreen, int hVSN) {
		return 0;
	}
}
