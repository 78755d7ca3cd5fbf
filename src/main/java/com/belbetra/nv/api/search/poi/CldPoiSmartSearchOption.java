/*
 * Holds the conditions for a smart search, using a rectangle and a centre point, with paging and
 * filters.
 */
package com.belbetra.nv.api.search.poi;

import java.util.List;

/**
 * 智能搜索条件：矩形范围与中心点
 */
public class CldPoiSmartSearchOption {

	public int pageNum = 0;
	public int pageCapacity = 10;
	public String keyword = "";
	public CldLatLngBounds latLngBounds;
	public List<String> lstOfKv;
	public List<String> lstOfCatgory;
	public boolean isRoutEnd;
	/** 中心点（世界坐标），为0时取地图中心 */
	public long x;
	public long y;
	public String searchFrom;
}
