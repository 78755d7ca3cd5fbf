/*
 * Holds what identifies one POI for a detail lookup: its ID, name, district and world position.
 */
package com.belbetra.nv.api.search.poi;

/**
 * POI详情条件
 */
public class CldPoiDetailOption {

	public long poiId = 0;
	public String poiName = "";
	public String districtName = "";
	/** 坐标（世界坐标） */
	public int x;
	public int y;
	public String searchFrom;
}
