/*
 * Carries one POI search result: its result type, the POIs, an info text and a total count. It may
 * also hold a bus-line result, a geocoding item or a routing result. Searches fill it through the
 * setters and listeners read it through the getters.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.nv.api.search.busline.CldBuslineResult;
import com.belbetra.ols.search.bean.Geo;
import com.belbetra.ols.search.bean.Search;
import com.belbetra.ols.search.bean.Spec;

import java.util.ArrayList;
import java.util.List;

/**
 * POI搜索结果（坐标为世界坐标）
 */
public class CldPoiResult {

	/** 结果类型 */
	public Search.SearchResultType resultType;
	/**
	 * Starts as an empty list, so callers can iterate without a null check until setPois replaces
	 * it.
	 */
	private List<Spec.PoiSpec> pois = new ArrayList<Spec.PoiSpec>();
	/**
	 * Starts as "" and 0 respectively. totalCount is kept separately from the size of pois.
	 */
	private String searchInfo = "";
	private int totalCount = 0;
	/**
	 * These three stay null unless a search fills the matching kind of result.
	 */
	private CldBuslineResult busLineResult;
	private Geo.GeoItem geoItem;
	private Search.RoutingResult routingResult;

	public List<Spec.PoiSpec> getPois() {
		return pois;
	}

	public void setPois(List<Spec.PoiSpec> pois) {
		this.pois = pois;
	}

	public String getSearchInfo() {
		return searchInfo;
	}

	public void setSearchInfo(String searchInfo) {
		this.searchInfo = searchInfo;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public CldBuslineResult getBusLineResult() {
		return busLineResult;
	}

	public void setBusLineResult(CldBuslineResult busLineResult) {
		this.busLineResult = busLineResult;
	}

	public Geo.GeoItem getGeoItem() {
		return geoItem;
	}

	public void setGeoItem(Geo.GeoItem geoItem) {
		this.geoItem = geoItem;
	}

	public Search.RoutingResult getRoutingResult() {
		return routingResult;
	}

	public void setRoutingResult(Search.RoutingResult routingResult) {
		this.routingResult = routingResult;
	}
}
