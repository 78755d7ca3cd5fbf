/*
 * Wraps the HP guidance engine as a static facade shared by the whole app. init stores the system
 * environment, takes its guidance API and registers NaviStatusListener, so engine notifications
 * for passing a waypoint or reaching the destination come back into onArrivePass and onArriveDest.
 * onStartGuide resets per-trip state and records the start time. updateGuide is called repeatedly
 * while driving: it refreshes the locator, either starts a yawing replan or forwards guidance info
 * to the single observer, fires the near-destination notice, and accumulates driven distance into
 * CldDriveAchievement. onCancleGuide or the first arrival notice computes drive time and resets
 * the route; the remaining methods read route-detail items, shape points and junction view images
 * from the engine.
 */
package com.belbetra.nv.guide;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.HudGuideInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.location.CldLocator.GPSInfo;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPGuidanceAPI.HPGDInfo;
import hmi.packages.HPGuidanceAPI.HPGDJV;
import hmi.packages.HPGuidanceAPI.HPGDPinInfo;
import hmi.packages.HPGuidanceAPI.HPGDRDInfo;
import hmi.packages.HPGuidanceAPI.HPGuidanceListener;
import hmi.packages.HPGuidanceAPI.HPOnNotifyInterface;
import hmi.packages.HPLocAPI;
import hmi.packages.HPLocAPI.HPLocRefreshResult;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldGuide {
    /**
     * Set only by init with a non-null environment; getGdInfo synchronizes on it and several
     * methods call it without a null check, so init must run before them.
     */
    private static HPGuidanceAPI gdApi;
    private static HPSysEnv sysEnv;
    private static ICldGuideObserver guideObserver;
    /**
     * Start and end times in milliseconds; their difference divided by 1000 gives whole seconds,
     * e.g. 125400 ms becomes 125 s.
     */
    private static long nvStartTime = 0;
    private static long nvEndTime = 0;
    /**
     * Latch so onArriveDestNear fires at most once per route; cleared by onStartGuide and by a
     * successful yawing replan.
     */
    private static boolean isNotifyApproachDest = false;
    /**
     * Compared against the engine's remaining distance in updateGuide, so it uses the same unit as
     * getRemDistance.
     */
    private static int notifyApproachDestDis = 500;
    /**
     * Distance cached by updateDriveDis during yawing, added to the drive distance when the replan
     * succeeds, then cleared.
     */
    private static int mLastYaWingDis = 0;
    /**
     * Counts arrival notifications since the guide started; only the first one finishes the trip.
     */
    private static int postArriveCount = 0;
    /**
     * Gates the distance accumulation in updateGuide; true from onStartGuide until cancel or
     * arrival.
     */
    private static boolean isInNaviStatus = false;
    /**
     * Map center at the previous updateGuide call, used as the start of each distance step.
     */
    private static HPWPoint nLastPoint;
    
    /**
     * Lets package code preset the arrival counter: 0 re-enables arrival handling, while e.g. 1
     * makes the next arrival count 2 so it is only logged.
     */
    protected static void setPostArriveCount(int count){
        postArriveCount = count;
    }
    
    public static void setNotifyApproachDestDis(int dis){
        CldGuide.notifyApproachDestDis = dis;
    }

    /**
     * Pass-through to the engine; indexConditon selects the route, results come back in the two
     * out parameters and the engine's return code is returned.
     */
    public static int getMulRouteTotalDistanceAndTime(int indexConditon,
            HPLongResult out_totalDistance, HPLongResult out_totalTime) {
        return gdApi.getTotalDistanceAndTime(indexConditon, out_totalDistance, out_totalTime);
    }
    
    /**
     * With a null environment nothing is set and no listener is registered; otherwise the listener
     * routes engine notifications to NaviStatusListener.
     */
    public static void init(HPSysEnv in_baseEnv){
        sysEnv = in_baseEnv;
        if (sysEnv != null){
            gdApi = sysEnv.getGuidanceAPI();
            HPGuidanceListener listener = new HPGuidanceListener();
            listener.setOnNotifyListener(new NaviStatusListener());
            gdApi.setGuidanceListener(listener);
        }
    }

    /**
     * Serializes engine reads on gdApi so concurrent callers do not query the guidance info at the
     * same time.
     */
    public static HPGDInfo getGdInfo(boolean isEnginRecall){
        synchronized (gdApi) {
            return gdApi.getInfo(isEnginRecall);
        }
    }
    
    public static ICldGuideObserver getGuideObserver() {
        return guideObserver;
    }

    public static void setGuideObserver(ICldGuideObserver observer) {
        guideObserver = observer;
    }
    
    /**
     * State is reset before the observer's onStart so it sees a fresh trip; nLastPoint starts at
     * the current map center so the first distance step measures from here.
     */
    public static synchronized void onStartGuide(){
        isNotifyApproachDest = false;
        mLastYaWingDis = 0;
        postArriveCount = 0;
        isInNaviStatus = true;
        nLastPoint = CldMapApi.getNMapCenter();
        CldDriveAchievement.getInstance().resetParams();
        nvStartTime = System.currentTimeMillis();
        if (guideObserver != null){
            guideObserver.onStart();
        }
    }
    
    /**
     * Drive time is truncated to whole seconds; navigation status is cleared only after the
     * observer has been told.
     */
    public static synchronized void onCancleGuide(){
        nvEndTime = System.currentTimeMillis();
        CldDriveAchievement.getInstance().setDriveTime((int)((nvEndTime-nvStartTime)/1000));
        CldRoute.resetCurRouteParams();
        if (guideObserver != null){
            guideObserver.onCancle();
        }
        isInNaviStatus = false;
    }
    
    public static void onArriveDestNear(){
        if (guideObserver != null){
            guideObserver.onArriveDestNear();
        }
    }
    
    /**
     * The engine may report arrival more than once; the counter makes only the first call record
     * drive time, reset the route and notify the observer, while every call clears navigation
     * status and logs the count.
     */
    private static synchronized void onArriveDest(Object dest){
        postArriveCount++;
        isInNaviStatus = false;
        if (1 == postArriveCount) {
            nvEndTime = System.currentTimeMillis();
            CldDriveAchievement.getInstance().setDriveTime((int) ((nvEndTime - nvStartTime) / 1000));
            CldRoute.resetCurRouteParams();

            if (guideObserver != null) {
                guideObserver.onArriveDest(dest);
            }

        }
        CldLog.i("GD", "postArriveCount:" + postArriveCount);
    }
    
    private static void onArrivePass(Object pass){
        if (guideObserver != null){
            guideObserver.onArrivePass(pass);
        }
    }
    
    public static void onYaWingPlanStart(){
        CldLog.i("RT", "onYaWingPlanStart");
        if (guideObserver != null){
            guideObserver.onYaWingPlanStart();
        }
    }
    
    public static void onYaWingPlanFail(int errCode){
        CldLog.i("RT", "onYaWingPlanFail");
        if (guideObserver != null){
            guideObserver.onYaWingPlanFail(errCode);
        }
    }
    
    /**
     * Speed is truncated to an int, e.g. 63.8 becomes 63; the overspeed count grows only when both
     * an observer and GPS info are present.
     */
    public static void onOverSpeed(){
        CldLog.i("RT", "onOverSpeed");
        GPSInfo gpsInfo = CldLocator.getGpsInfo();
        int speed = 0;
        if (gpsInfo != null){
            speed = (int)gpsInfo.dSpeed;
        }
        if (guideObserver != null && gpsInfo != null){
            guideObserver.onOverSpeed(speed);
            //累加超速次数
            int numOfOverSpeed = CldDriveAchievement.getInstance().getNumOfOverSpeed();
            CldDriveAchievement.getInstance().setNumOfOverSpeed(numOfOverSpeed+1);
        }
    }
    
    /**
     * Synchronized with the other state changes so the yawing count, distance and latch update
     * together.
     */
    public static synchronized void onYaWingPlanSuccess(){
        CldLog.i("RT", "onYaWingPlanSuccess");
        if (guideObserver != null){
            guideObserver.onYaWingPlanSuccess();
        }
        // 偏航次数加1
        int numOfYaWing = CldDriveAchievement.getInstance().getNumOfYaWing();
        CldDriveAchievement.getInstance().setNumOfYaWing(numOfYaWing + 1);

        // 偏航后重算路线时，先更新前面累计的行驶距离，加到行驶总距离上
        float goLen = CldDriveAchievement.getInstance().getDriveDistanceInner() + mLastYaWingDis;
        CldDriveAchievement.getInstance().setDriveDistance(goLen);

        mLastYaWingDis = 0;
        // The new route gets its own chance to raise the near-destination notice.
        isNotifyApproachDest = false;
    }
    
    /**
     * A new HudGuideInfo is built on each call, carrying the guidance data and whether a route is
     * currently planned.
     */
    public static void onHudUpdate(HPGDInfo nvGd) {
        HudGuideInfo dtUiGdInfo = new HudGuideInfo();
        dtUiGdInfo.setGdInfo(nvGd);
        dtUiGdInfo.setHaveRoute(CldRoute.isPlannedRoute());
        if (guideObserver != null) {
            guideObserver.onHudUpdate(dtUiGdInfo);
        }
    }
    
    /**
     * Null guidance info is dropped silently rather than passed to the observer.
     */
    private static void onGuideUpdate(HPGDInfo in_pGDInfo){
        ICldGuideObserver observer = getGuideObserver();
        if (observer != null && in_pGDInfo != null){
            observer.onGuideUpdate(in_pGDInfo);
        }
    }
    
    public static class NaviRefreshType{
        public static final int MOD_NONE = 0;
        public static final int MOD_ALL = 1;
        public static final int MOD_CAR_ONLY = 3;
    }

    /**
     * Last mode sent to the locator; setNaviRefreshType compares against it to skip repeat calls.
     */
    private static int refreshType = NaviRefreshType.MOD_NONE;
    public static int getNaviRefreshType(){
        return refreshType;
    }
    
    /**
     * The locator is called only when the mode changes; either way the returned result is a new
     * object that nothing here fills.
     */
    public static HPLocRefreshResult setNaviRefreshType(int type){
        HPLocRefreshResult refreshResult = new HPLocRefreshResult();
        if (refreshType == type){
            return refreshResult;
        }
        refreshType = type;
        HPLocAPI locator = CldNvBaseEnv.getHpSysEnv().getLocAPI();
        locator.setRefreshType(type);
        return refreshResult;
    }
    
    /**
     * The locator refresh runs on every call, even outside navigation, so position keeps updating;
     * guidance work happens only when bIsNavi is true.
     */
    public static void updateGuide(boolean bIsNavi) {
        if (sysEnv == null) {
            return;
        }
        HPLocRefreshResult refreshResult = new HPLocRefreshResult();
        HPLocAPI locator = CldNvBaseEnv.getHpSysEnv().getLocAPI();
        locator.refreshNavigation(refreshResult);

        if (!bIsNavi) {
            return;
        }
        HPGDInfo nvGD = getGdInfo(false);
        // 偏航
        if (!CldRoute.isYawingReplanningRoute() && !CldRoute.isPlanningRoute()
                && CldRoute.isPlannedRoute() && refreshResult != null
                && refreshResult.isNeedToReplan()) {
            CldRoute.yawingReplanRoute(refreshResult,
                    new CldRoute.IYawingRePlanListener() {
                        @Override
                        public void onYaWingRePlanRouteFailed(int errorCode) {
                            onYaWingPlanFail(errorCode);
                        }

                        @Override
                        public void onYaWingRePlanRouteSuccess() {
                            onYaWingPlanSuccess();
                        }

                        @Override
                        public void onYaWingRePlanRouteStart() {
                            onYaWingPlanStart();
                        }
                    }, true);
        } else {
            onGuideUpdate(nvGD);
            onHudUpdate(nvGD);
        }
        
        // Fires once when the remaining distance first reaches the threshold, e.g. 480 against the
        // default 500.
        if (nvGD.getRemDistance() <= notifyApproachDestDis && !isNotifyApproachDest){
            isNotifyApproachDest = true;
            onArriveDestNear();
        }
        
        // 累加行驶距离
        if (isInNaviStatus) {
            HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
            HPWPoint nPoint = CldMapApi.getNMapCenter();
            // Coordinates are cast to int before the engine measures the distance in meters.
            float distance = (float) mathAPI.getLengthByMeter((int) nPoint.getX(), (int) nPoint.getY(), (int) nLastPoint.getX(), (int) nLastPoint.getY());
            float goLen = CldDriveAchievement.getInstance().getDriveDistanceInner();
            if (distance > 0 && distance < 100) {
                goLen += distance;
                CldDriveAchievement.getInstance().setDriveDistance(goLen);
            }
            nLastPoint = nPoint;
        }
        
    }
    
    //是否显示实景图
    public static boolean isDisplayJvPic() {
        // Without an environment the junction view is reported as hidden.
        if (sysEnv != null) {
            HPMapView pMapView = sysEnv.getMapView();
            return pMapView.isDisplayJV();
        } else {
            return false;
        }
    }
    
    public static void setDisplayJvPic(boolean displayJV) {
        if (sysEnv != null) {
            HPMapView pMapView = sysEnv.getMapView();
            pMapView.setDisplayJV(displayJV);
        }
    }

    // 获取路口
    public static HPGDPinInfo getLinkGuidePoint(HPGDInfo in_pGDInfo) {

        HPGDJV jvInfo = in_pGDInfo.getJv();
        HPGDPinInfo firstPin = jvInfo.getPinInfo(0);
        byte linkIdx = firstPin.getCombinedIdx();

        HPGDPinInfo out_ptPinItem = new HPGDPinInfo();
        gdApi.getPinItem(linkIdx, out_ptPinItem);
        return out_ptPinItem;
    }
    
    // 获取远方服务区
    public static ArrayList<HPGDPinInfo> getFarSAs(HPGDInfo hpGdInfo) {
        // Returns an empty list when the engine, the info or its junction view is missing, or when
        // no farther service areas are reported.
        ArrayList<HPGDPinInfo> rdLst = new ArrayList<HPGDPinInfo>();
        HPGDJV jv = hpGdInfo != null ? hpGdInfo.getJv() : null;
        if (gdApi != null && hpGdInfo != null && jv != null) {
            if (jv.getFartherSAPins() > 0) {
                HPGDPinInfo[] pSAPinInfo = new HPGDPinInfo[3];
                pSAPinInfo[0] = new HPGDPinInfo();
                pSAPinInfo[1] = new HPGDPinInfo();
                pSAPinInfo[2] = new HPGDPinInfo();

                // In/out count: capacity 3 on entry, number of pins the engine filled on return.
                HPLongResult lNum = new HPLongResult();
                lNum.setData(3);
                gdApi.getFartherSAPins(pSAPinInfo, lNum);

                for (int i = 0; i < lNum.getData(); i++) {
                    HPGDPinInfo gdPoint = pSAPinInfo[i];
                    HPWPoint po = gdPoint.getPoint();
                    // Only pins with positive coordinates are kept, so unfilled slots are dropped.
                    if (gdPoint != null && po != null && po.getX() > 0
                            && po.getY() > 0) {
                        rdLst.add(gdPoint);
                    }

                }
            }
        }
        return rdLst;

    }
    
    public static int getNumOfRouteDetailItem() {
        if (gdApi != null){
            return gdApi.getRDCount();
        } else {
            return 0;
        }
    }
    
    /**
     * Returns -1 when the engine is not initialized, otherwise the engine's result code.
     */
    public static int avoidRoadByRouteDetaiItem(int itemIndex) {
        if (gdApi != null){
            return gdApi.setAvoidedRoadByRDItem(itemIndex);
        } else {
            return -1;
        }
    }

    //获取详细路线引导对象
    public static HPGDRDInfo getRouteDetailItem(int itemIndex){
        // Always returns an object; without an engine it is a fresh, unfilled HPGDRDInfo.
        if (gdApi != null){
            HPGDRDInfo itemGdInfo = new HPGDRDInfo();
            gdApi.getRDItem(itemIndex, itemGdInfo);
            return itemGdInfo;
        } else {
            return new HPGDRDInfo();
        }
    }
    
    /**
     * Collects up to 128 road UIDs, then up to 30 shape points for each, keeping points with
     * positive coordinates in first-seen order and skipping exact duplicates.
     */
    public static ArrayList<HPWPoint> getRouteShapes(int num, int length) {
        ArrayList<HPWPoint> shapeList = new ArrayList<HPWPoint>();
        HPRoadUID[] uids = new HPRoadUID[128];
        for (int k = 0; k < uids.length; k++) {
            uids[k] = new HPRoadUID();
        }
        HPLongResult result = new HPLongResult();
        result.setData(uids.length);
        CldRoute.getRoadUids(num, length, uids, result);
        for (int i = 0; i < result.getData(); i++) {
            HPLongResult shapeRet = new HPLongResult();
            shapeRet.setData(30);
            HPWPoint pts[] = new HPWPoint[30];
            for (int j = 0; j < pts.length; j++) {
                pts[j] = new HPWPoint();
            }
            CldRoute.getRoadUShapePointByUid(uids[i], pts, shapeRet);
            for (int k = 0; k < shapeRet.getData(); k++) {
                boolean isExist = false;
                if (pts[k].getX() > 0 && pts[k].getY() > 0) {
                    // Linear search over everything collected so far, so the cost grows with the
                    // square of the point count.
                    for (HPWPoint p : shapeList) {
                        if (p.getX() == pts[k].getX()
                                && p.getY() == pts[k].getY()) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        shapeList.add(pts[k]);
                    }
                }

            }
        }
        return shapeList;

    }
    
    /**
     * Shape points for one route-detail item; returns how many points the engine wrote into
     * out_ptPoints.
     */
    public static int getShapePointsOfRoad(int itemIndex,HPWPoint[] out_ptPoints){
        ArrayList<HPRoadUID> itemUIDBeanLst = (ArrayList<HPRoadUID>) getRouteDetaiUIDs(itemIndex);
        
        HPRoadUID[] uids = new HPRoadUID[itemUIDBeanLst.size()];
        
        int numOfUid = 0;
        // Null UIDs are skipped, and numOfUid tells the engine how many leading array slots are
        // valid.
        for (HPRoadUID hpRoadUID : itemUIDBeanLst) {
            if(hpRoadUID  != null){
                uids[numOfUid] = hpRoadUID ;
                numOfUid++;
            }
            
        }
        
        // Empty slots are filled so the engine has an object to write each point into.
        for (int i = 0; i < out_ptPoints.length; i++) {
            if(out_ptPoints[i] == null){
                out_ptPoints[i] = new HPWPoint();
            }
            
        } 
        
        HPLongResult in_out_lpNumOfPoints = new HPLongResult();
        
        // The array length is the capacity the engine may fill; on return it holds the count
        // actually written.
        in_out_lpNumOfPoints.setData(out_ptPoints.length);
        
        CldRoute.getShapePointsOfRoadUIDEx(uids, numOfUid, out_ptPoints, in_out_lpNumOfPoints);
        
        return in_out_lpNumOfPoints.getData();
    }
    
    /**
     * Up to 30 UIDs for one route-detail item; an empty list is returned when there is no engine
     * or the engine reports none.
     */
    public static List<HPRoadUID> getRouteDetaiUIDs(int itemIndex) {
        ArrayList<HPRoadUID> hpRoadUIDBeanLst = new ArrayList<HPRoadUID>();
        if (gdApi != null){
            
            HPRoadUID[] out_ptUIDs = new HPRoadUID[30];
            
           for (int i = 0; i < out_ptUIDs.length; i++) {
               out_ptUIDs[i] = new HPRoadUID();
               
           }
            HPLongResult in_out_num = new HPLongResult();
            
            in_out_num.setData(30);
            gdApi.getRDUIDs(itemIndex, out_ptUIDs, in_out_num);
        
            if(in_out_num.getData() > 0){
                for (int i = 0; i < in_out_num.getData(); i++) {
                    hpRoadUIDBeanLst.add(out_ptUIDs[i]);
                }
                
                return hpRoadUIDBeanLst;
            }
          
        } 
        
        return hpRoadUIDBeanLst;
    }


    //获取路口大图
    public static Bitmap getJvPicJoinTurn(int  displayMode,int jvScreenWidth, int jvScreenHeight,int[] jvBuffer32){
        Bitmap bm = null;
        if(null!=jvBuffer32 && null!=gdApi && 0!=jvScreenWidth && 0!=jvScreenHeight){
            
            int imgSize = jvScreenWidth * jvScreenHeight;
            if(imgSize>jvBuffer32.length){
                return null;
            }
            try {
                HPLongResult out_peImageType = new HPLongResult();
                int ret=gdApi.getJVImageDataEx(jvBuffer32, displayMode, out_peImageType, jvScreenWidth, jvScreenHeight);
                if(0==ret){
                    bm = Bitmap.createBitmap(jvBuffer32, jvScreenWidth, jvScreenHeight, Config.ARGB_8888);
                }
                return bm;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }else 
            return null;
        
    }
    
    
    /**
     * srcBuffer16 receives either raw 16-bit pixels or an encoded image; its size goes in as
     * capacity and comes back as the data length. hpGdInfo must be non-null, and a junction view
     * type of 0 returns null.
     */
    public static Bitmap getCurrentJVPic(int actionType, int dayOrNight,
            HPGDInfo hpGdInfo, byte[] srcBuffer16, int srcBufferLen,
            int[] destBuffer32, int destBufferLen) {

        Bitmap bitmap = null;
        if (null == sysEnv || gdApi == null || hpGdInfo.getJv().getType() == 0)
            return null;

        HPGraphicAPI pGhApi = sysEnv.getGraphicAPI();

        HPLongResult in_out_lpDataSize = new HPLongResult();
        in_out_lpDataSize.setData(srcBufferLen);

        HPLongResult in_out_pblDay = new HPLongResult();
        in_out_pblDay.setData(dayOrNight);

        HPLongResult out_peImageType = new HPLongResult();

        HPLongResult out_pImageWidth = new HPLongResult();

        HPLongResult out_pImageHeigth = new HPLongResult();

        int ret = 0;

        ret = gdApi.getJVImageData(srcBuffer16, in_out_lpDataSize, actionType,
                in_out_pblDay, out_peImageType, out_pImageWidth, out_pImageHeigth);
        if (ret != 0)
            return null;
        // No bitmap is made when the engine returns no data or no image type.
        if (in_out_lpDataSize.getData() > 0 && out_peImageType.getData() > 0) {
            switch (out_peImageType.getData()) {
            // 1: 16位像素数据; 2、3: 编码图片
            case 1:
                int copyRet = pGhApi.copy16To32(srcBuffer16,
                        out_pImageWidth.getData(), out_pImageHeigth.getData(), destBuffer32);
                if (copyRet == 0) {
                    
                    // Every converted pixel is made opaque, except that with actionType 1 pixels
                    // equal to 248 keep their value and so have zero alpha in ARGB_8888.
                    if (actionType == 1) {
                        for (int i = 0; i < out_pImageWidth.getData() * out_pImageHeigth.getData(); i++) {
                                
                             if(destBuffer32[i] != 248){
                                  destBuffer32[i] |= 0xFF000000;
                                 }
                            }
                    } else {
                        for (int i = 0; i < out_pImageWidth.getData() * out_pImageHeigth.getData(); i++) {
                            destBuffer32[i] |= 0xFF000000;
                        }
                    }

                    bitmap = Bitmap.createBitmap(destBuffer32, out_pImageWidth.getData(),
                            out_pImageHeigth.getData(), Config.ARGB_8888);
                }
                break;
            case 2:
                // Encoded types are decoded from the data length the engine reported, not from the
                // whole buffer.
                bitmap = BitmapFactory.decodeByteArray(srcBuffer16, 0,
                        in_out_lpDataSize.getData());
                break;
            case 3:
                bitmap = BitmapFactory.decodeByteArray(srcBuffer16, 0,
                        in_out_lpDataSize.getData());
                break;
            default:
                break;
            }
        }

        return bitmap;

    }


    public static class CameraType {
        public static final int NONE = 0;//没有摄像头
        public static final int REDLIGHT = 1;//红绿灯
        public static final int SPEEDLIMIT = 2;//限速 
        public static final int STREAMSPEEDLIMIT = 3;//区间限速 
        public static final int REGIONSPEEDLIMIT = 4;//区域限速 
        public static final int TRIFFICRULES = 5;//交规摄像头 
        public static final int NOPARKING = 6;//禁停摄像头
        public static final int NOCHANGELANE = 7;//禁变摄像头
        public static final int SINGLEWAY = 8;//单行线摄像头 
        public static final int RAILWAYCROSS = 9;//铁路平交 
        public static final int BUSLANE = 10;//公交专用道

    }
    
    /**
     * Driven distance on the current route is total minus remaining, e.g. 12000 minus 4500 gives
     * 7500. During yawing it is only cached in mLastYaWingDis; otherwise it is added to the drive
     * distance at once.
     */
    private static void updateDriveDis(boolean bIsYaWing) {
        HPGDInfo nvGD = getGdInfo(false);
        if (nvGD != null) {
            int totalDis = nvGD.getTotalDistance();
            int remDis = nvGD.getRemDistance();
            if ((remDis >= 0) && (totalDis > remDis)) {
                int preTotalDis = totalDis - remDis;
                if (bIsYaWing) { // 偏航情况下，先缓存行驶距离
                    mLastYaWingDis = preTotalDis;
                } else {// 未发生偏航时，更新并保存距离
                    int goLen = CldDriveAchievement.getInstance()
                            .getDriveDistance();
                    goLen += preTotalDis;
                    CldDriveAchievement.getInstance().setDriveDistance(goLen);
                }
            }
        }
    }


    /**
     * Only detaches the observer; the engine listener and other static state stay in place.
     */
    public static void unInit() {
        guideObserver = null;
    }

    /**
     * Maps engine notification 0 to passing a waypoint and 1 to reaching the destination; any
     * other code is ignored, and false is returned in every case.
     */
    private static class NaviStatusListener implements HPOnNotifyInterface{

        @Override
        public boolean onNotify(int what, Object pInfo) {
            switch(what){
            case 0:
                CldGuide.onArrivePass(pInfo);
                break;
            case 1:
                CldGuide.onArriveDest(pInfo);
                break;
            default:
                    break;
            }
            return false;
        }
        
    }

}
