// Stand-in for the navigation engine's map settings structures (hmi native library): plain value holders the map view reads and fills.
package hmi.mapctrls;

import hmi.packages.HPDefine;

public class HPMapAPI {

	/** Display values given once before the map starts. */
	public static class HPMapBeforeInit {
		private int hdpi, vdpi, juncViewScale, maxOfNotDisMapLabelPoi, sugArrowSpaceDis, slaveSugArrowSpaceDis;
		private int normalTextSizeOffsetIn3D, farTextSizeOffsetIn3D, displayPOIPicSize, mapBGMode;
		private float scaling = 1f;
		private byte displayMetroPolygon, labelingType;
		private boolean unselectedRouteTmc;
		private Object notDisMapLabelPoi;

		public void setHDPI(int v) { hdpi = v; }
		public int getHDPI() { return hdpi; }
		public void setVDPI(int v) { vdpi = v; }
		public int getVDPI() { return vdpi; }
		public void setScaling(float v) { scaling = v; }
		public float getScaling() { return scaling; }
		public void setJuncViewScale(int v) { juncViewScale = v; }
		public void setNotDisMapLabelPoi(Object v) { notDisMapLabelPoi = v; }
		public void setMaxOfNotDisMapLabelPoi(int v) { maxOfNotDisMapLabelPoi = v; }
		public void setSugArrowSpaceDis(int v) { sugArrowSpaceDis = v; }
		public void setSlaveSugArrowSpaceDis(int v) { slaveSugArrowSpaceDis = v; }
		public void setNormalTextSizeOffsetIn3D(int v) { normalTextSizeOffsetIn3D = v; }
		public void setFarTextSizeOffsetIn3D(int v) { farTextSizeOffsetIn3D = v; }
		public void setDisplayPOIPicSize(int v) { displayPOIPicSize = v; }
		public void setDisplayMetroPolygon(byte v) { displayMetroPolygon = v; }
		public void setUnselectedRouteTmc(boolean v) { unselectedRouteTmc = v; }
		public void setMapBGMode(int v) { mapBGMode = v; }
		public void setLabelingType(byte v) { labelingType = v; }

		void copyFrom(HPMapBeforeInit o) {
			hdpi = o.hdpi; vdpi = o.vdpi; scaling = o.scaling; juncViewScale = o.juncViewScale;
			notDisMapLabelPoi = o.notDisMapLabelPoi; maxOfNotDisMapLabelPoi = o.maxOfNotDisMapLabelPoi;
			sugArrowSpaceDis = o.sugArrowSpaceDis; slaveSugArrowSpaceDis = o.slaveSugArrowSpaceDis;
			normalTextSizeOffsetIn3D = o.normalTextSizeOffsetIn3D; farTextSizeOffsetIn3D = o.farTextSizeOffsetIn3D;
			displayPOIPicSize = o.displayPOIPicSize; displayMetroPolygon = o.displayMetroPolygon;
			unselectedRouteTmc = o.unselectedRouteTmc; mapBGMode = o.mapBGMode; labelingType = o.labelingType;
		}
	}

	/** System settings; the default position is where the map opens. */
	public static class HPMapSysSettings {
		private int hwScaleIndex;
		private boolean highWayScale, fullScreenJV, resetCenter, zoomNormalJV, syncScale;
		private HPDefine.HPWPoint defaultPos = new HPDefine.HPWPoint();
		private String defaultName;

		public void setHWScaleIndex(int v) { hwScaleIndex = v; }
		public void setHighWayScale(boolean v) { highWayScale = v; }
		public void setFullScreenJV(boolean v) { fullScreenJV = v; }
		public void setResetCenter(boolean v) { resetCenter = v; }
		public void setZoomNormalJV(boolean v) { zoomNormalJV = v; }
		public void setSyncScale(boolean v) { syncScale = v; }
		public HPDefine.HPWPoint getDefaultPos() { return defaultPos; }
		public void setDefaultName(String v) { defaultName = v; }
		public String getDefaultName() { return defaultName; }

		void copyFrom(HPMapSysSettings o) {
			hwScaleIndex = o.hwScaleIndex; highWayScale = o.highWayScale; fullScreenJV = o.fullScreenJV;
			resetCenter = o.resetCenter; zoomNormalJV = o.zoomNormalJV; syncScale = o.syncScale;
			defaultPos.setX(o.defaultPos.getX());
			defaultPos.setY(o.defaultPos.getY());
			defaultName = o.defaultName;
		}
	}

	/** User settings: the view's modes, scale and current centre (centre 0). */
	public static class HPMapUserSettings {
		int jvMode, cursorMode, viewMode, renderMode, scaleIndex, scaleIndexOf3D, direction, displayRouteMode;
		int startHour, startMinute, endHour, endMinute;
		boolean displayJV, dynamicRoadName;
		private HPDefine.HPWPoint wpCurrentCenter = new HPDefine.HPWPoint();

		public void setJVMode(int v) { jvMode = v; }
		public void setCursorMode(int v) { cursorMode = v; }
		public int getCursorMode() { return cursorMode; }
		public void setViewMode(int v) { viewMode = v; }
		public int getViewMode() { return viewMode; }
		public void setRenderMode(int v) { renderMode = v; }
		public int getRenderMode() { return renderMode; }
		public void setStartHourOfDay(int v) { startHour = v; }
		public void setStartMinuteOfDay(int v) { startMinute = v; }
		public void setEndHourOfDay(int v) { endHour = v; }
		public void setEndMinuteOfDay(int v) { endMinute = v; }
		public void setDisplayJV(boolean v) { displayJV = v; }
		public void setScaleIndex(int v) { scaleIndex = v; }
		public int getScaleIndex() { return scaleIndex; }
		public void setScaleIndexOf3D(int v) { scaleIndexOf3D = v; }
		public void setDirection(int v) { direction = v; }
		public int getDirection() { return direction; }
		public void setDynamicRoadName(boolean v) { dynamicRoadName = v; }
		public void setDisplayRouteMode(int v) { displayRouteMode = v; }
		public HPDefine.HPWPoint getWpCurrentCenter() { return wpCurrentCenter; }
	}

	/** Display control: scale tables and 3D values. */
	public static class HPMapDisCtrl {
		int[] mapScaleTable;
		private int[] mapScaleTableBirdview;
		private int numOfScaleTableBirdView, maxRoadNameLenIn3D, shadowAlpha, tilePngMinScaleValue;
		private int displayMetroMode, buildingMaxScaleValue;
		private boolean disableARoad, use2DRender, newLookDownAngle, depthBuffer;
		private float[] levelHeight;
		private byte eIconScalesSwitch;
		private float fIconWidthScales, fIconHeightScales;
		private short floorHeightCM;

		public int[] getMapScaleTable() { return mapScaleTable; }
		public void setMapScaleTableBirdview(int[] v) { mapScaleTableBirdview = v; }
		public void setNumOfSacleTableBirdView(int v) { numOfScaleTableBirdView = v; }
		public void setDisableARoad(boolean v) { disableARoad = v; }
		public void setUse2DRender(boolean v) { use2DRender = v; }
		public void setNewLookDownAngle(boolean v) { newLookDownAngle = v; }
		public void setDepthBuffer(boolean v) { depthBuffer = v; }
		public void setLevelHeight(float[] v) { levelHeight = v; }
		public void setMaxRoadNameLenIn3D(int v) { maxRoadNameLenIn3D = v; }
		public void setShadowAlpha(int v) { shadowAlpha = v; }
		public void setTilePngMinScaleValue(int v) { tilePngMinScaleValue = v; }
		public void seteIconScalesSwitch(byte v) { eIconScalesSwitch = v; }
		public void setfIconWidthScales(float v) { fIconWidthScales = v; }
		public void setfIconHeightScales(float v) { fIconHeightScales = v; }
		public void setDisplayMetroMode(int v) { displayMetroMode = v; }
		public void setFloorHeightCM(short v) { floorHeightCM = v; }
		public void setBuildingMaxScaleValue(int v) { buildingMaxScaleValue = v; }

		void copyFrom(HPMapDisCtrl o) {
			mapScaleTable = o.mapScaleTable; mapScaleTableBirdview = o.mapScaleTableBirdview;
			numOfScaleTableBirdView = o.numOfScaleTableBirdView; disableARoad = o.disableARoad;
			use2DRender = o.use2DRender; newLookDownAngle = o.newLookDownAngle; depthBuffer = o.depthBuffer;
			levelHeight = o.levelHeight; maxRoadNameLenIn3D = o.maxRoadNameLenIn3D; shadowAlpha = o.shadowAlpha;
			tilePngMinScaleValue = o.tilePngMinScaleValue; eIconScalesSwitch = o.eIconScalesSwitch;
			fIconWidthScales = o.fIconWidthScales; fIconHeightScales = o.fIconHeightScales;
			displayMetroMode = o.displayMetroMode; floorHeightCM = o.floorHeightCM;
			buildingMaxScaleValue = o.buildingMaxScaleValue;
		}
	}

	/** Screen windows of the views; master is the main map window (inclusive pixel edges). */
	public static class HPMapScreenSettings {
		private HPDefine.HPLRect master = new HPDefine.HPLRect();

		public HPDefine.HPLRect getMaster() { return master; }
	}
}
