// Stand-in for the navigation engine's (hmi native library) system environment: one engine, whose APIs it creates once and hands out.
package hmi.packages;

import hmi.facades.HWDrawableLauncher;
import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapView;

/**
 * Every API is created once, here; the getters return the same objects. The APIs reach each
 * other through this env, so they must not call another getter from their constructors.
 */
public class HPSysEnv {
	private final HPOSEXAPI osexAPI;
	private final HPMapView mapView;
	private final HPVoiceAPI voiceAPI;
	private final HPPOISearchAPI poiSearchAPI;
	private final HPGraphicAPI graphicAPI;
	private final HPGlobalVars globalVars;
	private final HPCommonAPI commonAPI;
	private final HPAddressBookAPI addrBookAPI;
	private final HPGuidanceAPI guidanceAPI;
	private final HPGLAPI glAPI;
	private final HPRoutePlanAPI routePlanAPI;
	private final HPLocAPI locAPI;
	private final HPEmuAPI emuAPI;
	private final HPMathAPI mathAPI;
	private final HPTMCAPI tmcAPI;
	private final HPOffenUsedAPI offenUsedAPI;
	private final HPHistoryPositionAPI historyPositionAPI;
	private final HPHistoryTrackAPI historyTrackAPI;
	private final HPItineraryAPI itineraryAPI;
	private final HPCustomCameraAPI customCameraAPI;
	private final HPParamsAPI paramsAPI;

	private volatile HWPicresAPI picresAPI;
	private volatile HWDrawableLauncher drawableLauncher;
	private volatile int drawingMode;
	private volatile int mapBufferWidth;
	private volatile int mapBufferHeight;
	private volatile int mapBufferDepth;
	private volatile HPInitAPI.HPInitParams initParams = new HPInitAPI.HPInitParams();
	private volatile HPInitAPI.HPFilePath filePath = new HPInitAPI.HPFilePath();

	public HPSysEnv() {
		osexAPI = new HPOSEXAPI(this);
		mapView = new HPMapView(this);
		voiceAPI = new HPVoiceAPI(this);
		poiSearchAPI = new HPPOISearchAPI(this);
		graphicAPI = new HPGraphicAPI(this);
		globalVars = new HPGlobalVars(this);
		commonAPI = new HPCommonAPI(this);
		addrBookAPI = new HPAddressBookAPI(this);
		guidanceAPI = new HPGuidanceAPI(this);
		glAPI = new HPGLAPI(this);
		routePlanAPI = new HPRoutePlanAPI(this);
		locAPI = new HPLocAPI(this);
		emuAPI = new HPEmuAPI(this);
		mathAPI = new HPMathAPI(this);
		tmcAPI = new HPTMCAPI(this);
		offenUsedAPI = new HPOffenUsedAPI(this);
		historyPositionAPI = new HPHistoryPositionAPI(this);
		historyTrackAPI = new HPHistoryTrackAPI(this);
		itineraryAPI = new HPItineraryAPI(this);
		customCameraAPI = new HPCustomCameraAPI(this);
		paramsAPI = new HPParamsAPI(this);
	}

	public HPOSEXAPI getOSEXAPI() {
		return osexAPI;
	}

	public HPMapView getMapView() {
		return mapView;
	}

	public HPVoiceAPI getVoiceAPI() {
		return voiceAPI;
	}

	public HPPOISearchAPI getPOISearchAPI() {
		return poiSearchAPI;
	}

	public HPGraphicAPI getGraphicAPI() {
		return graphicAPI;
	}

	public HPGlobalVars getGlobalVars() {
		return globalVars;
	}

	public HPCommonAPI getCommonAPI() {
		return commonAPI;
	}

	public HPAddressBookAPI getAddrBookAPI() {
		return addrBookAPI;
	}

	public HPGuidanceAPI getGuidanceAPI() {
		return guidanceAPI;
	}

	public HPGLAPI getGLAPI() {
		return glAPI;
	}

	public HPRoutePlanAPI getRoutePlanAPI() {
		return routePlanAPI;
	}

	public HPLocAPI getLocAPI() {
		return locAPI;
	}

	public HPEmuAPI getEmuAPI() {
		return emuAPI;
	}

	public HPMathAPI getMathAPI() {
		return mathAPI;
	}

	public HPTMCAPI getTMCAPI() {
		return tmcAPI;
	}

	public HPOffenUsedAPI getOffenUsedAPI() {
		return offenUsedAPI;
	}

	public HPHistoryPositionAPI getHistoryPositionAPI() {
		return historyPositionAPI;
	}

	public HPHistoryTrackAPI getHistoryTrackAPI() {
		return historyTrackAPI;
	}

	public HPItineraryAPI getItineraryAPI() {
		return itineraryAPI;
	}

	public HPCustomCameraAPI getCustomCameraAPI() {
		return customCameraAPI;
	}

	public HPParamsAPI getParamsAPI() {
		return paramsAPI;
	}

	/** Callers cast it to HWPicresAPI; null until the SDK sets it on task 17. */
	public Object getPicresAPI() {
		return picresAPI;
	}

	public void setPicresAPI(HWPicresAPI picresAPI) {
		this.picresAPI = picresAPI;
	}

	public HWDrawableLauncher getDrawableLauncher() {
		return drawableLauncher;
	}

	public void setDrawableLauncher(HWDrawableLauncher launcher) {
		this.drawableLauncher = launcher;
	}

	public int getDrawingMode() {
		return drawingMode;
	}

	public void setDrawingMode(int mode) {
		this.drawingMode = mode;
	}

	/** Keeps the size of the drawing buffer; the map view stand-in may read it. */
	public void initMapBuffer(int width, int height, int depth) {
		mapBufferWidth = width;
		mapBufferHeight = height;
		mapBufferDepth = depth;
	}

	public int getMapBufferWidth() {
		return mapBufferWidth;
	}

	public int getMapBufferHeight() {
		return mapBufferHeight;
	}

	public int getMapBufferDepth() {
		return mapBufferDepth;
	}

	/** The parameters the SDK filled on task 4; a default set before that. */
	public HPInitAPI.HPInitParams getInitParams() {
		return initParams;
	}

	public void setInitParams(HPInitAPI.HPInitParams params) {
		if (params != null) {
			initParams = params;
		}
	}

	/** The folders the SDK filled on task 10; empty paths before that. */
	public HPInitAPI.HPFilePath getFilePath() {
		return filePath;
	}

	public void setFilePath(HPInitAPI.HPFilePath path) {
		if (path != null) {
			filePath = path;
		}
	}
}
