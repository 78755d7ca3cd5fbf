/*
 * After each master view redraw, places markers, draws the overlays, then the selected bus line
 * and CldMapWater; returns 0.
 */
package com.belbetra.nv.map;

import com.belbetra.nv.anim.CldMapWater;
import com.belbetra.nv.route.CldBusLine;

import hmi.mapctrls.HPMapListener;

import java.util.ArrayList;

/**
 * 主视图绘制后回调：按zIndex绘制覆盖物，再绘制公交线路和水滴标
 */
public class MapUpdateAfterListener implements HPMapListener.HPOnMasterAfterUpdateInterface {

	@Override
	public int OnMasterAfterUpdate(Object in_ptScreen, int hVSN) {
		// A copy, so sorting and drawing need no lock and the shared list keeps its added order.
		ArrayList<Overlay> list = CldMapController.getInstatnce().getOverlays();
		for (Overlay o : list) {
			if (o instanceof MapMarker) {
				((MapMarker) o).locate(hVSN);
			}
		}
		OverlayUtil.sort(list);
		OverlayUtil.drawOverlay(hVSN, list);
		if (CldBusLine.getInstance().getSelectBusLine() != null) {
			CldBusLine.getInstance().drawBusLine(hVSN);
		}
		CldMapWater.draw(hVSN);
		return 0;
	}
}
