/*
 * Wraps the native route-planning engine behind static methods that plan, re-plan and cancel
 * routes, manage pass and avoid points and avoided road UIDs, and build short main-road
 * descriptions. State is shared in static fields: the engine handle taken in init, the plan mode
 * and option of the last successful plan, the multi-route count and selection, and a local mirror
 * of the avoided UIDs. init must run with an environment that yields an engine before most calls,
 * since several methods lock on the engine or call it directly. Planning, avoiding and cancelling
 * avoids mostly run on new threads and report through the listener interfaces, and the avoid
 * methods put back the earlier avoided UID set when a later step fails.
 */
package com.belbetra.nv.route;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI.HPGDRDInfo;
import hmi.packages.HPLocAPI.HPLocRefreshResult;
import hmi.packages.HPMathAPI;
import hmi.packages.HPOSALDefine.NaviMdRPRoadTmcStateItem;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPErrorInfo;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CldRoute {

	/**驾车路径规划策略*/
	public static class RoutePlanMode {
		/**
		 * The mode values are single bits (0x01, 0x02, 0x08, 0x10, 0x20), so
		 * getPlanModeOfMulRouteByIndex can test an engine condition code against them with a mask,
		 * and getMulRouteIndexCondition keeps them in the low byte.
		 */
		public final static int MOD_RECOMMEND = 0x01; // 普通算法
		public final static int MOD_MIN_TIME = 0x02; // 时间优先
		public final static int MOD_MIN_DIST = 0x08; // 距离优先
		public final static int MOD_LESS_HIGHWAY = 0x10; // 避开高速
		/**
		 * planRoute clears any existing route before planning in walking mode, even when recovery
		 * of the last route was requested.
		 */
		public final static int MOD_WALK = 0x20; // 步行
	}
	
	/**驾车路径规划方式*/
	public static class RoutePlanOption {
		public final static int OP_NONE = 0x00;
		/**
		 * OP_RECOVER and OP_SINGLE share the value 0x01, so OR-ing OP_RECOVER into a single-route
		 * option leaves it unchanged: 0x01 | 0x01 = 0x01.
		 */
		public final static int OP_RECOVER = 0x01;
		public final static int OP_SINGLE = 0x01;
		/**
		 * Tested as (option & 0x08) == 0x08; when set, a successful plan reads the route count
		 * into multRouteMum, and the avoid methods swap the stored option for OP_REQUEST_TMC
		 * before re-planning.
		 */
		public final static int OP_MULT = 0x08;
		public final static int OP_REQUEST_TMC = 0x20;
		/**
		 * 0x30 is OP_REQUEST_TMC (0x20) plus the 0x10 bit, so a mask test for OP_REQUEST_TMC also
		 * matches it.
		 */
		public final static int OP_AVOID_TMC = 0x30;
	}
	
	/**路线算路方式*/
	public static class RoutePlanNetMode {
	    /** 0-离线算路*/
		public final static int NET_MODE_OFFLINE = 0;
	    /** 1-在线算路*/
		public final static int NET_MODE_ONLINE = 1;
	    /** 2-离线优先*/
		public final static int NET_MODE_OFFLINEPRIORITY = 2;
	    /** 3-在线优先*/
		public final static int NET_MODE_ONLINEPRIORITY = 3;
	}
	
	
	
	
	/**错误码*/
	public static class HMIRPERRORCODE {
		
		/**
		 * Zero is the value every plan and set result in this class is compared against to decide
		 * success.
		 */
		public final static short HMI_RP_ERROR_SUCCEEDED = 0;
		/**
		 * Returned by planRoute when start or destination fails checkRPPoint or no engine is set,
		 * and by checkCanOnLineCalc when start or destination is null.
		 */
		public final static short HMI_RP_ERROR_PARAM = -1000; //路线规划参数错误
		
		//路线规划错误
		public final static short HMI_RP_ERROR_ONLINE_LONG_SD = -1001;
		/**
		 * In checkCanOnLineCalc, SP codes cover the start to first pass point leg, PD codes the
		 * first pass point to destination leg, and the unsuffixed codes the whole distance; LONG
		 * means over 5E06 m and SHORT under 50 m.
		 */
		public final static short HMI_RP_ERROR_ONLINE_LONG_SP = -1002;
		public final static short HMI_RP_ERROR_ONLINE_LONG_PD = -1003;
		public final static short HMI_RP_ERROR_ONLINE_SHORT_SD = -1004;
		public final static short HMI_RP_ERROR_ONLINE_SHORT_SP = -1005;
		public final static short HMI_RP_ERROR_ONLINE_SHORT_PD = -1006;
		public final static short HMI_RP_ERROR_ONLINE_LONG = -1007;
		public final static short HMI_RP_ERROR_ONLINE_SHORT = -1008;
		//规避错误
		public final static short HMI_RP_AVOID_ERROR_PARAM = -1200; // 参数错误
		public final static short HMI_RP_AVOID_ERROR_AVOIDNUMMAX = -1201; // 规避道路数量最大
		public final static short HMI_RP_AVOID_ERROR_AVOIDED = -1202; // 规避点已存在
		/**
		 * Chosen by checkAvoidIsSucces after a successful re-plan; the earlier avoided set is
		 * restored before this code is sent.
		 */
		public final static short HMI_RP_AVOID_ERROR_AVOIDBUTRDEXIST = -1203; // 加入UIDs成功，重算已失败，规避道路后路线并未改变
		/**
		 * Reported when setAvoidRoadUIDs or clearAvoidRoadUIDs returns non-zero, by
		 * avoidRoadByUIDs and clearAvoidInfo.
		 */
		public final static short HMI_RP_AVOID_ERROR_SETTOENGINFAIL = -1204; // 传递给引擎失败
		/**
		 * Reported when the re-plan after changing the avoided set fails; the engine's own code is
		 * only logged.
		 */
		public final static short HMI_RP_AVOID_ERROR_REPLANFAIL = -1205; // 重算失败
		
		public final static short HMI_RP_ERROR_MAX = -2000;

	}

	/**路线规划参数项*/
	public static class RoutePlanParam {
		/**
		 * Start and destination begin as empty positions and planRoute rejects them unless
		 * checkRPPoint passes, so callers must set both.
		 */
		private HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
		private HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
		/**
		 * Entries that fail checkRPPoint are skipped by planRoute without error, and
		 * checkCanOnLineCalc looks only at the first pass point.
		 */
		private ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
		private ArrayList<HPRoutePlanAPI.HPRPPosition> avoidLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
		/**
		 * Defaults: recommended strategy, online-first network mode and single-route option.
		 */
		private int planMode = RoutePlanMode.MOD_RECOMMEND;
		private int planNetMode = RoutePlanNetMode.NET_MODE_ONLINEPRIORITY;
		private int planOption = RoutePlanOption.OP_SINGLE;
		/**
		 * When true, planRoute keeps the existing route instead of clearing it, ORs OP_RECOVER
		 * into the option, and puts back the previous pass and avoid points if planning fails.
		 */
		private boolean isRecoverLastRoute = false;
		/**
		 * planRoute fills this object with the engine's error details after a failed plan; when it
		 * is null, planRoute skips both the error lookup and the online/offline retry.
		 */
		private HPRPErrorInfo errInfo = new HPRPErrorInfo();

		/**
		 * The constructor is private, so outside CldRoute this factory is the only way to obtain a
		 * parameter object.
		 */
		public static RoutePlanParam newInstance() {
			return new RoutePlanParam();
		}

		public boolean isRecoverLastRoute() {
			return isRecoverLastRoute;
		}

		public void setRecoverLastRoute(boolean isRecoverLastRoute) {
			this.isRecoverLastRoute = isRecoverLastRoute;
		}

		private RoutePlanParam() {
		}

		/**
		 * The getters return the stored objects themselves, so changes made through them show up
		 * in this parameter object.
		 */
		public HPRoutePlanAPI.HPRPPosition getStart() {
			return start;
		}

		public void setStart(HPRoutePlanAPI.HPRPPosition start) {
			this.start = start;
		}

		public HPRoutePlanAPI.HPRPPosition getDestination() {
			return destination;
		}

		public void setDestination(HPRoutePlanAPI.HPRPPosition destination) {
			this.destination = destination;
		}

		public ArrayList<HPRoutePlanAPI.HPRPPosition> getPassLst() {
			return passLst;
		}

		public void setPassLst(
				ArrayList<HPRoutePlanAPI.HPRPPosition> passLst) {
			this.passLst = passLst;
		}

		public ArrayList<HPRoutePlanAPI.HPRPPosition> getAvoidLst() {
			return avoidLst;
		}

		public void setAvoidLst(
				ArrayList<HPRoutePlanAPI.HPRPPosition> avoidLst) {
			this.avoidLst = avoidLst;
		}

		public int getPlanMode() {
			return planMode;
		}

		public void setPlanMode(int planMode) {
			this.planMode = planMode;
		}

		public int getPlanNetMode() {
			return planNetMode;
		}

		public void setPlanNetMode(int planNetMode) {
			this.planNetMode = planNetMode;
		}

		public int getPlanOption() {
			return planOption;
		}

		public void setPlanOption(int planOption) {
			this.planOption = planOption;
		}

		public HPRoutePlanAPI.HPRPErrorInfo getErrInfo() {
			return errInfo;
		}

		public void setErrInfo(HPRoutePlanAPI.HPRPErrorInfo errInfo) {
			this.errInfo = errInfo;
		}

	}

	/**
	 * Environment from init, replaced even by null; used for the map view in getCurNaviPos and the
	 * location API after a yaw re-plan.
	 */
	private static HPSysEnv sysEnv = null;
	/**
	 * Engine handle and also the monitor for the planning flag, multi-route count and selection,
	 * so it must be non-null before those synchronized blocks run.
	 */
	private static HPRoutePlanAPI routePlanApi = null;
	/**
	 * Number of consecutive failed yaw re-plans; drives the back-off in yawingReplanRoute and
	 * returns to 0 after a success.
	 */
	private static int autoReplanCount;
	/**
	 * System time in milliseconds of the last yaw re-plan attempt, whether it succeeded or failed.
	 */
	private static long lastAutoReplanTime;
	/**
	 * True while a planRoute worker runs; setPlanningRoute writes it under the routePlanApi
	 * monitor, while cancleRoutePlan and init write it directly.
	 */
	private static boolean isPlanningRoute;
	private static boolean isYawingReplanningRoute;
	private static Object syncLock = new Object();
	/**
	 * Gates the coordinate and mode logging in planRoute and mulRouteCachePlanSync; it has no
	 * setter and stays true.
	 */
	private static boolean isPrintLog = true;
	/**
	 * Route count read from the engine after a successful OP_MULT plan, 0 after
	 * resetCurRouteParams; isPlannedRoute uses it instead of the engine count when the stored
	 * option has OP_MULT.
	 */
	private static int multRouteMum = 0;
	/**
	 * Mode and option of the last successful first planRoute attempt; resetCurRouteParams sets
	 * them back to MOD_RECOMMEND and OP_NONE, and the avoid methods may replace an OP_MULT option
	 * with OP_REQUEST_TMC.
	 */
	private static int planMode = RoutePlanMode.MOD_RECOMMEND;
	private static int planOption = RoutePlanOption.OP_NONE;
	/**
	 * Whether, and which of, the multi routes 1 to 3 was picked with selectMulRoute; cleared by
	 * resetCurRouteParams and by the cache re-plans.
	 */
	private static boolean isSelectMulRoute = false;
	private static int selectMulRouteIndex = 0;
	/**
	 * Set by cancleRoutePlan so the planRoute worker reports onRoutePlanCancle instead of
	 * onRoutePlanFail; cleared by resetCurRouteParams.
	 */
	private static boolean isUsrCanclePlan = false;

	public static boolean isMulRouteSelected() {
		return isSelectMulRoute;
	}

	/**
	 * 
	 * 方法描述：是否正在规划路线
	 * 
	 * @return true:是; false:否
	 */
	public static boolean isPlanningRoute() {
		// Locks on routePlanApi, so this must not run before init has set an engine or the
		// synchronized block throws NullPointerException.
		synchronized (routePlanApi) {
			return isPlanningRoute;
		}
	}

	private static void setPlanningRoute(boolean isPlanningRoute) {
		synchronized (routePlanApi) {
			CldRoute.isPlanningRoute = isPlanningRoute;
		}
	}

	/**
	 * 
	 * 方法描述：是否是偏航重新规划路线
	 * 
	 * @return true:是; false:否
	 */
	public static boolean isYawingReplanningRoute() {
		synchronized (syncLock) {
			return isYawingReplanningRoute;
		}
	}

	/**
	 * 
	 * 方法描述：设置是否正在偏航重新规划路线
	 */
	private static void setYawingReplanningRoute(boolean isYawingReplanningRoute) {
		synchronized (syncLock) {
			CldRoute.isYawingReplanningRoute = isYawingReplanningRoute;
		}

	}
	
	/**
	 * 
	 * 方法描述：取消正在算路的路线
	 */
	public static int cancleRoutePlan() {
		if (routePlanApi != null) {
			// Clears the planning flag at once and marks the stop as user-driven, so a plan that
			// then fails is reported as a cancel; returns the engine's cancel result, or 0 without
			// an engine.
			isPlanningRoute = false;
			isUsrCanclePlan = true;
			return routePlanApi.cancelRouteCalc();
		}
		return 0;
	}
	
	
	

	/**
	 * 
	 * 方法描述：当前规划的策略是否包含轮渡
	 * 
	 * @return true:包含; false:不包含
	 */
	public static boolean containFerry() {
		if (routePlanApi != null) {
			// Asks the engine about the stored planMode of the last successful plan, not the mode
			// of a pending request.
			return routePlanApi.containFerry(getRoutePlanMode());
		}
		return false;
	}

	/**
	 * 
	 * 方法描述：当前规划的策略是否包含高速
	 * 
	 * @return true:包含; false:不包含
	 */
	public static boolean containHighWay(int reqeustIdex) {
		// If multi routes exist, the stored option has OP_MULT and none was picked, the requested
		// route (1 to 3) is selected before the route detail items are read.
		if (CldRoute.getNumOfMulRoute() > 0
				&& isSelectMulRoute == false
				&& RoutePlanOption.OP_MULT == (getPlanOption() & RoutePlanOption.OP_MULT)) {
			selectMulRoute(reqeustIdex);
		}

		for (int i = 0; i < CldGuide.getNumOfRouteDetailItem(); i++) {
			HPGDRDInfo gdInfo = CldGuide.getRouteDetailItem(i);
			// 道路类型不小于2视为高速
			if (2 <= gdInfo.geteRoadType()) {
				// On finding such a road it calls mulRouteCachePlan without a listener, which
				// re-plans in the background only when more than one multi route exists and no
				// road UIDs are avoided, then returns true.
				mulRouteCachePlan(null);
				return true;
			}
		}
		return false;
	}

	public static void init(HPSysEnv sysEnv) {
		CldRoute.sysEnv = sysEnv;
		if (sysEnv != null) {
			// routePlanApi keeps its previous value unless the new environment is non-null.
			routePlanApi = sysEnv.getRoutePlanAPI();
		}
		// Resets the yaw back-off and both planning flags; multi-route count, selection and stored
		// mode are left as they were.
		autoReplanCount = 0;
		lastAutoReplanTime = 0;
		isPlanningRoute = false;
		isYawingReplanningRoute = false;
		// unInit drops the lock of the yaw re-plan flag; a new init makes it again.
		if (syncLock == null) {
			syncLock = new Object();
		}
	}

	/**
	 * 
	 * 方法描述：当前是否有已规划路线
	 * 
	 * @return true:有; false:没有
	 */
	public static boolean isPlannedRoute() {
		// A route counts as planned only when the engine reports a selected condition above 0 and
		// the relevant route count is above 0; after an OP_MULT plan that count is multRouteMum,
		// e.g. 3.
		if (routePlanApi != null) {
			int iSelConNum = routePlanApi.getCurSelectedCondition();
			int iRouteNum = 0;
			if ((planOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT) {
				iRouteNum = multRouteMum;
			} else {
				iRouteNum = routePlanApi.getNumOfRoutes();
			}
			if (iSelConNum > 0 && iRouteNum > 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * 
	 * 方法描述：获取当前算路的条件数
	 * 
	 * @return
	 */
	public static int getNumOfRoutes() {
		return routePlanApi != null ? routePlanApi.getNumOfRoutes() : 0;
	}

	/**
	 * 
	 * 方法描述：真实的path的策略 idx取值(1-3)
	 * 
	 * @param idx
	 * @param planMod 路线策略
	 * @return
	 */
	public static int getMulRouteIndexCondition(int idx, int planMod) {
		// Packs the route index into bits 8-15 and the strategy into bits 0-7; idx 2 with
		// MOD_MIN_TIME (0x02) gives 0x0202 = 514, and getMulRouteindex(514) and
		// getMulRouteCondition(514) both return 2.
		int modeBits = planMod & 0xff;
		int indexBits = (idx & 0xff) << 8;
		return indexBits | modeBits;
	}

	public static int getMulRouteCondition(int indexCondition) {
		// Keeps only the strategy byte, e.g. 0x0310 gives 0x10, MOD_LESS_HIGHWAY.
		return indexCondition & 0xff;
	}

	/**
	 * 
	 * 方法描述：路径的索引 取值(1-3)
	 * 
	 * @param indexCondition
	 *            含索引的路线策略
	 * @return
	 */
	public static int getMulRouteindex(int indexCondition) {
		return (indexCondition >> 8) & 0xff;
	}

	/**
	 * 
	 * 方法描述：当前规划的条数
	 * 
	 * @return 条数
	 */
	public static int getNumOfMulRoute() {
		// Same routePlanApi lock precondition as isPlanningRoute.
		synchronized (routePlanApi) {
			return multRouteMum;
		}
	}

	/**
	 * 
	 * 方法描述：获取多交路径的距离和时间
	 * 
	 * @param index
	 *            路径索引
	 * @param out_totalDistance
	 *            总路程，创建一个HPLongResult对象，不可以NULL方法内会给这个对象赋值
	 * @param out_totalTime
	 *            总时间，创建一个HPLongResult对象，不可以NULL方法内会给这个对象赋值
	 * @return 成功0,失败，返回错误码
	 */
	public static int getMulRouteDisAndTime(int index, HPLongResult out_totalDistance,
			HPLongResult out_totalTime) {
		// Packs with the stored planMode, so the index must refer to the routes of the last
		// successful plan; CldGuide writes the totals into the two out parameters.
		int conditonIndex = CldRoute.getMulRouteIndexCondition(index,
				planMode);
		return CldGuide.getMulRouteTotalDistanceAndTime(conditonIndex,
				out_totalDistance, out_totalTime);
	}

	/**
	 * 点击测试多路线
	 * 
	 * @param x
	 * @param y
	 * @param routeLineWidth
	 * @param scalLevel
	 * @return
	 */
	public static int hitMultRouteTest(int x, int y, int routeLineWidth, int scalLevel) {
		HPLPoint clickPoint = new HPLPoint();
		HPWPoint wPoint = CldCoordinateConvert.screen2World(x, y);
		// A screen point that cannot be converted returns -1 before the map view is touched.
		if (wPoint == null) {
			return -1;
		}
		clickPoint.setX(wPoint.getX());
		clickPoint.setY(wPoint.getY());
		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		HPLongResult hr = new HPLongResult();
		HPLongResult vr = new HPLongResult();
		int scalValue = mapView.getScaleValue(scalLevel);
		// Takes the larger of the horizontal and vertical map units per pixel and scales it by the
		// line width as the hit tolerance; e.g. 10 and 12 units with width 4 give 48.
		mapView.getMapUnitsPerVSNPixel(1, hr, vr);
		int lMapPointSize = hr.getData() > vr.getData() ? hr.getData() : vr
				.getData();
		lMapPointSize *= routeLineWidth;
		HPLRect out_ptWorldClip = new HPLRect();
		mapView.getWorldClip(out_ptWorldClip);
		// Returns the engine's hit-test result; routePlanApi is called without a null check, so
		// init must have set it.
		return routePlanApi.hittestMultiRoute(clickPoint,
				lMapPointSize, scalValue, out_ptWorldClip);
	}

	/**
	 * 
	 * 方法描述：根据路线的索引(2,3),获取多交的策略
	 * 
	 * @param index
	 *            路线索引(2,3)
	 * @param isSetAvoidTmc
	 *            是否设置了避免拥堵，设置时返回100
	 * @return 非多交路线规划返回 RoutePlanMode.MOD_RECOMMEND
	 */
	public static int getPlanModeOfMulRouteByIndex(int index, boolean isSetAvoidTmc) {
		if (routePlanApi != null) {
			HPLongResult out_ConditionCode = new HPLongResult();
			HPLongResult out_AvoidCode = new HPLongResult();
			// Fills both the condition and avoid codes for the route index; only the condition
			// code is read below.
			routePlanApi.getEachConditionByIdx(index, out_ConditionCode,
					out_AvoidCode);
			// MOD_MIN_TIME is tested first, so a code carrying both 0x02 and 0x10 (0x12) yields
			// MOD_MIN_TIME; with neither bit the result is 100 when isSetAvoidTmc is set,
			// otherwise MOD_RECOMMEND.
			if ((out_ConditionCode.getData() & RoutePlanMode.MOD_MIN_TIME) == RoutePlanMode.MOD_MIN_TIME) {
				return RoutePlanMode.MOD_MIN_TIME;
			} else if ((out_ConditionCode.getData() & RoutePlanMode.MOD_LESS_HIGHWAY) == RoutePlanMode.MOD_LESS_HIGHWAY) {
				return RoutePlanMode.MOD_LESS_HIGHWAY;
			} else {
				if (isSetAvoidTmc) {
					return 100;
				} 
			}
		}
		return RoutePlanMode.MOD_RECOMMEND;
	}

	public static int highlightMulRoute(int index) {
		if (routePlanApi == null) {
			return -1;
		}

		// Only route indexes 1 to 3 are accepted; 0 or 4 return -1 without touching the engine.
		if (index <= 0 || index >= 4) {
			return -1;
		}

		if (routePlanApi != null) {
			// Built with the same key as selectMulRoute, so highlighting and selecting address the
			// same route.
			int idxCondition = getMulRouteIndexCondition(index,
					planMode);
			routePlanApi.highlight(idxCondition);
			return 0;
		}
		return -1;
	}

	public static int getShapePointsOfRoadUIDEx(HPRoadUID[] in_ptRoadUID,
			int lNumOfRoadUIDs, HPWPoint[] out_ptPoints,
			HPLongResult in_out_lpNumOfPoints) {
		return routePlanApi.getShapePointsOfRoadUIDEx(
				in_ptRoadUID, lNumOfRoadUIDs, out_ptPoints, in_out_lpNumOfPoints);
	}

	public static int selectMulRoute(int index) {
		if (routePlanApi == null) {
			return -1;
		}

		// The range check and selection run under the routePlanApi monitor; Java monitors are
		// re-entrant, so resetCurRouteParams and clearRoute can call this while already holding
		// it.
		synchronized (routePlanApi) {
			if (index <= 0 || index >= 4) {
				return -1;
			}

			if (routePlanApi != null) {
				int idxCondition = getMulRouteIndexCondition(index,
						planMode);
				routePlanApi.select(idxCondition);
				// Recording the choice stops resetCurRouteParams and clearRoute from selecting
				// route 1 again; the engine parameters are then saved.
				isSelectMulRoute = true;
				selectMulRouteIndex = index;
				saveParams();
				return 0;
			}
			return -1;
		}

	}

	/**
	 * 检查路线规划点的坐标是否有效
	 * 
	 * @param rpPoint
	 * @return
	 */
	public static boolean checkRPPoint(HPRPPosition rpPoint) {
		if (rpPoint == null) {
			return false;
		} else {
			HPWPoint poiPoint = rpPoint.getPoint();
			// Both coordinates must be strictly positive; a point at (0, 5) or with a negative x
			// is rejected.
			if (poiPoint == null || poiPoint.getX() <= 0
					|| poiPoint.getY() <= 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean isOffLineMapRPPoint(HPRPPosition rpPoint) {
		// Without the district file no point counts as covered, which makes isCanOffLineCalc
		// false.
		if (!CldMapMgrUtil.isDistrictFileExist()) {
			return false;
		}
		return CldMapMgrUtil.isOfflineMapExist(rpPoint.getPoint(), null);
	}

	// 以地图中心点作为当前位置
	public static HPRPPosition getCurNaviPos() {
		HPRPPosition started = new HPRPPosition();
		if (sysEnv != null) {
			HPMapView mMapView = sysEnv.getMapView();
			HPWPoint sPoint = new HPWPoint();
			// The map centre stands in for the current position, named "我的位置" (my location);
			// without sysEnv an empty position is returned.
			mMapView.getCenter(0, sPoint);
			started.setPoint(sPoint);
			started.setName("我的位置");
		}
		return started;
	}

	public static int getPlanOption() {
		return planOption;
	}

	public static int getSelectMulRouteIndex() {
		return selectMulRouteIndex;
	}

	/**
	 * 
	 * 方法描述：同步进行多态路径规划
	 * 
	 * @return
	 */
	public static int mulRouteCachePlanSync() {

		int result = -1;
		// Logs with the engine's current start and destination; the plan itself runs on the
		// calling thread.
		CldLog.i("RP", "getNumOfMulRoute():"
				+ CldRoute.getNumOfMulRoute()
				+ "getAvoidRoadUIDs().size()"
				+ CldRoute.getAvoidRoadUIDs().size());
		if (isPrintLog) {
			CldLog.i("RP",
					"mulRouteCachePlanSync start: start.x = "
							+ getStart().getPoint().getX());
			CldLog.i("RP",
					"mulRouteCachePlanSync start : start.Y = "
							+ getStart().getPoint().getY());
			CldLog.i("RP",
					"mulRouteCachePlanSync destination : destination.X = "
							+ getDestination().getPoint().getX());
			CldLog.i("RP",
					"mulRouteCachePlanSync destination : destination.Y = "
							+ getDestination().getPoint().getY());
			CldLog.i("RP", "mulRouteCachePlanSync planMode = "
					+ CldRoute.planMode);
			CldLog.i("RP", "mulRouteCachePlanSync HPRPOption："
					+ CldRoute.planOption);
		}
		// Re-plans only when more than one multi route exists and no road UIDs are avoided;
		// otherwise -1 is returned without planning.
		if (CldRoute.getNumOfMulRoute() > 1
				&& CldRoute.getAvoidRoadUIDs().size() <= 0) {
			// Clearing the selection lets resetCurRouteParams or clearRoute select route 1 later
			// if nothing else is picked.
			isSelectMulRoute = false;
			result = routePlanApi.plan(planMode, planOption);
		}
		return result;

	}

	/**
	 * 
	 * 方法描述：按当前策略和方式异步重新规划多条路线
	 */
	public static int mulRouteCachePlan(final IRoutePlanListener routPlanListener) {
		// The returned value is -1 on every path; the outcome arrives through the listener, which
		// always receives onRoutePlanStart first.
		int result = -1;
		if (routPlanListener != null) {
			routPlanListener.onRoutePlanStart();
		}
		if (CldRoute.getNumOfMulRoute() > 1) {
			// With avoided road UIDs present the cached routes are kept and success is reported
			// without re-planning.
			if (getAvoidRoadUIDs().size() > 0) {
				if (routPlanListener != null) {
					routPlanListener.onRoutePlanSucess();
				}
			} else {
				isSelectMulRoute = false;
				// The re-plan runs on a new thread with the stored planMode and planOption;
				// success or the engine's error code reaches the listener from that thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int result = routePlanApi.plan(planMode, planOption);
						if (result == HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED) {
							if (routPlanListener != null) {
								routPlanListener.onRoutePlanSucess();
							}
						} else {
							if (routPlanListener != null) {
								routPlanListener.onRoutePlanFail(result);
							}
						}
					}
				}).start();
			}
		} else {
			// With one or no multi route there is nothing to re-plan, so success is reported at
			// once.
			if (routPlanListener != null) {
				routPlanListener.onRoutePlanSucess();
			}
		}
		return result;
	}

	public static int getRouteTmcStateNum() {
		// Direct engine calls for the traffic-state items along the route, with no engine check.
		return routePlanApi.getRpRoadTMCStateNum();
	}

	public static int getRouteTmcItem(int index,HPLongResult dis, NaviMdRPRoadTmcStateItem tmcItem) {
		return routePlanApi.getRpRoadTMCStateItem(index,dis, tmcItem);
	}

	/**
	 * 规划路线。注意：此接口是异步线程，选择路线和算路方式请注意。
	 * 
	 * @param routePlanParam
	 *            路线规划参数项。
	 * @param routPlanListener
	 *            规划路线监听器。
	 * @return ,0.算路接口调用成功 ，其他，算路接口调用失败。算路的结果回调参考onRoutePlanSucess
	 *         、onRoutePlanFail、onRoutePlanCancle。
	 */
	public static int planRoute(RoutePlanParam routePlanParam,
			final IRoutePlanListener routPlanListener) {
		// Parameter values are read on the calling thread; the worker uses these captured
		// references, so the position and list objects stay shared with the caller.
		final HPRPPosition start = routePlanParam.getStart();
		final HPRPPosition destination = routePlanParam.getDestination();
		final ArrayList<HPRPPosition> passLst = routePlanParam
				.getPassLst();
		final ArrayList<HPRPPosition> avoidLst = routePlanParam
				.getAvoidLst();
		// These locals shadow the static planMode and planOption, which is why the worker writes
		// the statics through CldRoute explicitly.
		final int planMode = routePlanParam.getPlanMode();
		final int planNetMode = routePlanParam.getPlanNetMode();
		final int planOption = routePlanParam.getPlanOption();
		final boolean isRecoverLastRoute = routePlanParam
				.isRecoverLastRoute();
		final HPRPErrorInfo errInfo = routePlanParam.getErrInfo();

		// Both end points must pass checkRPPoint and an engine must exist; otherwise
		// HMI_RP_ERROR_PARAM is reported and returned on the calling thread.
		if (CldRoute.checkRPPoint(start) && CldRoute.checkRPPoint(destination)
				&& routePlanApi != null) {

			// Online and online-first requests are distance-checked first; with no pass points a
			// start 30 m from the destination fails here with HMI_RP_ERROR_ONLINE_SHORT (-1008)
			// before onRoutePlanStart is sent.
			if (planNetMode == RoutePlanNetMode.NET_MODE_ONLINE
					|| planNetMode == RoutePlanNetMode.NET_MODE_ONLINEPRIORITY) {
				int ret = checkCanOnLineCalc(routePlanParam);
				if (ret != 0) {
					if (routPlanListener != null) {
						routPlanListener.onRoutePlanFail(ret);
					}
					return ret;
				}
			}
			if (routPlanListener != null) {
				routPlanListener.onRoutePlanStart();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// While this flag is set, yawingReplanRoute does not start a re-plan.
					setPlanningRoute(true);
					int result = -1;

					// Copies the engine's current pass and avoid points so a failed recovery plan
					// can put them back.
					ArrayList<HPRPPosition> passBackLst = new ArrayList<HPRPPosition>();
					ArrayList<HPRPPosition> avoidBackLst = new ArrayList<HPRPPosition>();
					for (int i = 0; i < getNumOfPass(); i++) {
						passBackLst.add(getPass(i));
					}

					for (int i = 0; i < getNumOfAvoid(); i++) {
						avoidBackLst.add(getAvoid(i));
					}

					// Pass points, avoid points and avoided road UIDs are all cleared before the
					// new ones are added; the road UIDs are not in the backup and stay cleared
					// after a failure.
					CldRoute.clearPass();
					CldRoute.clearAvoid();
					CldRoute.clearAvoidRoadUIDs();

					// An existing route is cleared unless the caller asked to recover it; walking
					// mode always clears.
					if ((CldRoute.isPlannedRoute() && !isRecoverLastRoute)
							|| planMode == RoutePlanMode.MOD_WALK) {
						clearRoute();
					}
					setStart(start);
					if (isPrintLog) {
						CldLog.i("RP", "start : start.x = "
								+ start.getPoint().getX());
						CldLog.i("RP", "start : start.Y = "
								+ start.getPoint().getY());
						CldLog.i("RP",
								"destination : destination.X = "
										+ destination.getPoint().getX());
						CldLog.i("RP",
								"destination : destination.Y = "
										+ destination.getPoint().getY());
						CldLog.i("RP", "planMode = " + planMode);
					}

					// Invalid pass and avoid points are dropped silently rather than failing the
					// request.
					if (passLst != null) {
						for (int i = 0; i < passLst.size(); i++) {
							HPRPPosition tempPassPoint = passLst
									.get(i);
							if (checkRPPoint(tempPassPoint)) {
								CldRoute.addPass(tempPassPoint);
							}
						}
					}

					if (avoidLst != null) {
						for (int i = 0; i < avoidLst.size(); i++) {
							HPRPPosition tempAvoidPoint = avoidLst
									.get(i);
							if (CldRoute.checkRPPoint(tempAvoidPoint)) {
								CldRoute.addAvoid(tempAvoidPoint);
							}
						}
					}

					CldRoute.setDestination(destination);
					// Resets the stored mode, option, multi-route count, selection and user-cancel
					// flag before planning, so a cancel from an earlier plan does not mark this
					// one.
					CldRoute.resetCurRouteParams();

					// Fixed modes are used as given; offline-first goes offline only when every
					// point lies in downloaded maps, and online-first goes offline only without a
					// network connection.
					switch (planNetMode) {
					case RoutePlanNetMode.NET_MODE_OFFLINE:
					case RoutePlanNetMode.NET_MODE_ONLINE:
						CldRoute.setRoutePlanNetMode(planNetMode);
						break;
					case RoutePlanNetMode.NET_MODE_OFFLINEPRIORITY:
						if (isCanOffLineCalc(routePlanParam)) {
							CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
						} else {
							CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
						}
						break;
					case RoutePlanNetMode.NET_MODE_ONLINEPRIORITY:
						if (!CldPhoneNet.isNetConnected()) {
							CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
						} else {
							CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
						}
						break;
					}

					CldLog.i("RP", "HPRPOption："
							+ planOption);

					// With recovery requested OP_RECOVER is OR-ed in, e.g. OP_MULT (0x08) becomes
					// 0x09.
					result = routePlanApi.plan(planMode,
							isRecoverLastRoute ? planOption
									| RoutePlanOption.OP_RECOVER : planOption);

					if (result == HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED) {
						// Only a successful first attempt stores the request's mode and option
						// into the statics.
						CldRoute.planMode = planMode;
						CldRoute.planOption = planOption;
						if ((planOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT) {// 多交路线规划
							// For multi-route plans the route count comes from the engine's error
							// info, and route 1 is highlighted.
							HPRPErrorInfo errInfo = new HPRPErrorInfo();
							routePlanApi.getErrorInfo(errInfo);
							multRouteMum = errInfo.getRoutes();
							CldLog.i("RP", "errInfo.getRoutes():"
									+ multRouteMum);
							highlightMulRoute(1);
						}

					} else if (errInfo != null) {

						// The caller's errInfo object receives the engine's details; rpRet 123 is
						// logged as a closed road section ahead.
						routePlanApi.getErrorInfo(errInfo);
						if (123 == errInfo.getRpRet()) {
							CldLog.i("RP", "前方有封闭路段");
						}
						CldLog.i("RP",
								"在线计算错误：errInfo.getRpRet():"
										+ errInfo.getRpRet());
						CldLog.i("RP",
								"在线计算错误：errInfo.getRet():"
										+ errInfo.getRet());
					}
					if (CldRoute.isPrintLog) {
						CldLog.i("RP",
								"planRoute : result1 = " + result);
					}

					// 失败后按优先方式切换在线/离线再算一次
					if (result != HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED
							&& result != 4
							&& result != 5
							&& errInfo != null
							&& errInfo.getRpRet() != 123) {
						// The second attempt is skipped for results 4 and 5, for rpRet 123 and
						// when errInfo is null; it runs only for the two priority modes and only
						// if the first attempt used the preferred network.
						switch (planNetMode) {
						case RoutePlanNetMode.NET_MODE_OFFLINEPRIORITY:
							if (CldRoute.getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_OFFLINE) {
								CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
								// The retry passes OP_RECOVER or OP_NONE alone, so the caller's
								// option bits such as OP_MULT are not sent, and a success here
								// does not update the stored mode and option.
								result = routePlanApi.plan(planMode,
										isRecoverLastRoute ? RoutePlanOption.OP_RECOVER
												: RoutePlanOption.OP_NONE);
							}
							break;
						case RoutePlanNetMode.NET_MODE_ONLINEPRIORITY:
							if (CldRoute.getRoutePlanNetMode() == RoutePlanNetMode.NET_MODE_ONLINE
									&& isCanOffLineCalc(routePlanParam)) {
								CldRoute.setRoutePlanNetMode(RoutePlanNetMode.NET_MODE_OFFLINE);
								result = routePlanApi.plan(planMode,
										isRecoverLastRoute ? RoutePlanOption.OP_RECOVER
												: RoutePlanOption.OP_NONE);
							}
							break;
						}

						if (CldRoute.isPrintLog) {
							CldLog.i("RP",
									"planRoute : result2 = " + result);
						}
					}
					if (result != HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED) {
						// Only a failed recovery plan puts the backed-up pass and avoid points
						// back; a failed fresh plan leaves the new points in the engine.
						if (isRecoverLastRoute) {
							CldRoute.clearPass();
							for (int i = 0; i < passBackLst.size(); i++) {
								HPRPPosition tempBackPassPoint = passBackLst
										.get(i);
								if (checkRPPoint(tempBackPassPoint)) {
									CldRoute.addPass(tempBackPassPoint);
								}
							}

							CldRoute.clearAvoid();
							for (int i = 0; i < avoidBackLst.size(); i++) {
								HPRPPosition tempBackAvoidPoint = avoidBackLst
										.get(i);
								if (checkRPPoint(tempBackAvoidPoint)) {
									CldRoute.addAvoid(tempBackAvoidPoint);
								}
							}
						}
					}
					// The planning flag is cleared and parameters saved before the listener is
					// told, so a listener can start another plan straight away.
					setPlanningRoute(false);
					saveParams();
					if (routPlanListener != null) {
						if (result == HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED) {
							routPlanListener.onRoutePlanSucess();
						} else {
							// A failure following cancleRoutePlan is reported as a cancel rather
							// than an error.
							if (isUsrCanclePlan) {
								routPlanListener.onRoutePlanCancle();
							} else {
								routPlanListener.onRoutePlanFail(result);
							}

						}
					}
				}
			}).start();
			// SUCCEEDED here means only that the worker thread started; the plan result arrives
			// through the listener.
			return HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED;
		} else {
			if (routPlanListener != null) {
				routPlanListener
						.onRoutePlanFail(HMIRPERRORCODE.HMI_RP_ERROR_PARAM);
			}
			return HMIRPERRORCODE.HMI_RP_ERROR_PARAM;
		}

	}

	public static int checkCanOnLineCalc(RoutePlanParam routePlanParam) {
		HPRPPosition start = routePlanParam.getStart();
		HPRPPosition destination = routePlanParam.getDestination();
		ArrayList<HPRPPosition> passLst = routePlanParam.getPassLst();

		// Null end points give HMI_RP_ERROR_PARAM; the points are not run through checkRPPoint
		// here.
		if (start == null || destination == null) {
			return HMIRPERRORCODE.HMI_RP_ERROR_PARAM;
		} else {
			float distance = 0;
			HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
			// Only the first pass point is used; when it is valid each leg must lie between 50 m
			// and 5E06 m, e.g. start to pass 30 m returns HMI_RP_ERROR_ONLINE_SHORT_SP, and the
			// total is the sum of both legs.
			if (passLst != null && passLst.size() > 0) {
				HPRPPosition mPassed = passLst.get(0);
				if (checkRPPoint(mPassed)) {
					float distanceSP = (float) mathAPI.getLengthByMeter(
							(int) start.getPoint().getX(), (int) start
									.getPoint().getY(), (int) mPassed.getPoint()
									.getX(), (int) mPassed.getPoint().getY());

					if (distanceSP < 50.0F) {
						return HMIRPERRORCODE.HMI_RP_ERROR_ONLINE_SHORT_SP;
					} else if (distanceSP > 5E06F) {
						return HMIRPERRORCODE.HMI_RP_ERROR_ONLINE_LONG_SP;
					}
					CldLog.i("RP", "SP:" + distanceSP);

					float distancePD = (float) mathAPI.getLengthByMeter(
							(int) mPassed.getPoint().getX(), (int) mPassed
									.getPoint().getY(),
							(int) destination.getPoint().getX(),
							(int) destination.getPoint().getY());
					if (distancePD < 50.0F) {
						return HMIRPERRORCODE.HMI_RP_ERROR_ONLINE_SHORT_PD;
					} else if (distancePD > 5E06F) {
						return HMIRPERRORCODE.HMI_RP_ERROR_ONLINE_LONG_PD;
					}
					CldLog.i("RP", "PD:" + distancePD);
					distance = distanceSP + distancePD;
				} else {
					// An invalid first pass point is ignored and the direct start to destination
					// distance is used.
					distance = (float) mathAPI.getLengthByMeter(
							(int) start.getPoint().getX(), (int) start
									.getPoint().getY(),
							(int) destination.getPoint().getX(),
							(int) destination.getPoint().getY());
				}
			} else {
				distance = (float) mathAPI.getLengthByMeter(
						(int) start.getPoint().getX(), (int) start.getPoint()
								.getY(), (int) destination.getPoint().getX(),
						(int) destination.getPoint().getY());
			}
			// The total gets the same bounds; legs of 100 m and 200 m give 300 m and pass, while a
			// direct 40 m returns HMI_RP_ERROR_ONLINE_SHORT.
			if (distance < 50.0F) {
				return HMIRPERRORCODE.HMI_RP_ERROR_ONLINE_SHORT;
			} else if (distance > 5E06F) {
				return HMIRPERRORCODE.HMI_RP_ERROR_ONLINE_LONG;
			}
		}
		return HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED;
	}

	public static boolean isCanOffLineCalc(RoutePlanParam routePlanParam) {
		HPRPPosition start = routePlanParam.getStart();
		HPRPPosition destination = routePlanParam.getDestination();
		ArrayList<HPRPPosition> passLst = routePlanParam.getPassLst();
		ArrayList<HPRPPosition> avoidLst = routePlanParam.getAvoidLst();

		// Null or empty pass and avoid lists count as covered; the first point outside offline
		// maps ends each scan.
		boolean allPassRPIsOffLineMapRPPoint = true;
		boolean allAvoidRPIsOffLineMapRPPoint = true;
		if (passLst != null) {
			for (int i = 0; i < passLst.size(); i++) {
				if (!CldRoute.isOffLineMapRPPoint(passLst.get(i))) {
					allPassRPIsOffLineMapRPPoint = false;
					break;
				}
			}
		}

		if (avoidLst != null) {
			for (int i = 0; i < avoidLst.size(); i++) {
				if (!CldRoute.isOffLineMapRPPoint(avoidLst.get(i))) {
					allAvoidRPIsOffLineMapRPPoint = false;
					break;
				}
			}
		}

		// Start and destination must be covered too; any uncovered point rules out offline
		// planning.
		if (CldRoute.isOffLineMapRPPoint(start)
				&& CldRoute.isOffLineMapRPPoint(destination)
				&& allPassRPIsOffLineMapRPPoint
				&& allAvoidRPIsOffLineMapRPPoint) {
			return true;
		} else {
			return false;
		}
	}

	public static void resetCurRouteParams() {
		if (routePlanApi == null) {
			return;
		}
		synchronized (routePlanApi) {
			// An unpicked multi-route result is selected as route 1 through selectMulRoute before
			// the statics are reset.
			if (CldRoute.getNumOfMulRoute() > 0
					&& !CldRoute.isMulRouteSelected()) {
				CldRoute.selectMulRoute(1);
			}
			planMode = RoutePlanMode.MOD_RECOMMEND;
			planOption = RoutePlanOption.OP_NONE;
			multRouteMum = 0;
			isSelectMulRoute = false;
			isUsrCanclePlan = false;
			selectMulRouteIndex = 0;
			// Empties the local avoided-UID list in place; the engine's avoided UIDs are not
			// changed here.
			hpRoadUIDBeanLst.clear();
		}

	}

	/**
	 * 给路线规划添加一个途径点。
	 * 
	 * @param pass
	 *            添加的途径点。
	 */
	private static void addPass(HPRPPosition pass) {
		if (routePlanApi != null && pass != null) {
			// Only the coordinates are copied into a new engine point; the name is passed
			// separately.
			HPWPoint passPos = new HPWPoint();
			passPos.setX(pass.getPoint().getX());
			passPos.setY(pass.getPoint().getY());
			routePlanApi.addPassed(passPos, pass.getName());
		}
	}

	/**
	 * 清除所有路线规划的路径点。
	 */
	public static void clearPass() {
		if (routePlanApi != null) {
			// Uses engine parameter mask 0x8, while clearAvoid and clearAvoidRoadUIDs use 0x4.
			routePlanApi.clearParams(0x8);
		}
	}

	/**
	 * 给路线规划添加一个规避点。
	 * 
	 * @param avoid
	 *            添加的规避点。
	 */
	private static void addAvoid(HPRPPosition avoid) {
		if (routePlanApi != null && avoid != null) {
			HPWPoint avoidPos = new HPWPoint();
			avoidPos.setX(avoid.getPoint().getX());
			avoidPos.setY(avoid.getPoint().getY());
			routePlanApi.addAvoided(avoidPos, avoid.getName());
		}
	}

	/**
	 * 清除所有路线规划的规避点。
	 */
	public static void clearAvoid() {
		if (routePlanApi != null) {
			routePlanApi.clearParams(0x4);
		}
	}

	/**
	 * 
	 * 方法描述：偏航时的自动重新算路，会先经过是否重新算路的判断；然后还有缓存的判断
	 * 
	 * @param refreshResult
	 */
	public static void yawingReplanRoute(final HPLocRefreshResult refreshResult,
			final IYawingRePlanListener yawingRePlanListener,
			boolean isOpenThread) {
		// Re-plans only when an engine exists, no yaw or normal plan is running, the location
		// result asks for it and a route is planned.
		if (routePlanApi != null
				&& !CldRoute.isYawingReplanningRoute()
				&& !CldRoute.isPlanningRoute()
				&& refreshResult.isNeedToReplan()
				&& CldRoute.isPlannedRoute()) {
			Runnable yaWingRunnable = new Runnable() {
				@Override
				public void run() {
					long curTime = System.currentTimeMillis();
					// After failures the wait is 5 s per failed attempt, capped at 30 s: 3
					// failures need 15 s and 7 failures (35 s) need 30 s since the last attempt;
					// inside that window the runnable returns with no callbacks.
					if (autoReplanCount > 0) {
						long intervalTime = autoReplanCount * 1000 * 5;
						intervalTime = (intervalTime < 1000 * 30) ? intervalTime
								: 1000 * 30;
						if (curTime - lastAutoReplanTime < intervalTime) {
							return;
						}
					}

					setYawingReplanningRoute(true);
					if (yawingRePlanListener != null) {
						yawingRePlanListener
								.onYaWingRePlanRouteStart();
					}
					int planRes = routePlanApi
							.replan(refreshResult.getDisturbedType() != 0);
					setYawingReplanningRoute(false);
					// Recorded whatever the outcome; it only matters while autoReplanCount is
					// above 0.
					lastAutoReplanTime = curTime;

					// 算路失败
					if (planRes != HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED) {
						autoReplanCount++;
						if (yawingRePlanListener != null) {
							yawingRePlanListener
									.onYaWingRePlanRouteFailed(planRes);
						}
						return;
					}

					autoReplanCount = 0;
					if (yawingRePlanListener != null) {
						yawingRePlanListener
								.onYaWingRePlanRouteSuccess();
					}
					// After success the current position is saved and the map centre, when valid,
					// becomes the new planning start.
					sysEnv.getLocAPI().saveCurrentPosition();
					HPRPPosition hpStart = getCurNaviPos();
					if (checkRPPoint(hpStart)) {
						setStart(hpStart);
					}
				}
			};
			Thread yaWingThread = new Thread(yaWingRunnable);
			// Thread.run executes the runnable on the calling thread, so with isOpenThread false
			// the whole re-plan is synchronous.
			if (isOpenThread) {
				yaWingThread.start();
			} else {
				yaWingThread.run();
			}
		}
	}

	/**
	 * 获取路线规划中的当前路线规划起点。
	 * 
	 * @return 路线规划中的当前路线规划起点
	 */
	public static HPRPPosition getStart() {
		// Returns a new position on each call; without an engine it stays empty.
		HPRPPosition hpStart = new HPRPPosition();
		if (routePlanApi != null) {
			routePlanApi.getStarted(hpStart);
		}
		return hpStart;
	}

	/**
	 * 设置当前路线规划起点。
	 * 
	 * @param hpStart
	 *            路线规划中的当前路线规划起点
	 */
	public static void setStart(HPRPPosition hpStart) {
		if (routePlanApi != null && hpStart != null) {
			routePlanApi.setStarted(hpStart.getPoint(), hpStart.getName());
		}
	}

	/**
	 * 获取路线规划的途中存在的路径点的数量
	 * 
	 * @return 路线规划的途中存在的路径点的数量
	 */
	public static int getNumOfPass() {
		return routePlanApi != null ? routePlanApi.getPassedCount() : 0;
	}

	/**
	 * 获取路线规划的途中存在的规避点的数量
	 * 
	 * @return 路线规划的途中存在的规避点的数量
	 */
	public static int getNumOfAvoid() {
		return routePlanApi != null ? routePlanApi.getAvoidedCount() : 0;
	}

	/**
	 * 获取路线规划的途中存在的规避点。
	 * 
	 * @param index
	 *            要获取的规避点的索引值。
	 * @return 路线规划的途中存在的规避点
	 */
	public static HPRPPosition getAvoid(int index) {
		HPRPPosition hpAvoid = new HPRPPosition();
		// A negative index or an empty avoid list skips the engine call and returns a default
		// position.
		if (index >= 0 && routePlanApi != null && getNumOfAvoid() > 0) {
			routePlanApi.getAvoided(index, hpAvoid);
		}
		return hpAvoid;
	}

	/**
	 * 获取路线规划的途中存在的的路线规划的路径点
	 * 
	 * @param index
	 *            路径点的索引值
	 * @return 路线规划的途中存在的的路线规划的路径点
	 */
	public static HPRPPosition getPass(int index) {
		HPRPPosition hpPass = new HPRPPosition();
		// Same guard as getAvoid, against the pass point count.
		if (index >= 0 && routePlanApi != null && getNumOfPass() > 0) {
			routePlanApi.getPassed(index, hpPass);
		}
		return hpPass;
	}

	/**
	 * 获取路线规划中的当前路线规划终点。
	 * 
	 * @return 路线规划中的当前路线规划终点
	 */
	public static HPRPPosition getDestination() {
		HPRPPosition hpDestination = new HPRPPosition();
		if (routePlanApi != null) {
			routePlanApi.getDestination(hpDestination);
		}
		return hpDestination;
	}

	/**
	 * 设置当前路线规划终点。
	 */
	private static void setDestination(HPRPPosition hpDst) {
		if (hpDst != null && routePlanApi != null) {
			routePlanApi.setDestination(hpDst.getPoint(), hpDst.getName());
		}
	}

	/**
	 * 
	 * 方法描述：路线规划中通过规避某项来规避道路
	 * 
	 * @param itemIndex
	 * @param avoidRoadListner
	 */
	public static void avoidRoadByRoadDetailItem(final int itemIndex,
			final IAvoidRoadListner avoidRoadListner) {

		// The first and last route detail items cannot be avoided; with 5 items only indexes 1 to
		// 3 are accepted, and anything else reports -1 on the calling thread.
		if (itemIndex <= 0
				|| itemIndex >= CldGuide.getNumOfRouteDetailItem() - 1) {
			if (avoidRoadListner != null) {
				avoidRoadListner.onAvoidFail(-1);
			}
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED;
				// Snapshot of the avoided set; clearAvoidRoadUIDs assigns a new mirror list
				// instead of emptying the old one, so this snapshot keeps its contents for the
				// restore.
				List<HPRoadUID> allAvoidRoadUIDLst = CldRoute
						.getAvoidRoadUIDs();
				// CldGuide applies the avoid, and its result decides between restoring the
				// snapshot and reporting success.
				result = CldGuide.avoidRoadByRouteDetaiItem(itemIndex);
				if (result == HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED) {

				} else {
					// 还原之前的规避道路集
					CldRoute.clearAvoidRoadUIDs();
					CldRoute.setAvoidRoadUIDs(allAvoidRoadUIDLst);

					if (avoidRoadListner != null) {
						avoidRoadListner.onAvoidFail(result);
					}
					CldLog.i("RP", "onAvoidFail : result = "
							+ result);
					return;
				}

				if (avoidRoadListner != null) {
					avoidRoadListner.onAvoidSucess();
				}
				allAvoidRoadUIDLst = CldRoute.getAvoidRoadUIDs();
				for (HPRoadUID uid : allAvoidRoadUIDLst) {
					CldLog.i("RP",
							"onAvoidSucess : allAvoidRoadUIDLst = uid:"
							+ uid.getUID() + "cellid"
							+ uid.getCellID());
				}
			}
		}).start();

	}

	/**
	 * 
	 * 方法描述：查找是否重新规划路线的时候规避成功 使用索引进行查找
	 * 
	 * @param needAvoidRoadUIDLst
	 * @return true：成功；false：失败
	 */
	private static boolean checkAvoidIsSucces(
			List<HPRoadUID> needAvoidRoadUIDLst) {
		// Counts every match of a requested UID across all route detail items, so a UID seen twice
		// counts twice.
		boolean isExsit = true;
		int numOfNeedAvoidUid = needAvoidRoadUIDLst.size();
		int numCount = 0;
		for (int i = 0; i < CldGuide.getNumOfRouteDetailItem(); i++) {
			List<HPRoadUID> hpRDItemUids = CldGuide
					.getRouteDetaiUIDs(i);
			for (int j = 0; j < hpRDItemUids.size(); j++) {
				HPRoadUID roadItemUid = hpRDItemUids.get(j);
				for (int k = 0; k < needAvoidRoadUIDLst.size(); k++) {
					HPRoadUID needAvoidRoadUID = needAvoidRoadUIDLst.get(k);
					if (isSameRoadUid(roadItemUid, needAvoidRoadUID)) {
						numCount++;
					}
				}
			}
		}
		// True when fewer matches than requested UIDs were found: 2 requested with 1 still on the
		// route gives true, but one requested UID appearing twice gives 2 and false.
		if (numCount < numOfNeedAvoidUid) {
			isExsit = false;
		} else {
			isExsit = true;
		}
		return !isExsit;
	}

	private static boolean isSameRoadUid(HPRoadUID uid1, HPRoadUID uid2) {
		// Equal only when both UID and cell id match; a null on either side is never equal.
		if (uid1 != null && uid2 != null && uid1.getUID() == uid2.getUID()
				&& uid1.getCellID() == uid2.getCellID()) {
			return true;
		} else {
			return false;
		}
	}

	public static void avoidRoadByUIDs(final List<HPRoadUID> needAvoidRoadUIDLst,
			final IAvoidRoadListner avoidRoadListner) {

		// A missing engine or a null or empty request fails on the calling thread with
		// AVOID_ERROR_PARAM.
		if (routePlanApi == null || needAvoidRoadUIDLst == null
				|| needAvoidRoadUIDLst.size() <= 0) {
			if (avoidRoadListner != null) {
				avoidRoadListner
						.onAvoidFail(HMIRPERRORCODE.HMI_RP_AVOID_ERROR_PARAM);
			}
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED;
				int planResult = -1;
				// This may be the engine's fresh list or the local mirror itself; addAll below
				// appends to it.
				List<HPRoadUID> allAvoidRoadUIDLst = CldRoute
						.getAvoidRoadUIDs();
				// The roads avoided before this request, put back when it fails.
				ArrayList<HPRoadUID> lastAvoidRoadUIDLst = new ArrayList<HPRoadUID>(allAvoidRoadUIDLst);

				List<HPRoadUID> needAvoidRoadUIDLstTemp = new ArrayList<HPRoadUID>();
				// Working copy of the request, from which already-avoided UIDs are removed; the
				// limit below counts only the existing set, so 19 existing plus 5 new proceed.
				needAvoidRoadUIDLstTemp.addAll(needAvoidRoadUIDLst);
				// At most 20 roads can be avoided; at 20 or more the request fails with
				// AVOIDNUMMAX.
				if (allAvoidRoadUIDLst.size() >= 20) {
					if (avoidRoadListner != null) {
						avoidRoadListner
								.onAvoidFail(HMIRPERRORCODE.HMI_RP_AVOID_ERROR_AVOIDNUMMAX);
					}
					return;
				}

				// 去重操作
				if (needAvoidRoadUIDLstTemp.size() > 0) {
					// Each existing UID removes at most one equal entry from the request, so a UID
					// requested twice while already avoided once is still added once; the scan
					// stops when the request is empty.
					for (int i = 0; i < allAvoidRoadUIDLst.size(); i++) {
						HPRoadUID roadUid1 = allAvoidRoadUIDLst.get(i);
						for (int j = 0; j < needAvoidRoadUIDLstTemp.size(); j++) {
							HPRoadUID roadUid2 = needAvoidRoadUIDLstTemp
									.get(j);
							if (CldRoute.isSameRoadUid(roadUid1, roadUid2)) {
								needAvoidRoadUIDLstTemp.remove(j);
								break;
							}
						}
						if (needAvoidRoadUIDLstTemp.size() <= 0) {
							CldLog.i("RP", "所有回避的点都已经存在");
							break;
						}
					}
				}
				if (needAvoidRoadUIDLstTemp.size() > 0) {
					// The merged list replaces the engine's set: the set is cleared first and then
					// set whole.
					allAvoidRoadUIDLst.addAll(needAvoidRoadUIDLstTemp);
					CldRoute.clearAvoidRoadUIDs();
					for (HPRoadUID uid : allAvoidRoadUIDLst) {
						CldLog.i("RP",
								"去重等操作后传给引擎的UID集 : needAvoidRoadUIDLst = uid:"
										+ uid.getUID() + "cellid"
										+ uid.getCellID());
					}
					result = CldRoute.setAvoidRoadUIDs(allAvoidRoadUIDLst);
				} else {
					// Every requested UID was already avoided, so nothing is re-planned.
					if (avoidRoadListner != null) {
						avoidRoadListner
								.onAvoidFail(HMIRPERRORCODE.HMI_RP_AVOID_ERROR_AVOIDED);
					}
					return;
				}

				if (result == HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED) {
					// The stored planOption itself is replaced, so later checks for OP_MULT on it
					// fail; the re-plan adds OP_RECOVER.
					if ((CldRoute.planOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT) {
						CldRoute.planOption = RoutePlanOption.OP_REQUEST_TMC;
					}
					planResult = routePlanApi
							.plan(CldRoute.getRoutePlanMode(),
									CldRoute.planOption
											| RoutePlanOption.OP_RECOVER);
					if (planResult == HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED) {
						// Success needs both a successful re-plan and a route that has left at
						// least one requested road; otherwise AVOIDBUTRDEXIST is reported.
						if (checkAvoidIsSucces(needAvoidRoadUIDLstTemp)) {
							if (avoidRoadListner != null) {
								avoidRoadListner.onAvoidSucess();
							}
						} else {
							// The earlier set is put back by clearing and then setting it.
							CldRoute.clearAvoidRoadUIDs();
							CldRoute.setAvoidRoadUIDs(lastAvoidRoadUIDLst);
							if (avoidRoadListner != null) {
								avoidRoadListner
										.onAvoidFail(HMIRPERRORCODE.HMI_RP_AVOID_ERROR_AVOIDBUTRDEXIST);
								return;
							}
						}
					} else {
						CldRoute.clearAvoidRoadUIDs();
						CldRoute.setAvoidRoadUIDs(lastAvoidRoadUIDLst);
						if (avoidRoadListner != null) {
							CldLog.i("RP", "avoid:planResult"
									+ planResult);
							avoidRoadListner
									.onAvoidFail(HMIRPERRORCODE.HMI_RP_AVOID_ERROR_REPLANFAIL);
							return;
						}
					}

					for (HPRoadUID uid : CldRoute.getAvoidRoadUIDs()) {
						CldLog.i("RP",
								"回避成功后的UID集 : needAvoidRoadUIDLst = uid:"
										+ uid.getUID() + "cellid"
										+ uid.getCellID());
					}
				} else {
					// Here the earlier set is set again without clearing first.
					CldRoute.setAvoidRoadUIDs(lastAvoidRoadUIDLst);
					if (avoidRoadListner != null) {
						avoidRoadListner
								.onAvoidFail(HMIRPERRORCODE.HMI_RP_AVOID_ERROR_SETTOENGINFAIL);
					}
				}
			}
		}).start();
	}

	public static void clearAvoidInfo(final ICancleAvoidRoadListner cancleAvoidRoadListner) {

		// Runs on the calling thread, unlike the other avoid methods; the snapshot is taken before
		// clearing and set back if the re-plan fails.
		List<HPRoadUID> allAvoidRoadUIDLst = CldRoute.getAvoidRoadUIDs();
		int result = CldRoute.clearAvoidRoadUIDs();
		int planResult = -1;
		if (result == HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED) {
			if ((planOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT) {
				planOption = RoutePlanOption.OP_REQUEST_TMC;
			}
			planResult = routePlanApi.plan(getRoutePlanMode(), planOption
					| RoutePlanOption.OP_RECOVER);
			if (planResult == HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED) {
				if (cancleAvoidRoadListner != null) {
					cancleAvoidRoadListner.onCancleAvoidSucess();
				}
			} else {
				setAvoidRoadUIDs(allAvoidRoadUIDLst);
				if (cancleAvoidRoadListner != null) {
					cancleAvoidRoadListner
							.onCancleAvoidFail(planResult);
				}
			}
			CldLog.i("RP", "cancleAvoidRoad : planResult = "
					+ result);
		} else {
			CldLog.i("RP", "cancleAvoidRoad : result = "
					+ result);
			setAvoidRoadUIDs(allAvoidRoadUIDLst);
			if (cancleAvoidRoadListner != null) {
				cancleAvoidRoadListner
						.onCancleAvoidFail(HMIRPERRORCODE.HMI_RP_AVOID_ERROR_SETTOENGINFAIL);
			}

		}

	}

	public static void cancleAvoidInfoByUids(
			final ArrayList<HPRoadUID> needCancleAvoidRoadUIDLst,
			final ICancleAvoidRoadListner cancleAvoidRoadListner) {

		if (routePlanApi == null || needCancleAvoidRoadUIDLst == null
				|| needCancleAvoidRoadUIDLst.size() <= 0) {
			if (cancleAvoidRoadListner != null) {
				cancleAvoidRoadListner
						.onCancleAvoidFail(HMIRPERRORCODE.HMI_RP_AVOID_ERROR_PARAM);
			}
			return;
		}
		// Snapshot taken on the calling thread and shared with the worker, which sets it back
		// after a failed re-plan.
		final List<HPRoadUID> allAvoidRoadUIDLst = CldRoute
				.getAvoidRoadUIDs();
		// With nothing avoided there is nothing to cancel; the engine set is still cleared and
		// AVOID_ERROR_PARAM reported.
		if (allAvoidRoadUIDLst.size() <= 0 || needCancleAvoidRoadUIDLst.size() <= 0) {
			CldRoute.clearAvoidRoadUIDs();
			if (cancleAvoidRoadListner != null) {
				cancleAvoidRoadListner
				.onCancleAvoidFail(HMIRPERRORCODE.HMI_RP_AVOID_ERROR_PARAM);
			}
			return;
		}
		
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				int planResult = -1;
				int result = -1;
				List<HPRoadUID> allAvoidRoadUIDLstTemp = new ArrayList<HPRoadUID>();
				allAvoidRoadUIDLstTemp.addAll(allAvoidRoadUIDLst);
				// Removes at most one matching entry per requested UID and ignores unknown ones,
				// e.g. cancelling {A, X} from {A, B} leaves {B}.
				for (int i = 0; i < needCancleAvoidRoadUIDLst.size(); i++) {
					HPRoadUID uid1 = needCancleAvoidRoadUIDLst.get(i);
					for (int j = 0; j < allAvoidRoadUIDLstTemp.size(); j++) {
						HPRoadUID uid2 = allAvoidRoadUIDLstTemp.get(j);

						if (isSameRoadUid(uid1, uid2)) {
							allAvoidRoadUIDLstTemp.remove(j);
							break;
						}
					}
					if (allAvoidRoadUIDLstTemp.size() <= 0) {
						break;
					}
				}
				// Remaining UIDs are set again after a clear; when none remain the clear alone
				// counts as success.
				if (allAvoidRoadUIDLstTemp.size() > 0) {
					CldRoute.clearAvoidRoadUIDs();
					result = CldRoute.setAvoidRoadUIDs(allAvoidRoadUIDLstTemp);
				} else {
					CldRoute.clearAvoidRoadUIDs();
					result = HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED;
				}

				if (result == HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED) {
					// As in avoidRoadByUIDs, an OP_MULT option is replaced in the static before
					// the recover re-plan.
					if ((planOption & RoutePlanOption.OP_MULT) == RoutePlanOption.OP_MULT) {
						planOption = RoutePlanOption.OP_REQUEST_TMC;
					}
					planResult = routePlanApi.plan(getRoutePlanMode(),
							planOption | RoutePlanOption.OP_RECOVER);
					if (planResult == HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED) {
						if (cancleAvoidRoadListner != null) {
							cancleAvoidRoadListner.onCancleAvoidSucess();
						}
					} else {
						// The full earlier set is set back without clearing first.
						CldRoute.setAvoidRoadUIDs(allAvoidRoadUIDLst);
						if (cancleAvoidRoadListner != null) {
							CldLog.i("RP", "cancleAvoid:planResult"
									+ planResult);
							cancleAvoidRoadListner
							.onCancleAvoidFail(HMIRPERRORCODE.HMI_RP_AVOID_ERROR_REPLANFAIL);
						}
					}

					for (HPRoadUID uid : CldRoute.getAvoidRoadUIDs()) {
						CldLog.i("RP",
								"取消回避后的UID集 : needAvoidRoadUIDLst = uid:"
										+ uid.getUID() + "cellid"
										+ uid.getCellID());
					}
					
				} else {
					CldLog.i("RP", "cancleAvoidRoad : result1 = "
							+ result);
					CldRoute.setAvoidRoadUIDs(allAvoidRoadUIDLst);
					if (cancleAvoidRoadListner != null) {
						cancleAvoidRoadListner.onCancleAvoidFail(result);
					}

				}
			}
		}).start();
	}
	

	public static int getRoadUids(int radius, int maxDis, HPRoadUID[] out_uids,
			HPLongResult in_out_uidsNum) {
		// Pass-throughs to the engine with caller-sized output arrays and in/out counts; no engine
		// check.
		return routePlanApi.getUIDs(radius, maxDis, out_uids,
				in_out_uidsNum);
	}

	public static int getRoadUShapePointByUid(HPRoadUID uid,
			HPWPoint[] out_ptPoints, HPLongResult in_out_lpNumOfPoints) {
		return routePlanApi.getShapePointsOfRoadUID(uid, out_ptPoints,
				in_out_lpNumOfPoints);
	}

	/**
	 * 算路成功监听
	 */
	public interface IRoutePlanListener {
		/**
		 * In planRoute onRoutePlanStart and early parameter or distance failures run on the
		 * calling thread, while success, failure and cancel from the plan arrive on the worker
		 * thread.
		 */
		void onRoutePlanStart();

		void onRoutePlanSucess();

		void onRoutePlanFail(int iErrCode);
		
		 /**
		  * Sent instead of onRoutePlanFail when a failed plan followed cancleRoutePlan.
		  */
		 void onRoutePlanCancle();
	}

	/**
	 * 偏航重新算路监听
	 */
	public interface IYawingRePlanListener {
		/**
		 * Called from yawingReplanRoute's runnable, on a new thread or the caller's depending on
		 * isOpenThread; nothing is sent when the back-off window skips the attempt.
		 */
		void onYaWingRePlanRouteStart();

		void onYaWingRePlanRouteFailed(int iErrCode);

		void onYaWingRePlanRouteSuccess();
	}

	/***
	 * 避让道路算路监听
	 */
	public interface IAvoidRoadListner {
		/**
		 * Called from the avoid worker threads, except parameter and detail-index failures, which
		 * arrive on the calling thread.
		 */
		void onAvoidSucess();

		void onAvoidFail(int iErrCode);
	}

	public interface ICancleAvoidRoadListner {
		/**
		 * clearAvoidInfo calls these on its caller's thread; cancleAvoidInfoByUids calls them from
		 * its worker except for parameter failures.
		 */
		void onCancleAvoidSucess();

		void onCancleAvoidFail(int iErrCode);
	}

	protected static class HmiGDRDInfo {
		/**
		 * Filled by createHmiGdRdGroup with the detail item, its position in the detail list, its
		 * name cut before the first "<" and its length.
		 */
		public HPGDRDInfo hpRdItem;
		public int orgRdIndex;
		public String roadName;
		/**
		 * Difference of getLength between the following detail item and this one.
		 */
		public int roadLen;
	}

	private static class HmiGDRDInfoComparator implements
			Comparator<HmiGDRDInfo> {
		@Override
		public int compare(HmiGDRDInfo obj1, HmiGDRDInfo obj2) {
			// Orders higher road grade first, then longer first; type 2 (grade 6) sorts before
			// type 1 (grade 2), and two type 3 roads of 800 and 300 sort 800 first.
			if (roadGradeCompare(obj1.hpRdItem.geteRoadType(),
					obj2.hpRdItem.geteRoadType()) > 0) {
				return 1;
			} else if (roadGradeCompare(obj1.hpRdItem.geteRoadType(),
					obj2.hpRdItem.geteRoadType()) == 0) {
				if (obj1.roadLen < obj2.roadLen) {
					return 1;
				} else if (obj1.roadLen == obj2.roadLen) {
					return 0;
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		}
	}

	protected static ArrayList<HmiGDRDInfo> createHmiGdRdGroup() {
		int numOfRd = CldGuide.getNumOfRouteDetailItem();
		ArrayList<HmiGDRDInfo> hmiRdList = new ArrayList<HmiGDRDInfo>();
		// n detail items give n-1 entries, because each length needs the following item; the last
		// item gets none.
		for (int i = 0; i < numOfRd - 1; i++) {
			HPGDRDInfo pRdInfo = CldGuide.getRouteDetailItem(i);
			HPGDRDInfo pNextRdInfo = CldGuide.getRouteDetailItem(i + 1);
			HmiGDRDInfo hmiRdItem = new HmiGDRDInfo();
			hmiRdItem.hpRdItem = pRdInfo;
			hmiRdItem.orgRdIndex = i;
			String roadName = pRdInfo.getName();
			// A name holding both "<" and ">" is cut before the first "<", e.g. "Main Rd<S12>"
			// becomes "Main Rd".
			if (!TextUtils.isEmpty(roadName) && roadName.contains("<")
					&& roadName.contains(">")) {
				int speIndex = roadName.indexOf("<");
				roadName = roadName.substring(0, speIndex);
			}
			hmiRdItem.roadName = roadName;
			hmiRdItem.roadLen = pNextRdInfo.getLength() - pRdInfo.getLength();
			hmiRdList.add(hmiRdItem);
		}
		return hmiRdList;
	}

	private static int roadGradeCompare(int srcRoadType, int destRoadeType) {
		// Grades by road type: 2→6, 3→5, 4→4, 5→3, 1→2, 0→0; the result is grade(dest) minus
		// grade(src), so positive means the destination type ranks higher, and a type outside 0 to
		// 5 throws ArrayIndexOutOfBoundsException.
		int[] gradeLevels = new int[6];
		gradeLevels[1] = 2;
		gradeLevels[2] = 6;
		gradeLevels[3] = 5;
		gradeLevels[4] = 4;
		gradeLevels[5] = 3;
		return gradeLevels[destRoadeType] - gradeLevels[srcRoadType];
	}

	public static String getRouteMainRoadSimpleDescEx(int numOfRequest) {
		String roadDesc = "";
		try {
			// Fewer than 3 detail items give an empty text; any exception, such as a road type
			// outside the grade table or a negative numOfRequest, is caught and also gives an
			// empty text.
			if (CldGuide.getNumOfRouteDetailItem() < 3) {
				return "";
			}
			ArrayList<HmiGDRDInfo> hmiRdListA = createHmiGdRdGroup();

			ArrayList<HmiGDRDInfo> hmiRdListB = new ArrayList<HmiGDRDInfo>();
			// List B drops entry 0, the first segment, and is sorted by grade then length to rank
			// the candidates.
			for (int i = 1; i < hmiRdListA.size(); i++) {
				hmiRdListB.add(hmiRdListA.get(i));
			}

			Collections.sort(hmiRdListB, new HmiGDRDInfoComparator());
			// Slots hold indexes into list A; chosen indexes start at 1, so a remaining 0 marks an
			// unused slot.
			int[] indexArray = new int[numOfRequest];
			int i;
			numOfRequest = hmiRdListB.size() < numOfRequest ? hmiRdListB.size()
					: numOfRequest;
			int j;
			int count = 0;
			for (i = 0; i < hmiRdListB.size(); i++) {
				HmiGDRDInfo rdPointB = hmiRdListB.get(i);
				if (!TextUtils.isEmpty(rdPointB.roadName)) {

					for (j = 1; j < hmiRdListA.size(); j++) {
						HmiGDRDInfo rdPointA = hmiRdListA.get(j);
						// HmiGDRDInfo does not override equals, so this finds the same object in
						// list A and thus its route position.
						if (rdPointB.equals(rdPointA)) {
							boolean isRoadExist = false;
							// A name already chosen is skipped, so each road name appears once;
							// selection stops after numOfRequest names, capped by the list size.
							for (int k = 0; k < count; k++) {
								HmiGDRDInfo rdPointC = hmiRdListA
										.get(indexArray[k]);
								String CName = rdPointC.roadName;
								if (CName.equals(rdPointB.roadName)) {
									isRoadExist = true;
									break;
								}
							}
							if (!isRoadExist) {
								indexArray[(count++)] = j;
								break;
							}
						}
					}
					if (count == numOfRequest) {
						break;
					}
				}
			}
			// The indexes go through CldNaviUtil.bubbleSort, then every non-zero slot is joined
			// with "→" in array order.
			CldNaviUtil.bubbleSort(indexArray);
			if (count < 3) {
				count = 3;
			}
			boolean isFirstNoZero = true;
			for (j = 0; j < indexArray.length; j++) {
				if (indexArray[j] != 0) {
					String curRoad = hmiRdListA.get(indexArray[j]).roadName;
					if (!isFirstNoZero) {
						roadDesc = roadDesc + "→";
					} else {
						isFirstNoZero = false;
					}
					roadDesc = roadDesc + curRoad;
				}
			}

			hmiRdListA.clear();
			hmiRdListB.clear();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return roadDesc;
	}

	public static String getRouteMainRoadSimpleDesc(int numOfRequest) {
		String roadDesc = "";
		String lastRoad = null;
		String curRoad = null;
		int iRoadCount = 0;
		// The list is never null; an empty list or one with 3 or fewer entries gives an empty
		// text.
		ArrayList<HmiGDRDInfo> hmiRdList = createHmiGdRdGroup();
		if (hmiRdList == null || hmiRdList.size() == 0) {
			return "";
		}

		int numOfRd = hmiRdList.size();
		HmiGDRDInfo[] rdinfo = new HmiGDRDInfo[numOfRequest];
		int iCount = 0;
		if (numOfRd <= 3) {
			return "";
		}
		// Skips the first and last entries; only items with a non-empty raw name are candidates.
		for (int i = 1; i < numOfRd - 1; i++) {
			HmiGDRDInfo pRdInfo = hmiRdList.get(i);
			int iIndex = -1;
			if (!TextUtils.isEmpty(pRdInfo.hpRdItem.getName())) {
				// The first numOfRequest named roads fill the slots in route order.
				if (iCount < numOfRequest) {
					rdinfo[(iCount++)] = pRdInfo;
				} else {
					int j = 0;
					int iCountTemp = iCount;
					// Later roads may only displace a slot tied to their part of the route: with
					// 12 entries and numOfRequest 3 the bucket is 4, so i from 5 to 8 tests slot 1
					// only, i from 9 tests slot 2 on, and earlier i tests every slot; numOfRequest
					// must be at least 1 for this division.
					if (numOfRd > numOfRequest) {
						if (i > numOfRd / numOfRequest * 2) {
							j = 2;
						} else if (i > numOfRd / numOfRequest * 1) {
							j = 1;
							iCountTemp = 2;
						}
					}

					// Keeps the last tested slot whose road has a lower grade, or the same grade
					// but is shorter than the new road.
					for (; j < iCountTemp; j++) {
						HmiGDRDInfo pRoadGrade = rdinfo[j];
						if (roadGradeCompare(pRoadGrade.hpRdItem.geteRoadType(),
								pRdInfo.hpRdItem.geteRoadType()) > 0) {
							iIndex = j;
						} else if (roadGradeCompare(pRoadGrade.hpRdItem
								.geteRoadType(), pRdInfo.hpRdItem
								.geteRoadType()) == 0) {
							if (pRdInfo.roadLen > pRoadGrade.roadLen) {
								iIndex = j;
							}
						}
					}
					// The displaced slot is removed by shifting later slots down and the new road
					// is appended, keeping route order; slots [A, B, C] with B displaced become
					// [A, C, new].
					if (iIndex != -1) {
						if (iCount - iIndex - 1 > 0) {
							for (int k = iIndex; k < iCount - 1; k++) {
								rdinfo[k] = rdinfo[(k + 1)];
							}
						}
						rdinfo[(iCount - 1)] = pRdInfo;
					}
				}
			}
		}
		for (int j = 0; j < iCount; j++) {
			curRoad = rdinfo[j].hpRdItem.getName();
			if (!TextUtils.isEmpty(curRoad) && curRoad.contains("<")
					&& curRoad.contains(">")) {
				int speIndex = curRoad.indexOf("<");
				curRoad = curRoad.substring(0, speIndex);
			}
			CldLog.i("RP", "curRoad:" + curRoad);
			// A name equal to the one just written is skipped, so consecutive repeats collapse
			// into one.
			if (!TextUtils.isEmpty(curRoad) && iRoadCount < numOfRequest) {
				if (TextUtils.isEmpty(curRoad) || !curRoad.equals(lastRoad)) {
					lastRoad = curRoad;
					if (iRoadCount != 0) {
						roadDesc = roadDesc + "→";
					}
					roadDesc = roadDesc + curRoad;
					if (++iRoadCount == numOfRequest) {
						break;
					}
				}
			}
		}
		hmiRdList.clear();
		return roadDesc;
	}

	public static HPRoadUID getNearestRoadUIDByPoint(HPWPoint point, int lRadius) {
		HPRoadUID mHPRoadUID = new HPRoadUID();
		if (routePlanApi != null) {
			int result = routePlanApi.getNearestRoadUIDByPoint(point,
					lRadius, mHPRoadUID);
			// A non-zero engine result is only logged; the default UID object is still returned.
			if (result != 0) {
				CldLog.i("RP",
						"Route:getNearestRoadUIDByPoint Exception!");
			}
		}
		return mHPRoadUID;
	}

	/**
	 * Holds the list last passed to setAvoidRoadUIDs; getAvoidRoadUIDs returns this list itself
	 * when the engine reports none, so callers that add to that result change it.
	 */
	static ArrayList<HPRoadUID> hpRoadUIDBeanLst = new ArrayList<HPRoadUID>();

	public static List<HPRoadUID> getAvoidRoadUIDs() {
		if (routePlanApi != null) {
			// Asks for up to 30 UIDs; in_out_lpNum carries the buffer size in and the filled count
			// out, a positive count yields a new list, and otherwise the mirror list is returned.
			HPRoadUID[] mHPRoadUIDs = new HPRoadUID[30];
			for (int i = 0; i < 30; i++) {
				mHPRoadUIDs[i] = new HPRoadUID();
			}
			HPLongResult in_out_lpNum = new HPLongResult();
			in_out_lpNum.setData(30);
			routePlanApi.getARoadUIDs(mHPRoadUIDs, in_out_lpNum);
			if (in_out_lpNum.getData() > 0) {
				ArrayList<HPRoadUID> engineRoadUIDLst = new ArrayList<HPRoadUID>();
				for (int i = 0; i < in_out_lpNum.getData(); i++) {
					engineRoadUIDLst.add(mHPRoadUIDs[i]);
				}
				return engineRoadUIDLst;
			} else {
				return hpRoadUIDBeanLst;
			}
		}
		return hpRoadUIDBeanLst;
	}

	private static int setAvoidRoadUIDs(List<HPRoadUID> avoidRoadUIDLst) {
		int result = -1;
		if (routePlanApi != null && avoidRoadUIDLst != null) {
			if (avoidRoadUIDLst.size() > 0) {
				// UID and cell id are copied into new engine objects, and the count is cast to
				// short.
				HPRoadUID[] mHPRoadUIDs = new HPRoadUID[avoidRoadUIDLst
						.size()];
				for (int i = 0; i < avoidRoadUIDLst.size(); i++) {
					HPRoadUID mHPRoadUIDBean = avoidRoadUIDLst.get(i);
					mHPRoadUIDs[i] = new HPRoadUID();
					mHPRoadUIDs[i].setUID(mHPRoadUIDBean.getUID());
					mHPRoadUIDs[i].setCellID(mHPRoadUIDBean.getCellID());
				}
				result = routePlanApi.setARoadUIDs(mHPRoadUIDs,
						(short) mHPRoadUIDs.length, (short) 0);
			} else {
				// An empty list clears the engine set and counts as success.
				clearAvoidRoadUIDs();
				result = HMIRPERRORCODE.HMI_RP_ERROR_SUCCEEDED;
			}
			// The given list becomes the mirror, and the cast requires an ArrayList; a null list
			// or missing engine returns AVOID_ERROR_PARAM with no changes.
			hpRoadUIDBeanLst = (ArrayList<HPRoadUID>) avoidRoadUIDLst;
			return result;
		}
		return HMIRPERRORCODE.HMI_RP_AVOID_ERROR_PARAM;
	}

	/**
	 * 清除所有路线规划的规避点和规避道路。
	 */
	public static int clearAvoidRoadUIDs() {
		if (routePlanApi != null) {
			// Clears avoid points with the same mask clearAvoid uses, then clears the avoided road
			// UIDs and the list kept by setAvoidRoadUIDs. Only the second result is returned.
			routePlanApi.clearParams(0x4);
			hpRoadUIDBeanLst = new ArrayList<HPRoadUID>();
			return routePlanApi.setARoadUIDs(null, (short) 0, (short) 0);
		}
		return 0;
	}

	/**
	 * 清除当前规划的路线并重置路线规划参数
	 */
	public static void clearRoute() {
		if (routePlanApi == null) {
			return;
		}
		synchronized (routePlanApi) {
			// An unpicked multi-route result is selected as route 1 before the engine route is
			// cleared; parameters are then saved and the statics reset.
			if (CldRoute.getNumOfMulRoute() > 0
					&& !CldRoute.isMulRouteSelected()) {
				CldRoute.selectMulRoute(1);
			}
			routePlanApi.clearRoute();
			routePlanApi.saveParams();
			resetCurRouteParams();
			CldLog.i("RP", "routePlanApi.clearRoute()");

		}
	}

	public static int getRoutePlanNetMode() {
		// Without an engine online mode is reported, and setRoutePlanNetMode returns -1.
		return routePlanApi != null ? routePlanApi.getOnlineType()
				: RoutePlanNetMode.NET_MODE_ONLINE;
	}

	private static int setRoutePlanNetMode(int netMode) {
		return routePlanApi != null ? routePlanApi.switchOnline(netMode) : -1;
	}

	public static int getRoutePlanMode() {
		// The cached mode of the last successful planRoute, MOD_RECOMMEND after a reset; the avoid
		// re-plans and containFerry use it.
		return planMode;
	}

	/**
	 * 
	 * 方法描述：保存路线规划参数
	 */
	public static void saveParams() {
		if (routePlanApi != null) {
			routePlanApi.saveParams();
		}
	}

	public static void unInit() {
		// After this call, the yaw re-plan flag accessors lock on a null syncLock and throw
		// NullPointerException until init runs again.
		syncLock = null;
	}

}
