/*
 * Holds the conditions for a general POI search. They cover the online/offline mode, paging,
 * keyword, city, point, rectangle, polygon and filters.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.nv.search.SearchPattern;
import com.belbetra.ols.sap.bean.CldSapKRpsParm;

import java.util.List;

/**
 * 常规POI搜索条件
 */
public class CldPoiSearchOption {

	/** 搜索模式 */
	public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	/** 页次，从0开始 */
	public int pageNum = 0;
	/** 每页条数 */
	public int pageCapacity = 10;
	public String keyword = "";
	/** 行政区（城市）ID，<=0时取地图中心所在城市 */
	public int districtId = 0;
	public String cityName;
	/** 搜索点（世界坐标） */
	public long x;
	public long y;
	/** 矩形范围 */
	public CldLatLngBounds latLngBounds;
	/** 键值条件，"key=value" */
	public List<String> lstOfKv;
	/** 类别（类型编码） */
	public List<String> lstOfCatgory;
	/** 区域点（世界坐标） */
	public List<CldSapKRpsParm.CldShapeCoords> lstOfPoint;
	/** 是否为路线终点搜索 */
	public boolean isRoutEnd;
	/** 搜索来源标示 */
	public String searchFrom;
	/**
	 * No meaning is shown for this flag in the code here.
	 */
	public boolean noJump;
}
