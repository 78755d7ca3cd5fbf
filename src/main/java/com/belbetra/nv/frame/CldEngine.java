/*
 * Brings up the native navigation engine and the online services around it. init queues a
 * background task that calls HPMainEntry.appInit twice, first with a CoreInitListener of type 1
 * and then type 2. The engine calls back OnInitTask with numbered tasks, and each task code runs
 * one group of the private setup methods against the shared HPSysEnv: resources, screen and memory
 * limits, callbacks, map data, map settings, voice, and online domains. After appInit the task
 * runs initCoreEX to start the online environment, then reports the outcome to the
 * ICldProgressListener. unInit stops and releases that work, saves settings and clears the flags
 * so that init can run again.
 */
package com.belbetra.nv.frame;

import android.util.DisplayMetrics;
import android.view.Display;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldFile;
import com.belbetra.file.CldIniFile;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldProtocolCfg;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.CldMapOptions;
import com.belbetra.nv.map.IMapUpdateListener;
import com.belbetra.nv.map.MapUpdateAfterListener;
import com.belbetra.nv.map.MapUpdateBeforeListener;
import com.belbetra.nv.map.MapUpdateListener;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.online.CldKclanCallBack;
import com.belbetra.nv.online.CldOlsInitListener;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldCommonSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.nv.update.CldUpdateUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.ols.base.CldOlsBase;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldPackage;
import com.belbetra.utils.CldTask;

import hmi.facades.HWDrawableLauncher;
import hmi.facades.HWMediaPlayer;
import hmi.facades.HWOpenGLFactory;
import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMainEntry;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapListener;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGLAPI;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPInitAPI;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPMapWarperGL;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;
import hmi.packages.HPWindowManager;

import java.io.File;

/**
 * 导航SDK算法引擎入口类
 */
public class CldEngine extends CldBaseModel{
	
    /**
     * Lazily created single instance shared by every getInstance caller.
     */
    private static CldEngine coreInitInst = null;
    
	/**
	 * Progress listener taken from init's parameter. It may be null, and every use is guarded.
	 */
	private ICldProgressListener listener;
	/**
	 * Engine environment fetched inside the background init task. setJVStatus reads this field
	 * rather than its own argument.
	 */
	private HPSysEnv mSysEnv;
	private HPOnInitProgress mInitProgress = null;
	private final CldEngineNotifier mNotifier = new CldEngineNotifier();
    /**
     * Denominator for progress reports. Steps 0, 1 and 2 are reported from tasks 17 and 14 and
     * after appInit.
     */
    private int mTotalStep = 3;
    /**
     * Written on the init task's thread when task 14 finishes and read from other threads, hence
     * volatile.
     */
    private volatile boolean isCoreInitOK = false;
    /**
     * Created in initCoreEX and released and nulled in unInit, so a restart builds a fresh one.
     */
    private CldKclanCallBack kclanCallBack;
    private static final char COLOR_DEPTH = 32;
    private static final int MSG_ID_BASE = 1024;
    
    /**
     * initMapBefore reads the center, view mode and render mode from here, so a replacement must
     * be set before the engine reaches task 12.
     */
    private CldMapOptions mapOptions = new CldMapOptions();
	
    
    /**
     * Creates the instance on first call and returns the same object afterwards.
     */
    public static CldEngine getInstance() {
    	if (coreInitInst == null) {
    		coreInitInst = new CldEngine();
    	}
        return coreInitInst;
    }

    public CldMapOptions getMapOptions() {
		return mapOptions;
	}

	public void setMapOptions(CldMapOptions mapOptions) {
		this.mapOptions = mapOptions;
	}
	
	@Override
	public int init(Object param) {
		if (bInit == false) {
			listener  = (ICldProgressListener) param;
			mInitProgress = new HPOnInitProgress();
			if (listener != null) {
				listener.onStart();
			}

			// The whole engine start runs as a queued task, so init returns before any engine
			// callback has happened.
			CldTask.add(new Runnable() {
				public void run() {
					HPMainEntry mainEntry = new HPMainEntry();
					mSysEnv = CldNvBaseEnv.getHpSysEnv();
					if (mSysEnv == null) {
						if (listener != null) {
							listener.onFailure(-1, "system env null!");
						}
						return;
					}
					// First appInit pass with listener type 1. Its return value is not checked,
					// and only the second pass decides success.
					mainEntry.appInit(null, mSysEnv, 0, mInitProgress, new CoreInitListener(1));
					// 引擎初始化
					int result = mainEntry.appInit(null, mSysEnv, 0, mInitProgress, new CoreInitListener(2));
					// Step 2 of 3 is reported whether appInit succeeded or not.
					if (listener != null) {
						listener.updateProgress(2, mTotalStep);
					}
					// 引擎初始化 扩展
					initCoreEX();
					
					// initCoreEX has already run at this point even when result is non-zero. The
					// listener then gets either onFailure with the engine's code or onSuccess.
					if (listener != null) {
						if (result != 0) {
							listener.onFailure(result, "engine appInit fail!");
						} else {
							listener.onSuccess();
						}
					}
					
				}
			});
			// Set as soon as the task is queued, so a second init call made before the task
			// finishes does not queue another start.
			bInit = true;
		}
		
		return 0;
	}

	@Override
	public int unInit() {
		if (bInit == true) {
			CldBaseGlobalvas hmiGvp = CldBaseGlobalvas.getInstance();
			hmiGvp.destroy();
			// The online background work started by initCoreEX stops too.
			CldUpdateUtil.stopCheckUpdate();
			CldKNvTmc.getInstance().stopTask();
			CldKNvTmc.getInstance().unInit();
			CldKNvUser.getInstance().stopTask();
			// The SMS receivers that the start's kclan callback registered are released.
			if (kclanCallBack != null) {
				kclanCallBack.unInit();
				kclanCallBack = null;
			}
			HPKintrAPI.uninit();
			HWOpenGLFactory.UninitOpenGL();
			HPMapWarperGL.reset();
			CldMapApi.destroy();
			CldMapController.getInstatnce().destroy();
			CldMapSetting.saveParams();
			CldNvSetting.saveParams();
			// Both flags are cleared so isCoreInitOK reports false and a later init call starts
			// the engine again.
			bInit = false;
			isCoreInitOK = false;
		}
		return 0;
	}

	@Override
	public Object getParams() {
		return null;
	}

	@Override
	public int setParams(Object params) {
		return 0;
	}

	@Override
	public int loadData() {
		return 0;
	}

	@Override
	public int loadDefaultData() {
		return 0;
	}
	
	public boolean isCoreInitOK() {
		return isCoreInitOK;
	}

	/**
	 * 注册引擎的消息监听接口
	 */
	public void registEngineListener(ICldEngineMsgListener listener) {
		// The notifier lives as long as this object, so listeners registered before init or
		// before a restart are kept.
		mNotifier.registListener(listener);
	}

	/**
	 * 移除引擎的消息监听接口
	 */
	public void removeEngineListener(ICldEngineMsgListener listener) {
		mNotifier.removeListener(listener);
	}
	
	/**
	 * Static, so one statistics listener is shared by every engine instance. HPKintrStatistic
	 * forwards to whatever is set here at callback time.
	 */
	private static HPKintrAPI.HPKintrStatistListener mFlowListener = null;
	
	/**
	 * @param listener
	 */
	public static void setFlowListener(HPKintrAPI.HPKintrStatistListener listener) {
		mFlowListener = listener;
	}
	
	/**
	 * 初始化kclan环境及在线服务参数
	 */
	private void initCoreEX() {
		// Builds the kclan protocol configuration from the app type, the build kind, the app
		// version and the business ID, then starts the online base env, traffic init, map manager
		// and update checking.
		int iAppType = CldOlsEnv.getInstance().getApptype();
		// Version type is 1 for normal builds and 0 when CldNaviUtil reports a test version.
		int iVerType = 1;
		if (CldNaviUtil.isTestVerson()) {
			iVerType = 0;
		}
		String extVer = CldPackage.getAppVersion();
		CldKclanEnv kclanEnv = CldKclanEnv.getInstanc();
		// Registering the callback before initBaseEnv means the environment has it from its first
		// use.
		kclanCallBack = new CldKclanCallBack(CldNvBaseEnv.getAppContext());
		kclanEnv.setCallBack(kclanCallBack);

		kclanEnv.initBaseEnv();
		CldProtocolCfg cldCfg = new CldProtocolCfg(iAppType, iVerType, extVer);
		cldCfg.BussinessID = CldOlsEnv.getInstance().getBussinessid();
		CldLog.d("kclan","initKclan:AppType="+cldCfg.AppType+",BussinessID="+cldCfg.BussinessID+",ExternalVer="+cldCfg.ExternalVer+",VersionType="+cldCfg.VersionType);
		kclanEnv.initProtocol(cldCfg);
		// The kclan log goes to kclan.txt in the app log directory, with 4*1024*1024 = 4,194,304
		// passed as the size argument.
		kclanEnv.setLogFile(CldNvBaseEnv.getAppLogFilePath() + "/" + "kclan.txt", 4*1024*1024);
		String curMapVer = CldMapMgrUtil.getCurrentMapVer();
		CldOlsBase.CldOlsUpdateParam param = new CldOlsBase.CldOlsUpdateParam();
		// Joins the first 12 characters of the project info with map-version characters 0–2 and
		// 7–10. Shorter strings throw StringIndexOutOfBoundsException here and abort the rest of
		// initCoreEX.
		param.appver = CldAppUtilJni.getProjectInfo().substring(0, 12) + curMapVer.substring(0, 3) + curMapVer.substring(7, 11);
		param.mapver = CldMapMgrUtil.getCurrentMapVer();
		CldOlsBase.getInstance().updateBaseEnv(param, new CldOlsInitListener());
		CldKNvTmc.getInstance().init();
		// Called with the same map version string that was read before updateBaseEnv.
		CnvMapMgr.getInstance().initMapMgr(curMapVer);
		CldUpdateUtil.startCheckUpdate();
	}

	/**
	 * 调整JV_FileAPI设置
	 */
	private void setFileAPI(HPSysEnv sysEnv) {
		// Points the native file layer at the app path and selects file API mode 1.
		HPOSEXAPI osexAPI = sysEnv.getOSEXAPI();
		osexAPI.setExecutePath(CldNvBaseEnv.getAppPath());
		osexAPI.setFileApi(1);
	}

	/***
	 * description: 设置lay文件位置、dll资源文件
	 */
	private void setProjectFileName(HPSysEnv sysEnv, Object params) {
		// Installs a new HWPicresAPI and drawable launcher on the environment. setPicresParams and
		// setSymbolParams later read back this picres object and cast it to HWPicresAPI.
		this.setFileAPI(sysEnv);
		HWDrawableLauncher launcher = null;
		if (sysEnv != null) {
			HWPicresAPI picresApI = new HWPicresAPI();
			sysEnv.setPicresAPI(picresApI);
			launcher = new HWDrawableLauncher(picresApI);
			sysEnv.setDrawableLauncher(launcher);
			logToFile("setDrawableLauncher:" + launcher);
		}
		// 设置layer文件位置
		HPDefine.HPStringResult pFileName = (HPDefine.HPStringResult) params;
		// The layout directory is written into the engine's result holder only when the task
		// passed one.
		if (pFileName != null) {
			pFileName.setArrayList(CldNvBaseEnv.getAppPath() + "/lay/720x1280/");
		}
	}

	/***
	 * description: 清理不完整的缓存文件并加载地图数据
	 * 
	 * @return
	 */
	private int initMapData(HPSysEnv sysEnv) {
		// Both cache halves are deleted if either one is missing, so a lone .CDT or .CDX never
		// survives into loadData. When both exist they are kept.
		String cacheCDT = CldNvBaseEnv.getAppPath() + "/" + "NaviDBuf.CDT";
		String cacheCDX = CldNvBaseEnv.getAppPath() + "/" + "NaviDBuf.CDX";
		if (!CldFile.isExist(cacheCDT) || !CldFile.isExist(cacheCDX)) {
			CldFile.delete(cacheCDT);
			CldFile.delete(cacheCDX);
		}
		return CldMapLoader.loadData(sysEnv);
	}

	/**
	 * 设置从模组API入参
	 */
	private void setModuleParams(Object params) {
		// Fills the engine's path holder. A null holder leaves the engine defaults.
		HPInitAPI.HPFilePath filePath = (HPInitAPI.HPFilePath)params;
		if (filePath == null) {
			return;
		}

		// User parameters live in a subfolder named after the saved lastUserId. With no saved
		// value the folder is "0".
		String paramsPath = CldNvBaseEnv.getUserParamFilePath() + "/" + CldSetting.getLong("lastUserId", 0L);
		String mainPath = CldNvBaseEnv.getAppPath();
		String ttsPath = mainPath;
		String locParamsPath = paramsPath;
		filePath.setMapFilePath(mainPath);
		filePath.setParamsFilePath(paramsPath);
		filePath.setTTSFilePath(ttsPath);
		filePath.setLocParamsFilePath(locParamsPath);
		filePath.setWaveTempFilePath(getWaveTempFilePath());
	}
	
	/**
	 *@return 临时文件夹目录(应用缓存目录)
	 */
	private String getWaveTempFilePath() {
		return CldNvBaseEnv.getAppContext().getCacheDir().getAbsolutePath();
	}

	/**
	 * 地图引擎初始化之前参数设置
	 */
	private void initMapBefore(HPSysEnv sysEnv) {
		// Reads the current system and user map settings, overrides selected fields, and writes
		// both back. It returns without changes when there is no environment or map view.
		HPMapAPI.HPMapBeforeInit mapbeforeinit = new HPMapAPI.HPMapBeforeInit();

		HPMapAPI.HPMapSysSettings sysSetting = new HPMapAPI.HPMapSysSettings();
		HPMapAPI.HPMapUserSettings usersetting = new HPMapAPI.HPMapUserSettings();
		HPWindowManager windowMan;

		if (sysEnv == null) return;
		HPMapView mapView = sysEnv.getMapView();
		if (mapView == null) return;
		mapView.getSysSettings(sysSetting, mapbeforeinit);
		sysSetting.setHWScaleIndex(4);
		sysSetting.setHighWayScale(true);
		sysSetting.setFullScreenJV(true); // jv1
		sysSetting.setResetCenter(true);
		sysSetting.setZoomNormalJV(false); // jv1 缩放图标缩小
		sysSetting.setSyncScale(true);
		// The default position comes from mapOptions, and the user's current center is later
		// copied from it, so both start at the same point.
		sysSetting.getDefaultPos().setX(mapOptions.getMapCenter().getX());
		sysSetting.getDefaultPos().setY(mapOptions.getMapCenter().getY());
		sysSetting.setDefaultName("创建大厦");

		mapView.getUserSettings(usersetting);
		usersetting.setJVMode(1); // jv1
		usersetting.setCursorMode(0);
		usersetting.setViewMode(mapOptions.getMapViewMode());
		usersetting.setRenderMode(mapOptions.getMapRenderMode());

		// Sets the start of the time window to 07:00 and the end to 19:00 through the four hour
		// and minute setters.
		usersetting.setStartHourOfDay(7);
		usersetting.setStartMinuteOfDay(0);
		usersetting.setEndHourOfDay(19);
		usersetting.setEndMinuteOfDay(0);
		usersetting.setDisplayJV(true); // jv1
		usersetting.setScaleIndex(2);
		usersetting.setScaleIndexOf3D(2);
		usersetting.setDirection(0);
		usersetting.setDynamicRoadName(true);
		usersetting.setDisplayRouteMode(1);
		usersetting.getWpCurrentCenter().setX(sysSetting.getDefaultPos().getX());
		usersetting.getWpCurrentCenter().setY(sysSetting.getDefaultPos().getY());

		windowMan = new HPWindowManager(CldNvBaseEnv.getAppContext());
		Display display = windowMan.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// The DPI given to the engine is capped at 320 and the remainder becomes a scale factor.
		// For example, 480 dpi gives fDpi 320 and dpiScale 1.5, while 240 dpi gives 240 and 1.0.
		float fDpi = outMetrics.densityDpi;
		fDpi = fDpi < 320 ? fDpi : 320;
		float dpiScale = outMetrics.densityDpi / fDpi;

		mapbeforeinit.setHDPI((int) fDpi);
		mapbeforeinit.setVDPI((int) fDpi);
		mapbeforeinit.setScaling(dpiScale);
		mapbeforeinit.setJuncViewScale(4000);
		mapbeforeinit.setNotDisMapLabelPoi(null);
		mapbeforeinit.setMaxOfNotDisMapLabelPoi(0);
		mapbeforeinit.setSugArrowSpaceDis(50);
		mapbeforeinit.setSlaveSugArrowSpaceDis(50);
		mapbeforeinit.setNormalTextSizeOffsetIn3D(0);
		mapbeforeinit.setFarTextSizeOffsetIn3D(4);
		mapbeforeinit.setDisplayPOIPicSize(2);
		mapbeforeinit.setDisplayMetroPolygon((byte) 2);
		mapbeforeinit.setUnselectedRouteTmc(true);
		mapbeforeinit.setMapBGMode(1);
		mapbeforeinit.setLabelingType((byte)2);

		// Nothing takes effect until these two setters push the modified copies back to the map
		// view.
		mapView.setSysSettings(sysSetting, mapbeforeinit);
		mapView.setUserSettings(usersetting);
	}
	
	/**
	 * 设置语音系统参数
	 */
	protected void setVoiceSysSettings(HPSysEnv sysEnv) {
		// Reads the engine's voice settings, then changes the TTS buffer to 700*1024*4 = 2,867,200
		// bytes and sets the speed value before writing them back.
		HPVoiceAPI.HPVoiceSysSettings sysSettings = new HPVoiceAPI.HPVoiceSysSettings();
		HPVoiceAPI voiceApi = sysEnv.getVoiceAPI();
		voiceApi.getSysSettings(sysSettings);
		sysSettings.setTTSBufferBytes(700 * 1024 * 4);
		sysSettings.setTTSSpeed(3276);
		voiceApi.setSysSettings(sysSettings);
		voiceApi.setDigitReadType(0);
	}
	

	private void setOnLineSearch(HPSysEnv sysEnv, boolean flag) {
		// Toggles the POI search Internet flag (1 for true, 0 for false) and is skipped when the
		// search API is absent.
		HPPOISearchAPI poiApi = sysEnv.getPOISearchAPI();
		if (poiApi != null) {
			HPPOISearchAPI.HPPSSysSettings out_pSysSettings = new HPPOISearchAPI.HPPSSysSettings();
			poiApi.getSysSettings(out_pSysSettings);
			out_pSysSettings.setInternet((short) (flag ? 1 : 0));
			poiApi.setSysSettings(out_pSysSettings);
		}
	}
	
	/**
	 * 资源文件
	 */
	private int initResource(HPSysEnv sysEnv) {
		// Adds commdata.ndz from the app path to the engine's packs and returns addPack's code.
		// The caller in task 4 ignores that code.
		String zipFilePath = CldNvBaseEnv.getAppPath() + "/" + "commdata.ndz";
		HPOSEXAPI osexAPI = sysEnv.getOSEXAPI();
		return osexAPI.addPack(zipFilePath);
	}
	

	private void setInitParams(HPSysEnv sysEnv, Object params) {
		// Sizes the screen, frame buffer, memory pools and record limits in the engine's init
		// parameters. It ends by allocating the map buffer and publishing the screen rectangle and
		// center.
		HPInitAPI.HPInitParams sysInitParams = (HPInitAPI.HPInitParams) params;
		if (sysInitParams == null) {
			return;
		}
		
		HPWindowManager windowMan = new HPWindowManager(CldNvBaseEnv.getAppContext());
		Display display = windowMan.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int statusHeight = 0;
		// The status bar height is looked up from the platform dimension resource and stays 0 if
		// that resource is not found.
		int resourceId = CldNvBaseEnv.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusHeight = CldNvBaseEnv.getAppContext().getResources().getDimensionPixelSize(resourceId);
		}
		sysInitParams.setScreenWidth(outMetrics.widthPixels);
		// Usable height excludes the status bar. For example, 1920 pixels with a 72-pixel bar
		// gives 1848.
		sysInitParams.setScreenHeight(outMetrics.heightPixels - statusHeight);
		sysInitParams.setFBWidth(outMetrics.widthPixels);
		sysInitParams.setFBHeight(outMetrics.heightPixels - statusHeight);

		// The map pool size rises with density: 12 MB up to 320 dpi, 16 MB above 320, and 20 MB
		// above 400.
		int MAX_MAP_POOL_SIZE = 12 * 1024 * 1024;
		display.getMetrics(outMetrics);
		if (outMetrics.densityDpi > 400) {
			MAX_MAP_POOL_SIZE = 20 * 1024 * 1024;
		} else if (outMetrics.densityDpi > 320) {
			MAX_MAP_POOL_SIZE = 16 * 1024 * 1024;
		}
        // On tablets the density choice is replaced by six screens of 2 bytes per pixel. For
        // example, 1200×1920 gives 1200*1920*2*6 = 27,648,000 bytes.
        if (CldPhoneManager.isTabletDevice(CldNvBaseEnv.getAppContext())){
            int oneScreenMemory = outMetrics.heightPixels * outMetrics.widthPixels * 2;
            MAX_MAP_POOL_SIZE = 6 * oneScreenMemory;
        }

		sysInitParams.setMapPoolSize(MAX_MAP_POOL_SIZE);
		sysInitParams.setSizeOfDetailRouteBuff(1024 * 1024);
		sysInitParams.setScreenColorDepth(COLOR_DEPTH);
		sysInitParams.setFBColorDepth(COLOR_DEPTH);
		sysInitParams.setSingleThread(true);
		sysInitParams.setMinOfMsg(MSG_ID_BASE);
		sysInitParams.setOnline(true);// 默认在线
		sysEnv.setDrawingMode(1);
		sysInitParams.setMaxOfAddressBookItems(500);
		sysInitParams.setMaxOfAddressBookGroups(2 + 20);
		sysInitParams.setMaxGroupOfItem(200);// 限制单个文件夹最大数据
		sysInitParams.setMaxOfHistoryTrackItems(15);// 限制数量
		sysInitParams.setMaxOfOffenUsedItems(8);// 限制常用地址
		sysInitParams.setIgnore3DCityImageFile(true);
		sysInitParams.setMaxOfHistoryPositionItems(100);// 限制数量
		sysInitParams.setMaxOfCustomCameraItems(500);
		
		sysInitParams.setMultiRoute(true);
		sysInitParams.setMRDynamicMem(true);
		sysInitParams.setMaxOfRpAvoided(2);
		sysInitParams.setMaxOfRpJamLinks(64);
		sysInitParams.setMaxOfRpPassed(20);
		sysInitParams.setMaxOfRpRS(100);
		sysInitParams.setNumOfRpRSPerPage(6);

		sysInitParams.setSupportedDepth(true);
		// This second call replaces the 1 MB detail-route buffer set above, so 4 MB is what the
		// engine receives.
		sysInitParams.setSizeOfDetailRouteBuff(4 * 1024 * 1024);
		sysInitParams.setTMC(true);
		sysInitParams.setBlKTmc(true);
		sysInitParams.setBlKCloud(true);
		
		// Must follow the width, height and color-depth setters, because it reads them back from
		// sysInitParams.
		sysEnv.initMapBuffer(sysInitParams.getScreenWidth(), sysInitParams.getScreenHeight(), sysInitParams.getScreenColorDepth());
		sysInitParams.setDeviceID(CldCommonSetting.getInstatnce().getDeviceID());
		sysInitParams.setLicense(CldCommonSetting.getInstatnce().getLicense());
		sysInitParams.setBlKCloud(true);

		CldBaseGlobalvas hmi_gvp = CldBaseGlobalvas.getInstance();
		hmi_gvp.getScreenRect().setLeft(0L);
		hmi_gvp.getScreenRect().setTop(0L);
		// Width and height are rounded down to even numbers before subtracting 1. For example, a
		// width of 1081 gives right = 1079.
		hmi_gvp.getScreenRect().setRight((outMetrics.widthPixels >> 1 << 1) - 1);
		hmi_gvp.getScreenRect().setBottom((outMetrics.heightPixels >> 1 << 1) - 1);
		// Center is half of right and bottom, truncated to short. For example, right 1079 gives x
		// = 539.
		hmi_gvp.getMapScreenCenter().setX((short) (hmi_gvp.getScreenRect().getRight() / 2));
		hmi_gvp.getMapScreenCenter().setY((short) (hmi_gvp.getScreenRect().getBottom() / 2));
	}
	
	/**
	 * Screen-copy callback that does nothing and reports 0.
	 */
	private class HMIGRCopyScreenToTargetListener implements HPGraphicAPI.HPCopyScreenToTargetInterface {

		@Override
		public int OnCopyScreenToTarget(int hVSN, int iBitCount, byte[] in_pSrc, HPDefine.HPIRect in_pIRtSRect, int iSrcWidth, int iSrcHeight,
				HPDefine.HPIRect in_pIRtDect) {
			return 0;
		}
		
	}

	/**
	 * Scales engine JPEG data to RGB565 through the native OSEX API. It does nothing when the
	 * environment or OSEX API is missing.
	 */
	private class HMIScaleJpegToRgb565Interface implements HPGraphicAPI.HPScaleJpegToRgb565Interface {
		HPSysEnv m_SysEnv = null;

		public HMIScaleJpegToRgb565Interface(HPSysEnv env) {
			m_SysEnv = env;
		}

		// ////////////////////////////////////////////////////////////////////////////////////////
		// 把JPEG图片按指定宽度,高度缩放,转换为RGB565,输出,供UI显示用。
		// blDayToNight:此图是否需要进行昼夜间模式转换(道路图标不需要,3D立交、车辆位置图标需要)。
		// ////////////////////////////////////////////////////////////////////////////////////////
		public void OnScaleJpegToRgb565(Object in_pJpegData, int lJpegBytes, Object out_pRgb565Data, int lDestW, int lDestH, Object out_lpWidth,
				Object out_lpHeight, boolean blDayToNight) {
			HPSysEnv env = m_SysEnv;
			if (env == null) {
				return;
			}
			HPOSEXAPI osexApi = env.getOSEXAPI();
			if (osexApi != null) {

				// The day-to-night flag becomes 1 or 0. The remaining numeric arguments are fixed
				// and match those given to day2NightJV.
				int result = osexApi.scaleJPEGJV((byte[]) in_pJpegData, lJpegBytes, (byte[]) out_pRgb565Data, lDestW, lDestH, (HPDefine.HPIntResult) out_lpWidth,
						(HPDefine.HPIntResult) out_lpHeight, 1, (blDayToNight == true ? 1 : 0), 480, 60, 230, 80, 35, 0);

				{
					CldLog.i("OnScaleJpegToRgb565 result = " + result);
				}
			}
		}
	};

	/**
	 * Optionally converts an RGB565 image to night colors in place, then scales it into the output
	 * buffer.
	 */
	private class HMIScaleRgb565Interface implements HPGraphicAPI.HPScaleRgb565Interface {
		HPSysEnv m_SysEnv = null;

		public HMIScaleRgb565Interface(HPSysEnv env) {
			m_SysEnv = env;
		}

		// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// 把RGB565图片按指定宽度,高度缩放,输出,供UI使用。
		// in_pSrcRgb565Data : 输入RGB565图的指针。
		// lSrcW,lSrcH:输入RGB565图的宽度,高度,单位:像素。
		// out_pDestRgb565Data : 输出RGB565图。
		// lDestW,lDestH:输出RGB565图的宽度,高度,单位:像素。
		// lRgbFilterColor:RGB565图需要过滤的颜色,单位RGB规范:RGB565。
		// blDayToNight:此图是否需要进行昼夜间模式转换(道路图标不需要,3D立交、车辆位置图标需要)。
		// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		public void OnScaleRgb565(Object in_pSrcRgb565Data, int lSrcW, int lSrcH, Object out_pDestRgb565Data, int lDestW, int lDestH,
				int lRgbFilterColor, boolean blDayToNight) {
			HPSysEnv env = m_SysEnv;
			if (env == null) {
				return;
			}
			HPOSEXAPI osexApi = env.getOSEXAPI();
			int result = 0;

			if (blDayToNight) {
				result = osexApi.day2NightJV((byte[]) in_pSrcRgb565Data, lSrcW, lSrcH, 480, 60, 230, 80, 35, 0);
				{
					CldLog.i("day2NightJV result = " + result);
				}
			}
			// Scaling runs when no conversion was asked for, since result is still 0, or when the
			// conversion returned 0. A failed conversion skips scaling.
			if (result == 0) {
				result = osexApi.scaleRGB565JV((byte[]) in_pSrcRgb565Data, lSrcW, lSrcH, (byte[]) out_pDestRgb565Data, lDestW, lDestH,
						lRgbFilterColor);
				{
					CldLog.i("scaleRGB565JV result = " + result);
				}
			}

		}

	}

	/**
	 * Installs the three graphics callbacks on the engine's graphic API, giving the two scalers
	 * this environment.
	 */
	protected void setGrListener(HPSysEnv sysEnv) {
		HPGraphicAPI.HPGraphicListener grListener = new HPGraphicAPI.HPGraphicListener();
		grListener.setOnCopyScreenToTargetListener(new HMIGRCopyScreenToTargetListener());
		grListener.setOnScaleJpegToRgb565Listener(new HMIScaleJpegToRgb565Interface(sysEnv));
		grListener.setOnScaleRgb565Listener(new HMIScaleRgb565Interface(sysEnv));
		HPGraphicAPI grAPI = sysEnv.getGraphicAPI();
		grAPI.setGraphicListener(grListener);
	}

	/**
	 * Wires the before-update and after-update callbacks and the pin, camera and safety draw
	 * callbacks into the engine's global variables.
	 */
	protected void setMapListener(HPSysEnv sysEnv) {
		HPGlobalVars hp_gvp = sysEnv.getGlobalVars();
		HPMapListener mapListener = new HPMapListener();
		mapListener.setOnBeforeUpdate(new MapUpdateBeforeListener());
		mapListener.setOnMasterAfterUpdate(new MapUpdateAfterListener());
		mapListener.setOnSlaveAfterUpdate(new HMIOnSlaveAfterUpdateInterface(sysEnv));
		// 扎针信息
		mapListener.setDrawAlongRoutePinEx(new HPMapListener.HPOnDrawAlongRoutePinExInterface() {

			@Override
			public boolean OnDrawAlongRoutePinEx(Object pPinExInfo, Object pPinExDetail, Object pPoint, short hVsn) {
				// The update listener is fetched on every call, so one registered later still
				// receives callbacks. The method returns true only when a listener exists and the
				// call was forwarded.
				IMapUpdateListener mapListener = CldMapController.getInstatnce().getMapUpdateListener();
				if (mapListener != null) {
					mapListener.onDrawAlongRoutePinEx(pPinExInfo, pPinExDetail, (HPDefine.HPPoint) pPoint, hVsn);
					return true;
				}
				return false;
			}
		});

		// 摄像头
		mapListener.setDrawCamera(new HPMapListener.HPOnDrawCameraInterface() {

			@Override
			public boolean OnDrawCamera(Object pCamera, Object pt, Object pt3D, byte isCustomCamra, byte isPlaying, short hVsn) {
				IMapUpdateListener mapListener = CldMapController.getInstatnce().getMapUpdateListener();
				if (mapListener != null) {
					mapListener.onDrawCamera((HPCommonAPI.HPCamera) pCamera, (HPDefine.HPPoint) pt, (HPDefine.HPPoint) pt3D, isCustomCamra, isPlaying, hVsn);
					return true;
				}
				return false;
			}
		});

		// 安全提示
		mapListener.setDrawSafety(new HPMapListener.HPOnDrawSafetyInterface() {

			@Override
			public boolean OnDrawSafety(Object pSafety, Object pt, byte isPlaying, short hVsn) {
				IMapUpdateListener mapListener = CldMapController.getInstatnce().getMapUpdateListener();
				if (mapListener != null) {
					mapListener.onDrawSafety((HPCommonAPI.HPSafety) pSafety, (HPDefine.HPPoint) pt, isPlaying, hVsn);
					return true;
				}
				return false;
			}
		});

		hp_gvp.setMapListener(mapListener);
		// A separate view-update listener is set alongside the map listener.
		hp_gvp.setMapViewUpdateListener(new MapUpdateListener());
	}

	/**
	 * Slave-view after-update callback that ignores its arguments and returns 0.
	 */
	protected class HMIOnSlaveAfterUpdateInterface implements HPMapListener.HPOnSlaveAfterUpdateInterface {

		public HMIOnSlaveAfterUpdateInterface(HPSysEnv sysEnv) {
		}

		@Override
		public int OnSlaveAfterUpdate(Object in_ptScreen, int hVSN) {
			return 0;
		}
	}
	
	/**
	 * 语音系统设置
	 */
	protected void setVoiceListener(HPSysEnv sysEnv) {
		// Connects engine voice events to the media player and to whatever CldVoiceApi listener is
		// current when each event fires.
		HPVoiceAPI voiceApi = sysEnv.getVoiceAPI();
		HPVoiceAPI.HPVoiceListener listener = new HPVoiceAPI.HPVoiceListener();
		
		CldBaseGlobalvas hmiGvp = CldBaseGlobalvas.getInstance();
		listener.setOnPlaySoundListener(new HMIVoicePlaySoundListener(hmiGvp.getMediaPlayer()));
		listener.setOnReplaceTextListener(new HPVoiceAPI.HPReplaceTextInterface() {
			@Override
			public int OnReplaceText(int lVoiceID, String in_puiText, Object out_puiText, Object in_out_lpWords) {
				// Voice IDs 162 and 163 also call CldGuide.onOverSpeed before the text-replacement
				// listener runs.
				if (lVoiceID == 162 || 163 == lVoiceID) {
					CldGuide.onOverSpeed();
				}
				CldVoiceApi.IVoiceListener iv = CldVoiceApi.getVoiceListener();
				if (iv != null) {
					CldLog.i("Voice","lVoiceID:" + lVoiceID + "in_puiText:" + in_puiText + "out_puiText:" + ((HPDefine.HPString) out_puiText).getData());
					return iv.onTextReplace(lVoiceID, in_puiText, (HPDefine.HPString) out_puiText);
				}
				return 0;
			}
		});
		listener.setOnStartListener(new HPVoiceAPI.HPVoiceStartInterface() {

			@Override
			public void OnStart() {
				CldVoiceApi.IVoiceListener iv = CldVoiceApi.getVoiceListener();
				if (iv != null) {
					iv.onStart();
				}
			}
		});
		listener.setOnStopListener(new HPVoiceAPI.HPVoiceStopInterface() {

			@Override
			public void OnStop() {
				CldVoiceApi.IVoiceListener iv = CldVoiceApi.getVoiceListener();
				if (iv != null) {
					iv.OnStop();
				}
			}
		});
		
		voiceApi.setVoiceListener(listener);
	}
	
	/**
	 * Plays engine sound files through the player captured at registration time. It always returns
	 * 0, even when playback is skipped.
	 */
	protected class HMIVoicePlaySoundListener implements HPVoiceAPI.HPVoicePlaySoundInterface {

		private HWMediaPlayer mediaPlayer = null;

		public HMIVoicePlaySoundListener(HWMediaPlayer player) {
			mediaPlayer = player;
		}

		@Override
		public int OnPlaySound(String fileName, boolean bMixing) {
			// Nothing is played when there is no player or when CldNvSetting turns voice playback
			// off.
			if (mediaPlayer != null) {
				if (CldNvSetting.isPlayVoice()) {
					mediaPlayer.play(fileName, bMixing);
				}
			}
			return 0;
		}

	}

	
	/**
	 * Engine message handler installed by setHCAPI, handing each message to the shared notifier so
	 * registered ICldEngineMsgListeners receive it.
	 */
	private class HMIOSEXMessage implements HPOSEXAPI.HPOSEXMessageInterface {

		@Override
		public int onTransferMessage(Object in_Handle, int ulMsg, int ulParams1, int ulParams2) {
			// Every engine message is forwarded to the notifier; message 1034 is additionally
			// logged.
			if (mNotifier != null) {
				mNotifier.messageNotify(ulMsg, ulParams1, ulParams2);
				if (1034 == ulMsg) {
					CldLog.d("SR","ulMsg:" + ulMsg);
				}
			}

			return 0;
		}

	}

	/**
	 * Sets the magic code, message handler and FreeType size table on the OSEX API, then installs
	 * the graphics, map and voice callbacks, all during task 5.
	 */
	private void setHCAPI(HPSysEnv sysEnv) {
		HPOSEXAPI osexAPI = sysEnv.getOSEXAPI();
		osexAPI.setMagicCode(CldCommonSetting.getInstatnce().getMagicCode());
		HMIOSEXMessage messager = new HMIOSEXMessage();
		osexAPI.setMsgApi(messager, messager);
		// Eight ascending font sizes, from 9 to 30, passed to setFreetypeMapTable.
		int[] fontTable = new int[8];
		fontTable[0] = 9;
		fontTable[1] = 10;
		fontTable[2] = 12;
		fontTable[3] = 15;
		fontTable[4] = 18;
		fontTable[5] = 22;
		fontTable[6] = 24;
		fontTable[7] = 30;

		osexAPI.setFreetypeMapTable(fontTable);
		this.setGrListener(sysEnv);
		this.setMapListener(sysEnv);
		this.setVoiceListener(sysEnv);
	}
	
	/**
	 * Only logs the license check result. Initialization continues either way.
	 */
	private void checkLicense(HPSysEnv sysEnv) {
		HPCommonAPI commonAPI = sysEnv.getCommonAPI();
		boolean result = commonAPI.checkLicense(CldCommonSetting.getInstatnce().getLicense());
		if (result == true) {
			CldLog.i("check license succeed!");
		}else {
			CldLog.e("check license failed!");
		}
	}
	
	/**
	 * Adjusts map display control after the map exists, fixes an invalid center, then records the
	 * map version from the manifest.
	 */
	void initMapAfter(HPSysEnv sysEnv) {
		HPMapAPI.HPMapDisCtrl disCtrl = new HPMapAPI.HPMapDisCtrl();

		if (sysEnv == null) return;

		HPMapView mapView = sysEnv.getMapView();
		mapView.getDisCtrl(disCtrl);
		// The bird-view scale table starts as a copy of the normal scale table.
		disCtrl.setMapScaleTableBirdview(disCtrl.getMapScaleTable());
		disCtrl.setNumOfSacleTableBirdView(5);

		// 设置地图控制参数
		disCtrl.setDisableARoad(true); // 强制不绘制虚拟路
		// 三维渲染
		disCtrl.setUse2DRender(true);
		disCtrl.setNewLookDownAngle(true);
		
		// 先读取中心点，中心点值无效时，使用默认值
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		mapView.getCenter(0, wPoint);
		// A center with x or y at 0 or below counts as unset and is replaced by a fixed default
		// point.
		if (wPoint.getX() <= 0 || wPoint.getY() <= 0) {
			wPoint.setX(410817200L);
			wPoint.setY(81362500L);
			mapView.setCenter(0, wPoint);
		}
		
		float[] pfZLevelHeight = new float[5];
		pfZLevelHeight[0] = 6;
		pfZLevelHeight[1] = 4;
		pfZLevelHeight[2] = 3;
		pfZLevelHeight[3] = 2;
		pfZLevelHeight[4] = 2;
		disCtrl.setLevelHeight(pfZLevelHeight);
		disCtrl.setMaxRoadNameLenIn3D(10);
		disCtrl.setShadowAlpha(128);
		int[] scaleTable = disCtrl.getMapScaleTable();
		// The minimum value for PNG tiles is the eleventh entry of the scale table, which
		// therefore needs at least 11 entries.
		disCtrl.setTilePngMinScaleValue(scaleTable[10]);
		disCtrl.seteIconScalesSwitch((byte) 3);
		disCtrl.setfIconWidthScales(1.0f);
		disCtrl.setfIconHeightScales(1.0f);
		disCtrl.setDisplayMetroMode(1);
		disCtrl.setFloorHeightCM((short) 100);
		disCtrl.setBuildingMaxScaleValue(4777);
		
		disCtrl.setDepthBuffer(true);
		// This replaces the count of 5 set earlier, so the bird-view table is sent with 17
		// entries.
		disCtrl.setNumOfSacleTableBirdView(17);
		mapView.setDisCtrl(disCtrl);
		// The map version from the manifest is stored as current, passed to the loader and written
		// to file, so later calls to getCurrentMapVer, such as the one in initCoreEX, see it.
		HPOSALDefine.HPManifestInfo out_manifest_v2 = new HPOSALDefine.HPManifestInfo();
		CldNvBaseEnv.getHpSysEnv().getOSEXAPI().getManifestGetInfo(out_manifest_v2);
		CldMapMgrUtil.setCurrentMapVer(out_manifest_v2.getMapVersion2());
		CldMapLoader.updateMapInfo(out_manifest_v2);
		CldMapLoader.saveMapVer2File(out_manifest_v2.getMapVersion2());
	}

	 /**
	  * Seeds the address book when it has fewer than two groups. It wipes every group, adds two
	  * named groups and saves. Books with two or more groups are left untouched.
	  */
	 public void InitAddressBook(HPSysEnv sysEnv) {
	        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
	        if (addressBookApi.getGroupCount() < 2) { // 默认以及初始化
	            addressBookApi.deleteGroup(-1); // 全部删除
	            addressBookApi.addGroup("吃喝玩乐", null);
	            addressBookApi.addGroup("加油停车", null);
	            addressBookApi.save();
	        }
	    }
	 
	 
		/**
		 * Loads the symbol resource file into the picres API set by setProjectFileName. It does
		 * nothing when that API is missing.
		 */
		private void setSymbolParams(HPSysEnv sysEnv) {
			String mainPath = CldNvBaseEnv.getAppPath();
			HWPicresAPI picResApi = (HWPicresAPI) sysEnv.getPicresAPI();
			String symbolFileName = mainPath + "/carelandpicsymbol.dll";
			if (picResApi != null) {
				int result = picResApi.initSymbol(symbolFileName);
				if (result == 0) {
					CldLog.i("init resource succeed!");
				}else {
					CldLog.e("init resource failed!");
				}
			}
		}

	/**
	 * Sets both picture flags on and ZV off in the guidance API obtained from mSysEnv.
	 */
	private void setJVStatus(HPSysEnv sysEnv, boolean flag) {
		HPGuidanceAPI mGuidance = mSysEnv.getGuidanceAPI();
		if (mGuidance != null) {
			HPGuidanceAPI.HPGDJVStatus in_out_ptJVStatus = new HPGuidanceAPI.HPGDJVStatus();

			in_out_ptJVStatus.setNormalPic(true);
			in_out_ptJVStatus.setSpecPic(true);
			in_out_ptJVStatus.setZV(false);

			mGuidance.setJVStatus(in_out_ptJVStatus);
		}

	}

	/**
	 * 加载resdata.ndz资源包（存在时）
	 */
	protected int initResData() {
		// Adds resdata.ndz only when the file exists, and returns 0 when it is absent.
		String zipFilePath = CldNvBaseEnv.getAppPath() + "/resdata.ndz";
		int hml_err_code = 0;
		HPOSEXAPI osexAPI = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
		File f = new File(zipFilePath);
		if (f.exists()) {
			hml_err_code = osexAPI.addPack(zipFilePath);
			logToFile("osexAPI.addPack :resdata.ndz：hml_err_code=" + hml_err_code);
		}
		return hml_err_code;
	}

	/**
	 * 引擎初始化
	 * 
	 */
	private class CoreInitListener implements HPInitAPI.HPOnInitTaskInterface {
		/**
		 * Sent back to the engine in task 18, so the two appInit passes identify themselves as 1
		 * and 2.
		 */
		private int type = 1;

		public CoreInitListener(int type) {
			this.type = type;
		}

		@Override
		public int OnInitTask(int eTask, Object sysEnv, Object out_pDataStruct) {
			// Handles each engine init task by code. Unknown codes are ignored, and the method
			// always returns 0.
			CldLog.d("OnInitTask: " + eTask);
			logToFile("OnInitTask：eTask=" + eTask);

			switch (eTask) {

			// Task 4 loads commdata.ndz, then fills the screen and memory parameters.
			case 4: // 注册各个类
				initResource((HPSysEnv) sysEnv);
				setInitParams((HPSysEnv) sysEnv, out_pDataStruct);
				break;
			case 5: // 初始化各个类
			{
				// 设置HC_API
				setHCAPI((HPSysEnv) sysEnv);
			}
				break;
			// Task 10 clears inconsistent cache files and loads map data, then hands the file
			// paths to the engine.
			case 10: {
				int result = initMapData((HPSysEnv) sysEnv);
				logToFile("initMapData result：=" + result);
				setModuleParams(out_pDataStruct);
			}
				break;
			// Task 11 writes 0 into the engine's time-zone holder.
			case 11: // 设置时区
				HPDefine.HPLong lTimeZone = (HPDefine.HPLong) out_pDataStruct;
				lTimeZone.setData(0);
				break;
			case 12: // 地图引擎初始化之前参数设置
			{

				// Map settings, voice settings and online search are configured before the map
				// engine initializes.
				initMapBefore((HPSysEnv) sysEnv);
				setVoiceSysSettings((HPSysEnv) sysEnv);
				setOnLineSearch((HPSysEnv) sysEnv, true);
			}
				break;
			case 13: // 设置3D参数
			{
				init3DControlParam();
			}
				break;
			case 14:
			{
				// Step 1 of 3. Task 14 then sets online parameters, license, map display, Kintr,
				// domains, address book, symbols, route, guidance and settings, in that order, and
				// marks the core ready last.
				if (listener != null) {
					listener.updateProgress(1, mTotalStep);
				}
				HPDefine.HPLongResult pParams = new HPDefine.HPLongResult();
				HPCommonAPI commonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();

				// 设置在线参数
				pParams.setData(3);
				commonAPI.setOnlineParams(6, pParams);

				// 设置超时时长
				pParams.setData(20000);
				commonAPI.setOnlineParams(5, pParams);

				checkLicense((HPSysEnv) sysEnv);

				initMapAfter((HPSysEnv) sysEnv);
				// 设置kau duid
				int result = HPKintrAPI.init(CldKAccountAPI.getInstance().getKuid(), CldKAccountAPI.getInstance().getDuid());
					// The Kintr network flag is 0 when a connection exists and 1 otherwise, taken
					// once at init time.
					CldLog.d("HPKintrAPI.init", "result:" + result + "duid:" + CldKAccountAPI.getInstance().getDuid());
					if (CldPhoneNet.isNetConnected()){
						HPKintrAPI.setInvalidNetWork(0);
					}else{
						HPKintrAPI.setInvalidNetWork(1);
					}
				// The same result holder is reused, so each setOnlineParams call sees the value
				// set immediately before it.
				pParams.setData(0);
				commonAPI.setOnlineParams(3, pParams);

				HPKintrAPI.setStatistListener(new HPKintrStatistic());
				// Domains come from the config API. Test builds and E mode may override them with
				// the "navi" and "tmc" keys of nvconfig.ini, falling back to the config values.
				String naviAddr = CldKConfigAPI.getInstance().getSvrDomain(7);
				String tmcAddr = CldKConfigAPI.getInstance().getSvrDomain(15);
					if (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()){
						String iniFile = CldNvBaseEnv.getAppPath() + "/nvconfig.ini";
						CldIniFile ini = new CldIniFile(iniFile);
						naviAddr = (String) ini.getValue("config", "navi", naviAddr);
						tmcAddr = (String) ini.getValue("config", "tmc", tmcAddr);
					}
				HPKintrAPI.setDomain(naviAddr, tmcAddr);
					CldLog.f("HPKintrAPI.setDomain: " + naviAddr + ",tmc: " + tmcAddr);

				HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
				HPPOISearchAPI pPoiSearch = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
				// The district lookup result goes into a local object that is not used afterwards.
				pPoiSearch.getDistrictInfo(440304, out_pDistrictInfo, null);
				InitAddressBook((HPSysEnv) sysEnv);

				setSymbolParams((HPSysEnv) sysEnv);
				CldLog.i(String.format("HPKintrAPI.init=%d.\n", result));
				
				// Route and guidance wrappers receive this environment before the settings are
				// loaded.
				CldRoute.init((HPSysEnv) sysEnv);
				CldGuide.init((HPSysEnv) sysEnv);
				CldNvSetting.initParams();
				CldMapSetting.initParams();
				// isCoreInitOK becomes true only after every step of task 14 has run without
				// throwing.
				isCoreInitOK = true;
			}
				break;
			case 15: // jv1
			{
				// 设置JvStatus参数
				setJVStatus(mSysEnv, CldNvSetting.isSupportOnline());
			}
				break;
			// Task 18 answers with this listener's type, 1 or 2.
			case 18:
				HPDefine.HPIntResult subPath = (HPDefine.HPIntResult) out_pDataStruct;
				subPath.setData(type);
				CldLog.i("init AskingForInitHC :"+type);
				break;

			// Task 17 installs the picres API and layout path, adds resdata.ndz, reports step 0,
			// and loads the resource DLLs for the current orientation.
			case 17:// 设置HWPicresAPI
			{
				setProjectFileName((HPSysEnv) sysEnv, out_pDataStruct);
				initResData();
				if (listener != null) {
					listener.updateProgress(0, mTotalStep);
				}
				setPicresParams((HPSysEnv) sysEnv, 0);
			}
				break;
			default:
				break;
			}

			return 0;
		}
	}
	
	/**
	 * Only in the 2D views (angle 0 or 1) does this mark layer ID 11 as hidden and apply the
	 * change with mask 40|1 = 41. Other views send nothing.
	 */
	public void init3DControlParam() {
		HPGLAPI.HPGLControlParams glctrl = new HPGLAPI.HPGLControlParams();
		HPOSALDefine.CNV_GL_NODISLAYERID noDisLayerId = glctrl.getNoDisLayer();
		// 该标识用于区分不同机型、屏幕，某些机型可能需要分开支持不同范围的机型。
		int Mask = 40;
		int mapAangelView = CldMapApi.getMapAngleView();
		// 0、1为2D视角
		boolean is2D = mapAangelView==0 || mapAangelView==1;

		if (is2D) {
			HPGLAPI glApi = CldNvBaseEnv.getHpSysEnv().getGLAPI();
			
			int[] layId = noDisLayerId.getLayerId();
			int numOfId = noDisLayerId.getNumOfLayerId();
			layId[0] = 11;
			numOfId = 1;
			noDisLayerId.setNumOfLayerId(numOfId);
			int ret = glApi.setContrlParam(glctrl, Mask|1);
			CldLog.i("setBuildShowMode：ret=", ret + "");
		}
	}
	
	/**
	 * 资源文件
	 * 
	 * @param sysEnv
	 * @param orientation
	 */
	private void setPicresParams(HPSysEnv sysEnv, int orientation) {
		// Loads the main resource DLL for the current orientation first, then the other
		// orientation's DLL, then the common DLL.
		String privateResPath = null;
		String commonResPath = null;

		HPWindowManager windowMan = new HPWindowManager(CldNvBaseEnv.getAppContext());
		Display display = windowMan.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		if (outMetrics.heightPixels >= 800 && outMetrics.widthPixels >= 480) { // 根据分辨率来定
			privateResPath = CldNvBaseEnv.getAppPath() + "/dll/720x1280";
		} else {
			privateResPath = CldNvBaseEnv.getAppPath() + "/dll/720x1280";
		}
		commonResPath = CldNvBaseEnv.getAppPath() + "/dll/common";

		HWPicresAPI picResApi = (HWPicresAPI) sysEnv.getPicresAPI();

		String privteRes_V = privateResPath + "/CarelandNaviMain.dll";
		String privteRes_H = privateResPath + "/CarelandNaviMain_h.dll";
		String publicRes_Common = commonResPath + "/common_2x.dll";

		int result = -1;
		// The smaller screen dimension is always passed first. For example, 1280×720 landscape
		// calls initResource(720, 1280, the _h file).
		if (outMetrics.widthPixels > outMetrics.heightPixels) {// 横屏
			result = picResApi.initResource(outMetrics.heightPixels, outMetrics.widthPixels, privteRes_H, 1);
			picResApi.addResourceFile(privteRes_V);
		} else {
			result = picResApi.initResource(outMetrics.widthPixels, outMetrics.heightPixels, privteRes_V, 1);
			picResApi.addResourceFile(privteRes_H);
		}

		picResApi.addResourceFile(publicRes_Common);
		// Both mappings pair a private resource index (0 and 1) with index 2. This follows the
		// load order of primary file, other-orientation file, then common file.
		HWPicresAPI.HWResourceMapping[] in_pResMapping = new HWPicresAPI.HWResourceMapping[2];
		in_pResMapping[0] = new HWPicresAPI.HWResourceMapping();
		in_pResMapping[0].setPrivateIndex(0);
		in_pResMapping[0].setCommonIndex(2);
		in_pResMapping[1] = new HWPicresAPI.HWResourceMapping();
		in_pResMapping[1].setPrivateIndex(1);
		in_pResMapping[1].setCommonIndex(2);
		picResApi.setResourceMappings(in_pResMapping, 2);

		if (result == 0) {
			CldLog.i("init resource succeed!");
		} else {
			CldLog.e("init resource failed!");
		}

		logToFile("setPicresParams result：=" + result);
	}

	
	/**
	 * Forwards Kintr download statistics to the static flow listener and drops them when none is
	 * set.
	 */
	private class HPKintrStatistic implements HPKintrAPI.HPKintrStatistListener {
		
		public HPKintrStatistic() {
		}

		@Override
		/* 统计类型 */
		public void onStatistRecall(int eType, int ulDownloadSize, int ulElapsedTime) {
			if (mFlowListener != null) {
				mFlowListener.onStatistRecall(eType, ulDownloadSize, ulElapsedTime);
			}
		}
	}
	
	  /**
	   * Init-progress callback that does nothing.
	   */
	  private class HPOnInitProgress implements HPInitAPI.HPOnInitProgressInterface {
	        @Override
	        public void OnInitProgress(int eProgress, Object sysEnv, Object out_pDataStruct) {
	        }
	    }
	  /**
	   * Writes only when engine-init file logging is enabled in CldBaseGlobalvas and CldLog
	   * logging is open.
	   */
	  private void logToFile(String log) {
			if (CldBaseGlobalvas.locEnginInit2File && CldLog.isLogOpen()) {
				CldLog.logToFile(CldBaseGlobalvas.locEnginInit2FilePath, log);
			}
		}




}
