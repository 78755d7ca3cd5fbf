/*
 * A callback that receives one POI detail together with its error code.
 */
package com.belbetra.nv.api.search.poi;

import com.belbetra.ols.search.bean.Spec;

/**
 * POI详情结果监听
 */
public interface OnPoiDetailSearchResultListener {
	void onGetPoiDetailResult(int errCode, Spec.PoiSpec poi);
}
