/*
 * Keeps two caches of K-fellows fetched from the position service: those inside the visible map
 * rectangle (view) and those along the planned route (route). Both are guarded by mSyncLock,
 * because server callbacks and the timer thread write them while getters build copies. startTask
 * polls every 3 s. Outside route mode it refetches view fellows every 2 min; in route mode it
 * refetches view and route fellows every 30 s. Route results store distance from the route start,
 * and getRouteKFellow turns that into distance ahead. The listener receives mode 0, 1 or 2.
 */
package com.belbetra.nv.kclan;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.api.CldKMessageAPI;
import com.belbetra.ols.api.CldKPositionAPI;
import com.belbetra.ols.sap.bean.CldSapKPParm;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CldKNvUser {
	/**
	 * In ms. Route mode refetches every 30 s. This is also the age at which a view fetch happens
	 * without any map movement. Outside route mode, view fetches are spaced 120 s apart.
	 */
	private final int UPDATE_KU_PERIOD = 30 * 1000;
	private final int UPDATE_KU_PERIOD_MAP = 120 * 1000;

	private final int KU_VALID_PERIOD = 5 * 60 * 1000;

	private Object mSyncLock = new Object();
	private List<CldSapKPParm.CldKFellow> mVewKFellows = new ArrayList<CldSapKPParm.CldKFellow>();
	private List<CldSapKPParm.CldKFellow> mRouteKFellows = new ArrayList<CldSapKPParm.CldKFellow>();
	// 自车点与kfellow距离
	private int[] mRouteKUDistance = null;
	// 地图应比例下的最大放大级别
	final private int MAX_ZOOM_VALUE = 1222992;
	private long mLastRouteKUClock = 0;
	private long mLastViewKUClock = 0;

	/**
	 * Rectangle of the last view request, with [0] sent as left-top and [1] as right-bottom; used
	 * to measure how far the map has moved.
	 */
	private HPDefine.HPWPoint[] mLastViewKURect = null;

	private Timer mTimer = null;

	private ICldKNvUserListener listener;

	private static CldKNvUser cldKNvUser;

	public static CldKNvUser getInstance() {
		if (cldKNvUser == null) {
			cldKNvUser = new CldKNvUser();
		}
		return cldKNvUser;
	}

	/**
	 * Only the first listener is kept; later calls cannot replace it.
	 */
	public void setKNvUserListener(ICldKNvUserListener lis) {
		if (listener == null) {
			listener = lis;
		}
	}

	private CldKNvUser() {
	}

	public interface ICldKNvUserListener {
		/**
		 * 
		 * @param mode
		 *            1/View;2/Route
		 */
		public void onKuserDataChanged(int mode);
	}

	public void startTask() {
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (CldNaviUtil.isNetConnected() && CldKclanSetting.isKFellowOpen()
							&& CldKNvClanBase.getInstance().isKClanUpdateMode()) {
						long curClock = System.currentTimeMillis();
						long viewClock = Math.abs(curClock - mLastViewKUClock);
						long routeClock = Math.abs(curClock - mLastRouteKUClock);
						// Checked before the requests below, so their answers are not dropped.
						// mLastViewKUClock moves only when a view request is sent, so the view
						// cache empties after 5 min without one.
						if (viewClock > KU_VALID_PERIOD) {
							synchronized (mSyncLock) {
								mVewKFellows.clear();
							}
						}

						// Once 120 s have passed, tryToGetViewKU always fetches unless zoomed out
						// past the limit. dropAreaEggs runs whenever this branch is taken.
						if (viewClock > UPDATE_KU_PERIOD_MAP && !CldKNvClanBase.getInstance()
								.isKClanRouteUpdateMode()) {
							tryToGetViewKU();
							CldKMessageAPI.getInstance().dropAreaEggs(false);
						}

						// The route clock advances even when getRouteKUFromServer returns early
						// because there is no route or getUIDs fails, so the next try waits
						// another 30 s.
						if (routeClock > UPDATE_KU_PERIOD && CldKNvClanBase.getInstance()
								.isKClanRouteUpdateMode()) {
							tryToGetViewKU();
							getRouteKUFromServer();
							mLastRouteKUClock = curClock;
						}
					}
				}
			}, 6000, 3000);// 启动任务从6秒钟开始
		}
	}

	/**
	 * Clearing mTimer lets a later startTask create a fresh timer.
	 */
	public void stopTask() {
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Returns a new list: all view fellows, plus route fellows with a duid not already in the view
	 * list, but only while a route is planned.
	 */
	public List<CldSapKPParm.CldKFellow> getViewKFellow() {
		List<CldSapKPParm.CldKFellow> listKU = new ArrayList<CldSapKPParm.CldKFellow>();
		boolean bRoutePlanned = CldRoute.isPlannedRoute();
		synchronized (mSyncLock) {
			listKU.addAll(mVewKFellows);
			if (bRoutePlanned && mRouteKFellows.size() > 0) {
				for (CldSapKPParm.CldKFellow rku : mRouteKFellows) {
					if (containsSame(mVewKFellows, rku) == false) {
						listKU.add(rku);
					}
				}
			}
		}
		return listKU;
	}

	/**
	 * Stored values are distances from the route start; subtracting the travelled distance (total
	 * minus remaining) gives distance ahead. Example: 8000 stored, total 10000, remaining 7000, so
	 * 3000 travelled and dis 5000. setDis changes the same objects held in mRouteKFellows.
	 * mRouteKUDistance keeps the originals, so repeated calls stay correct, but it must stay in
	 * the same order as mRouteKFellows.
	 */
	public List<CldSapKPParm.CldKFellow> getRouteKFellow() {
		if (CldRoute.isPlannedRoute() == false) {
			return null;
		}

		int i = 0;
		HPGuidanceAPI pGdApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
		int passDis = gdInfo.getTotalDistance() - gdInfo.getRemDistance();
		List<CldSapKPParm.CldKFellow> listKU = new ArrayList<CldSapKPParm.CldKFellow>();

		synchronized (mSyncLock) {
			listKU.addAll(mRouteKFellows);
			for (CldSapKPParm.CldKFellow ku : listKU) {
				int dis = mRouteKUDistance[i++];
				dis = dis - passDis;
				ku.setDis(dis);
			}
		}
		return listKU;
	}

	/**
	 * A zero clock makes routeClock exceed 30 s, so the next route-mode tick refetches.
	 */
	public void resetRouteKUClock() {
		mLastRouteKUClock = 0;
	}

	public void tryToGetViewKU() {
		HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		// At or above MAX_ZOOM_VALUE no request is made, and the listener gets mode 0.
		int zoom = pMapView.getScaleValue(pMapView.getScaleIndex());
		if (zoom >= MAX_ZOOM_VALUE) {
			CldLog.d("kuser", "zoom value :" + zoom + ">= max:" + MAX_ZOOM_VALUE);
			if (listener != null) {
				listener.onKuserDataChanged(0);
			}
			return;
		}
		long curClock = System.currentTimeMillis();
		long viewClock = Math.abs(curClock - mLastViewKUClock);
		// Requests are throttled to at most one per 3 s (120000 / 40).
		if (viewClock > UPDATE_KU_PERIOD_MAP / 40) {
			int screenW = CldPhoneManager.getScreenWidth();
			int screenH = CldPhoneManager.getScreenHeight();

			boolean bToGet = false;
			HPDefine.HPWPoint[] rect = CldMapApi.getWinWorldRect(0, 0, screenW, screenH);
			if (mLastViewKURect == null || viewClock > UPDATE_KU_PERIOD) {
				bToGet = true;
			} else {
				long lCmpW = Math.abs(mLastViewKURect[1].getX() - mLastViewKURect[0].getX());
				long lCmpY = Math.abs(mLastViewKURect[1].getY() - mLastViewKURect[0].getY());

				// Without a timeout, a fetch needs the top-left corner to move more than a third
				// of the smaller width or height of the old and new rectangles. Example: widths
				// 900 and 1200 give a threshold of 300, so an x shift of 350 triggers a fetch.
				lCmpW = Math.min(lCmpW, Math.abs(rect[1].getX() - rect[0].getX())) / 3;
				lCmpY = Math.min(lCmpY, Math.abs(rect[1].getY() - rect[0].getY())) / 3;

				if (Math.abs(mLastViewKURect[0].getX() - rect[0].getX()) > lCmpW
						|| Math.abs(mLastViewKURect[0].getY() - rect[0].getY()) > lCmpY) {
					bToGet = true;
				}
			}

			if (bToGet) {
				getViewKUFromServer(rect);
				mLastViewKURect = rect;
				mLastViewKUClock = curClock;
			}
		}
	}

	private void getViewKUFromServer(HPDefine.HPWPoint[] rect) {
		if (rect == null) {
			return;
		}
		HPDefine.HPWPoint wPointLT = rect[0];
		HPDefine.HPWPoint wPointRB = rect[1];
		HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		int zoom = pMapView.getScaleValue(pMapView.getScaleIndex());
		if (wPointLT != null && wPointRB != null) {
			CldKPositionAPI.getInstance().getViewKFellows(wPointLT.getX(),
					wPointLT.getY(), wPointRB.getX(), wPointRB.getY(), zoom, 0,
					new CldKPositionAPI.ICldViewKFellowListener() {

						@Override
						public void onGetViewKFellowsResult(int errCode,
								List<CldSapKPParm.CldKFellow> list) {
							// Runs on the response. A failure leaves the cache unchanged. A
							// successful empty list keeps the old entries but still reports mode
							// 1.
							synchronized (mSyncLock) {
								if (mVewKFellows == null) {
									return;
								}
								if (errCode == 0 && list != null) {
									CldLog.i("kuser",
											"view ku size: " + list.size());
									if (list.size() > 0) {
										mVewKFellows.clear();
										mVewKFellows.addAll(list);
									}
									if (listener != null) {
										listener.onKuserDataChanged(1);
									}
								}
							}

						}
					});
		}
	}

	// 拜托，我只是care前120个kr
	private void getRouteKUFromServer() {

		if (CldRoute.isPlannedRoute() == false) {
			return;
		}
		// 获取路段数
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		HPRoutePlanAPI routePlanAPI = sysEnv.getRoutePlanAPI();
		HPDefine.HPLongResult lRoadNum = new HPDefine.HPLongResult();

		// 路段信息最大数量为120个
		lRoadNum.setData(120);
		// getUIDs fills these preallocated objects. lRoadNum holds the capacity before the call
		// and is read afterwards as the number of entries to use.
		HPRoutePlanAPI.HPRoadUID[] uiUIDs = new HPRoutePlanAPI.HPRoadUID[120];
		for (int i = 0; i < uiUIDs.length; i++) {
			uiUIDs[i] = new HPRoutePlanAPI.HPRoadUID();
		}
		// 获取路段信息
		int iRet = routePlanAPI.getUIDs(200, 60000, uiUIDs, lRoadNum);
		if (iRet != 0) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		int length = lRoadNum.getData();
		// Joins the IDs with "-" and no trailing separator, for example "a-b-c".
		for (int i = 0; i < length; i++) {
			builder.append(uiUIDs[i].getUID());
			if (i != length - 1) {
				builder.append("-");
			}
		}
		CldKPositionAPI.getInstance().getRoadKFellows(length,
				builder.toString(), new CldKPositionAPI.ICldRoadKFellowListener() {

					@Override
					public void onGetRoadKFellowsResult(int errCode,
							List<CldSapKPParm.CldKFellow> list) {
						// The cache is cleared on every response, so a failure or empty result
						// empties the route list. On success, each fellow's distance from the
						// route start is computed, the list is sorted ascending, and
						// mRouteKUDistance is filled in that same order for getRouteKFellow.
						synchronized (mSyncLock) {
							mRouteKFellows.clear();
							if (errCode == 0 && list != null && list.size() > 0) {
								mRouteKFellows.addAll(list);
								int i = 0;
								mRouteKUDistance = new int[list.size()];
								HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
								HPDefine.HPLongResult distance = new HPDefine.HPLongResult();
								HPDefine.HPLongResult verticalLength = new HPDefine.HPLongResult();
								for (CldSapKPParm.CldKFellow ku : mRouteKFellows) {
									wPoint.setX(ku.getX());
									wPoint.setY(ku.getY());
									routePlanAPI.getPointToStartDistance(
											wPoint, 50, distance,
											verticalLength);
									ku.setDis(distance.getData());
									CldLog.i("kuser",
											"duid: " + ku.getDuid() + ", name: "
													+ ku.getKuName() + ", dis: "
													+ ku.getDis());
								}
								Collections.sort(mRouteKFellows,
										new Comparator<CldSapKPParm.CldKFellow>() {

											@Override
											public int compare(CldSapKPParm.CldKFellow k1,
													CldSapKPParm.CldKFellow k2) {
												if (k1.getDis() > k2.getDis()) {
													return 1;
												} else if (k1.getDis() < k2.getDis()) {
													return -1;
												} else {
													return 0;
												}
											}
										});
								for (CldSapKPParm.CldKFellow ku : mRouteKFellows) {
									mRouteKUDistance[i++] = ku.getDis();
								}
								if (listener != null) {
									listener.onKuserDataChanged(2);
								}
							}
							CldLog.i("kuser", "route ku size: "
									+ mRouteKFellows.size());
						}

					}
				});
	}

	/**
	 * Matches by duid only.
	 */
	private boolean containsSame(List<CldSapKPParm.CldKFellow> kulist, CldSapKPParm.CldKFellow ku) {
		for (CldSapKPParm.CldKFellow lku : kulist) {
			if (lku.getDuid() == ku.getDuid()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Speeds up to 140 are returned unchanged. Higher ones are divided by 1.852 and truncated: 150
	 * becomes 80.
	 */
	public long getKspeed(long avgSpeed) {
		long kSpeed = avgSpeed;
		if (kSpeed > 140) {
			kSpeed = (long) (kSpeed / 1.852);
		}
		return kSpeed;
	}

}
