/*
 * Before each redraw pushes the current look-down angle to the view; construction also saves the
 * screen settings, so create it once a map view exists.
 */
package com.belbetra.nv.map;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.mapctrls.HPMapListener;
import hmi.packages.HPSysEnv;

/**
 * 地图绘制前回调：把俯视角交给引擎，并把主视图窗口交给CldMapApi
 */
public class MapUpdateBeforeListener implements HPMapListener.HPOnBeforeUpdateInterface {

	public MapUpdateBeforeListener() {
		CldMapController.getInstatnce().initScreenSetting();
	}

	@Override
	public int OnBeforeUpdate(Object in_ptScreen, int hVSN) {
		HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
		if (env != null && env.getMapView() != null) {
			env.getMapView().setLookDownAngle(CldMapApi.getMapLookDownAngle());
		}
		return 0;
	}
}
