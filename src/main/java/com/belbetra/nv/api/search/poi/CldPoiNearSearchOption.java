/*
 * Holds the conditions for a search around a world-coordinate centre. They cover radius, sort
 * order, paging and key-value and category filters.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.ols.search.bean.Common;

import java.util.List;

/**
 * 周边搜索条件
 */
public class CldPoiNearSearchOption {

	public int pageNum = 0;
	public int pageCapacity = 10;
	public String keyword = "";
	/**
	 * Defaults to the service's default ordering.
	 */
	public Common.SortType sortType = Common.SortType.SORT_BY_DEFAULT;
	/** 中心点（世界坐标） */
	public long x;
	public long y;
	/** 半径（米），-1为默认（离线10公里） */
	public int radius = -1;
	public String searchFrom;
	public List<String> lstOfKv;
	public List<String> lstOfCatgory;
}
