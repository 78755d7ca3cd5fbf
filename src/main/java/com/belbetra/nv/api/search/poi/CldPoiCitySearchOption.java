/*
 * Holds the conditions for a POI search within one city, given by ID or name, with paging and
 * filters.
 */
package com.belbetra.nv.api.search.poi;

import java.util.List;

/**
 * 城市内POI搜索条件
 */
public class CldPoiCitySearchOption {

	public int cityid = 0;
	public String cityName;
	public int pageNum = 0;
	public int pageCapacity = 10;
	public String keyword = "";
	public String searchFrom;
	public List<String> lstOfCatgory;
	public boolean isRoutEnd;
	public List<String> lstOfKv;
}
