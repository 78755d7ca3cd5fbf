/*
 * Holds the bus lines found by a search, with a total count kept separately from the list.
 */
package com.belbetra.nv.api.search.busline;

import com.belbetra.ols.search.bean.Spec;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果中的公交线路
 */
public class CldBuslineResult {

	/** 公交线路总数 */
	public int totalCount = 0;
	/**
	 * Starts as an empty list. The setter replaces it with whatever list is passed, and the getter
	 * returns that same list.
	 */
	private List<Spec.BusLineSpec> buslines = new ArrayList<Spec.BusLineSpec>();

	public List<Spec.BusLineSpec> getBuslines() {
		return buslines;
	}

	public void setBuslines(List<Spec.BusLineSpec> buslines) {
		this.buslines = buslines;
	}
}
