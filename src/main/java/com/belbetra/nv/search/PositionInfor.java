/*
 * Result holder for CldPositonInfos; starts with districtId 0 and empty names, and a districtId of
 * 0 is read there as no district found.
 */
package com.belbetra.nv.search;

/**
 * 一个位置点的行政区与附近POI信息
 */
public class PositionInfor {

	private int districtId = 0;
	private String districtName = "";
	private String poiName = "";

	public int getDistrictId() {
		return districtId;
	}

	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}
}
