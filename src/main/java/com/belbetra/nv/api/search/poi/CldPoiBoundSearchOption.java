/*
 * Holds the conditions for a search inside a polygon. The polygon is given as world-coordinate
 * vertices plus paging, keyword and category filters.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.ols.sap.bean.CldSapKRpsParm;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域搜索条件：多边形的顶点（世界坐标），两个点时为矩形的对角
 */
public class CldPoiBoundSearchOption {

	/**
	 * Starts as an empty list rather than null. Two entries are read as opposite corners of a
	 * rectangle.
	 */
	public List<CldSapKRpsParm.CldShapeCoords> lstOfPoint = new ArrayList<CldSapKRpsParm.CldShapeCoords>();
	public int pageNum = 0;
	public int pageCapacity = 10;
	public String keyword = "";
	public List<String> lstOfCatgory;
	public String searchFrom;
}
