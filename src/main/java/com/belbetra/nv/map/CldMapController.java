/*
 * Process-wide holder of map state: zoom steps move the view's scale index and redraw, an overlay
 * list is shared with the after-draw callback, and an app draw listener is kept. Every access to
 * the list locks the list itself, so the snapshot getOverlays hands out never sees a half-done add
 * or remove.
 */
package com.belbetra.nv.map;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;

/**
 * 地图控制：缩放、重绘、覆盖物列表和应用的绘制回调
 */
public class CldMapController {
	/**
	 * Created on the first getInstatnce call under the class lock; destroy leaves it in place.
	 */
	private static CldMapController instance;

	private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();
	/**
	 * Volatile so a listener set on one thread is seen by the thread that draws.
	 */
	private volatile IMapUpdateListener mapUpdateListener;

	private CldMapController() {
	}

	public static synchronized CldMapController getInstatnce() {
		if (instance == null) {
			instance = new CldMapController();
		}
		return instance;
	}

	private static HPMapView getMapView() {
		HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
		return env == null ? null : env.getMapView();
	}

	/** 把主视图窗口交给CldMapApi（路线全览用） */
	void initScreenSetting() {
		HPMapView mapView = getMapView();
		if (mapView != null) {
			HPMapAPI.HPMapScreenSettings s = new HPMapAPI.HPMapScreenSettings();
			mapView.getScreenSettings(s);
			CldMapApi.mapScreenSetting = s;
		}
	}

	/** 放大一级（比例尺索引减一，最小为0） */
	public void zoomIn() {
		HPMapView mapView = getMapView();
		// At index 0 nothing changes and no redraw happens; from index 3 the view goes to 2.
		if (mapView != null && mapView.getScaleIndex() > 0) {
			mapView.setScaleIndex(mapView.getScaleIndex() - 1);
			updateMap(true);
		}
	}

	/** 缩小一级（比例尺索引加一，最大为getMaxScaleIndex） */
	public void zoomOut() {
		HPMapView mapView = getMapView();
		if (mapView != null && mapView.getScaleIndex() < mapView.getMaxScaleIndex()) {
			mapView.setScaleIndex(mapView.getScaleIndex() + 1);
			updateMap(true);
		}
	}

	/** 在调用者线程上重绘地图，依次调用绘制前、绘制后和应用的绘制回调 */
	public void updateMap(boolean bForce) {
		HPMapView mapView = getMapView();
		if (mapView != null) {
			mapView.update();
		}
	}

	public IMapUpdateListener getMapUpdateListener() {
		return mapUpdateListener;
	}

	public void setMapUpdateListener(IMapUpdateListener listener) {
		this.mapUpdateListener = listener;
	}

	public void addOverlay(Overlay overlay) {
		// Null is ignored; adding the same overlay twice keeps two entries, and removeOverlay
		// drops only the first of them.
		if (overlay != null) {
			synchronized (overlays) {
				overlays.add(overlay);
			}
		}
	}

	public void removeOverlay(Overlay overlay) {
		synchronized (overlays) {
			overlays.remove(overlay);
		}
	}

	public void clearOverlays() {
		synchronized (overlays) {
			overlays.clear();
		}
	}

	/** 覆盖物列表的副本 */
	public ArrayList<Overlay> getOverlays() {
		synchronized (overlays) {
			return new ArrayList<Overlay>(overlays);
		}
	}

	/** 退出时调用；地图视图保留，之后CldMapSetting还要读取比例尺和中心 */
	public void destroy() {
		mapUpdateListener = null;
		clearOverlays();
	}
}
