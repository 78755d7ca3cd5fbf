/*
 * Holds the conditions for a recommendation search around a world-coordinate point, with keyword
 * and paging.
 */
package com.belbetra.nv.api.search.poi;

/**
 * 推荐搜索条件
 */
public class CldPoiRecommandOption {

	/** 中心点（世界坐标） */
	public long x;
	public long y;
	public String keyword = "";
	public int pageNum = 0;
	public int pageCapacity = 10;
	public String searchFrom;
}
