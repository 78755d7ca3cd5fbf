/*
 * Holds map display settings (view angle, zoom, last exit center and two icon toggles), applies
 * them to the map engine through CldMapApi and HPMapView, and persists them through CldSetting.
 * initParams restores stored values at start, resetParams applies the engine's default map options
 * and stores the default center, and saveParams captures the live angle, zoom and center. These
 * calls share mapOptions, and each init or reset reads it again from CldEngine. Render mode is not
 * stored here; it is read from and written to the map view directly.
 */
package com.belbetra.nv.setting;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapOptions;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

/***
 * 地图配置
 *
 */
public class CldMapSetting {
	private static boolean isShowCollectionIcon;
	private static boolean isShowOffenUseIcon;
	private static int mapScal = 16;
	private static long lastExitNaviPos_x = 0;
	private static long lastExitNaviPos_y = 0;
	private static String mapLevel;
	/**
	 * CldEngine's map options, read again by initParams and resetParams.
	 */
	private static CldMapOptions mapOptions=CldEngine.getInstance().getMapOptions();

	/**
	 * This instance accessor wraps a static field, so every instance shares one value, which
	 * initParams sets.
	 */
	public String getMapLevel() {
		return mapLevel;
	}

	public void setMapLevel(String m) {
		mapLevel = m;
	}


	/**
	 * A zero coordinate means not yet loaded, so it is filled from storage with the default map
	 * center as fallback. A stored coordinate of 0 is therefore reread on each call.
	 */
	public static HPDefine.HPWPoint getLastExitNaviPos() {
		if(0==lastExitNaviPos_x)
			lastExitNaviPos_x=CldSetting.getLong("lastExitNaviPos_x", mapOptions.getMapCenter().getX());

		if(0==lastExitNaviPos_y)
			lastExitNaviPos_y=CldSetting.getLong("lastExitNaviPos_y", mapOptions.getMapCenter().getY());
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        p.setX(lastExitNaviPos_x);
        p.setY(lastExitNaviPos_y);
        CldLog.d("lastpos", "get last pos:("+lastExitNaviPos_x+","+lastExitNaviPos_y+")");
        return p;
	}

	/**
	 * Null is ignored; otherwise both cached coordinates and their stored keys are updated
	 * together.
	 */
	public static void setLastExitNaviPos(HPDefine.HPWPoint lastNaviPos) {
		if(lastNaviPos!=null){
			lastExitNaviPos_x=lastNaviPos.getX();
			lastExitNaviPos_y=lastNaviPos.getY();
			CldSetting.put("lastExitNaviPos_x", lastExitNaviPos_x);
			CldSetting.put("lastExitNaviPos_y", lastExitNaviPos_y);
			CldLog.d("lastpos", "set last pos:("+lastExitNaviPos_x+","+lastExitNaviPos_y+")");
		}
	}


	/**
	 * The current user settings are fetched first, so every other field stays as it was and only
	 * the render mode changes.
	 */
	public static void setMapRenderMode(int mapRenderMove) {
		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		HPMapAPI.HPMapUserSettings userSetting = new HPMapAPI.HPMapUserSettings();
		mapView.getUserSettings(userSetting);
		userSetting.setRenderMode(mapRenderMove);
		mapView.setUserSettings(userSetting);
	}

	public static int getMapRenderMode() {
		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		HPMapAPI.HPMapUserSettings userSetting = new HPMapAPI.HPMapUserSettings();
		mapView.getUserSettings(userSetting);
		return userSetting.getRenderMode();
	}


	public static int getMapAngleView() {
		return CldMapApi.getMapAngleView();
	}


	public static void setMapAngleView(int mapAngleView) {
		CldMapApi.setMapAngleView(mapAngleView);
		// This saves the angle read back from CldMapApi, not the argument, so storage matches what
		// the map actually holds.
		CldSetting.put("cldmapsetting_mapAngleView",getMapAngleView());
	}


	public static boolean isShowCollectionIcon() {
		return isShowCollectionIcon;
	}
	public static void setShowCollectionIcon(boolean isShowCollectionIcon) {
		CldMapSetting.isShowCollectionIcon = isShowCollectionIcon;
		CldSetting.put("cldmapsetting_isShowCollectionIcon", isShowCollectionIcon);
	}
	public static boolean isShowOffenUseIcon() {
		return isShowOffenUseIcon;
	}
	public static void setShowOffenUseIcon(boolean isShowOffenUseIcon) {
		CldMapSetting.isShowOffenUseIcon = isShowOffenUseIcon;
		CldSetting.put("cldmapsetting_isShowOffenUseIcon", isShowOffenUseIcon);
	}
	/**
	 * 获取地图比例尺
	 * @return
	 */
	public static int getMapScal() {
		// Returns the live zoom from CldMapApi, not the cached mapScal field.
		return CldMapApi.getZoomLevel();
	}
	/**
	 * 设置地图比例尺
	 */
	public static void setMapScal(int scalIndex) {
		// The zoom is applied but not persisted here; its stored key changes only in saveParams.
		CldMapApi.setZoomLevel(scalIndex);
		mapScal = scalIndex;
	}

	/**
	 * 初始化参数
	 */
	public static void initParams(){
		// Angle and zoom are applied before centring. The center comes from the last exit
		// position, or else the default map center. The cached angle first takes the engine's
		// mode, so the stored (or options) angle is applied to a new engine.
		mapOptions = CldEngine.getInstance().getMapOptions();
		CldMapApi.setMapAngleView(CldMapApi.getMapViewMode());
		setMapAngleView(CldSetting.getInt("cldmapsetting_mapAngleView", mapOptions.getMapViewMode()));//地图视角
		setMapScal(CldSetting.getInt("cldmapsetting_mapScal", mapOptions.getZoomLevel()));//地图比例
		CldMapApi.setNMapCenter(getLastExitNaviPos());
		mapLevel = "A";
		setShowCollectionIcon(CldSetting.getBoolean("cldmapsetting_isShowCollectionIcon", false));
		setShowOffenUseIcon(CldSetting.getBoolean("cldmapsetting_isShowOffenUseIcon", false));
		
	}
	/**
	 * 重置参数
	 */
	public static void resetParams(){
		mapOptions = CldEngine.getInstance().getMapOptions();
		// mapScal is loaded from the options first, so the setMapScal call below applies the
		// default zoom.
		mapScal = mapOptions.getZoomLevel();
		setMapAngleView(mapOptions.getMapViewMode());//地图视角
		setMapScal(mapScal);//地图比例
		HPDefine.HPWPoint hpwPoint = new HPDefine.HPWPoint();
		hpwPoint.setX(mapOptions.getMapCenter().getX());
		hpwPoint.setY(mapOptions.getMapCenter().getY());
		// Overwrites the stored last exit center with the default center, so a later initParams
		// also opens there.
		setLastExitNaviPos(hpwPoint);
		CldMapApi.setNMapCenter(hpwPoint);
		
		// Both icon toggles are persisted as false.
		setShowCollectionIcon(false);
		setShowOffenUseIcon(false);
	}

	/**
	 * 保存参数
	 */
	public static void saveParams(){
		CldSetting.put("cldmapsetting_isShowOffenUseIcon", isShowOffenUseIcon);
		CldSetting.put("cldmapsetting_isShowCollectionIcon", isShowCollectionIcon);
		CldSetting.put("cldmapsetting_mapAngleView", getMapAngleView());
		// Zoom and angle come from the live map rather than the cached fields, so changes made
		// outside these setters are saved too.
		mapScal = CldMapApi.getZoomLevel();
		CldSetting.put("cldmapsetting_mapScal", mapScal);
		// 保存上次退出时地图中心点出
		setLastExitNaviPos(CldMapApi.getNMapCenter());
	}

}
