/*
 * A callback that receives a POI search result together with its error code.
 */
package com.belbetra.nv.api.search.poi;

/**
 * POI搜索结果监听，errCode为0表示成功，-1表示无网络或无离线数据
 */
public interface OnPoiSearchResultListener {
	void onGetPoiSearchResult(int errCode, CldPoiResult result);
}
