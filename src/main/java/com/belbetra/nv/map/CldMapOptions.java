/*
 * Holds the start values of the map: center point, north-up 2D view mode, render mode 0 and scale
 * index 4; setters store what they get without checks.
 */
package com.belbetra.nv.map;

import hmi.packages.HPDefine;

/**
 * 地图初始选项：在CldEngine.init之前通过CldEngine.setMapOptions设置
 */
public class CldMapOptions {
	private HPDefine.HPWPoint mapCenter = new HPDefine.HPWPoint(410817200L, 81362500L);
	private int mapViewMode = CldMapApi.CldMapAngleView.HmiMapViewMode_north_2D;
	private int mapRenderMode = 0;
	private int zoomLevel = 4;

	/** 初始地图中心（世界坐标） */
	public HPDefine.HPWPoint getMapCenter() {
		return mapCenter;
	}

	/**
	 * The point object is stored as given, not copied, so changing it afterwards changes the
	 * stored center too.
	 */
	public void setMapCenter(HPDefine.HPWPoint mapCenter) {
		this.mapCenter = mapCenter;
	}

	/** 视角模式，见CldMapApi.CldMapAngleView */
	public int getMapViewMode() {
		return mapViewMode;
	}

	public void setMapViewMode(int mapViewMode) {
		this.mapViewMode = mapViewMode;
	}

	public int getMapRenderMode() {
		return mapRenderMode;
	}

	public void setMapRenderMode(int mapRenderMode) {
		this.mapRenderMode = mapRenderMode;
	}

	/** 比例尺索引 */
	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}
}
