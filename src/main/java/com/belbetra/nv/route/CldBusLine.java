/*
 * Holds one shared public-transit planning state and draws its result on a map view. planoute
 * checks both endpoints, clears earlier results, turns the plan mode into tool and favorite codes,
 * and sends the request through CldKBusSearchAPI. Its callback fills the scheme list, selects the
 * first scheme and reports to the listener. The getters then read the stored parameter, with
 * defaults when there is none. drawBusLine renders the selected scheme: walk segments, transfer
 * segments through a map-control callback, boarding and alighting markers with labels, then start
 * and end icons. The callback, the reset methods, the drawing and the synchronized getters all
 * share syncLock. destroy nulls the list, and a callback that arrives after that reports a cancel.
 */
package com.belbetra.nv.route;

import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute.IRoutePlanListener;
import com.belbetra.ols.api.CldKBusSearchAPI;
import com.belbetra.ols.api.CldKBusSearchAPI.CldBusPlanType;
import com.belbetra.ols.api.CldKBusSearchAPI.ICldBusRoutePlanListener;
import com.belbetra.ols.sap.bean.CldSapKRpsParm;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldChangeSegment;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldPtsChangeScheme;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldShapeCoords;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldStation;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldWalkSegment;

import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapControl.HPDrawWorldPolylineInterface;
import hmi.packages.HPDefine.HPIRect;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances are created only through getInstance. Callers share one object until destroy clears
 * the static reference.
 */
public class CldBusLine {
    // 路线规划显示方案列表 
    private ArrayList<CldPtsChangeScheme> routeDetailList ;
    // 线路是否已经规划
    private boolean isPlannedRoute ;
    // 线路是否正在规划
    private boolean isPlanningRoute ;
    // 同步锁
    private Object syncLock = new Object();
    // 当前选择路线
    private CldPtsChangeScheme selectBusLine;
    // 实例化变量
    private static CldBusLine instance = null;
    // 路径规划参数
    private BusRoutePlanParam busRoutePlanParam;
    // 构造
    private CldBusLine(){
        // Starts with the same values resetParams leaves, but this is where the scheme list is
        // created. A new instance after destroy therefore gets a fresh list.
        synchronized (syncLock) {
            selectBusLine = null;
            isPlannedRoute = false;
            isPlanningRoute = false;
            busRoutePlanParam = null;
            routeDetailList = new ArrayList<CldPtsChangeScheme>();
        }
    }

    //获取单例类
    public static CldBusLine getInstance(){
        // Creates the instance lazily. After destroy, the next call builds a new object.
        // References taken earlier still point to the destroyed one, whose list is null.
        if (null == instance) {
            instance = new CldBusLine();
        }
        return instance;
    }
    public static class BusPlanMode{
        //推荐
        public static final int MODE_RECOMMEND = 1;
        //只用公交车
        public static final int MODE_BUS_ONLY = 2;
        //只用地铁
        public static final int MODE_SUBWAY_ONLY = 3;
        //少换乘
        public static final int MODE_LESS_CHANGE = 4;
        //少走路
        public static final int MODE_LESS_WALK = 5;
    }
    //复位参数
    private void resetParams(){
        // Clears the list in place instead of replacing it. References already returned by
        // getRouteDetailList or getAllBusLine see it go empty. destroy and the result callback
        // call this while already holding syncLock, which works because Java monitors are
        // reentrant.
        synchronized (syncLock) {
            selectBusLine = null;
            isPlannedRoute = false;
            isPlanningRoute = false;
            busRoutePlanParam = null;
            routeDetailList.clear();
        }
    }
    // 销毁
    public void destroy(){
        synchronized (syncLock) {
            // resetParams must run before the list is set to null, because it calls clear() on the
            // list. In the other order it would throw a NullPointerException.
            resetParams();
            routeDetailList = null;
            instance = null;
        }
    }
    //清楚公交线路
    public void clearRoute(){
        // Requires a live instance: after destroy the list is null and clear() here would throw.
        synchronized (syncLock) {
            selectBusLine = null;
            busRoutePlanParam = null;
            isPlannedRoute = false;
            isPlanningRoute = false;
            routeDetailList.clear();
        }
    }
    //获取所有线路方案
    public List<CldPtsChangeScheme> getAllBusLine(){
        // Returns the live list without the lock and without copying. Callers see later clears and
        // fills made by the result callback.
        return routeDetailList;
    }
    
    public static class BusRoutePlanParam{
        /**
         * planoute reads this value and turns it into the tool and favorite codes sent with the
         * request.
         */
        private int planMode = BusPlanMode.MODE_RECOMMEND; // 路线方案 1推荐，2 只用公交车，3：只用地铁 4：少换乘，5：少走路
        private HPRPPosition start = new HPRPPosition(); //起始点
        private HPRPPosition destination = new HPRPPosition(); //到达点
        /**
         * isStartNowPlan counts only values above 0 as set, so this default of -1, and also 0,
         * both read as false.
         */
        private int startTime ; // 出发时间，默认 -1
        private int planAll ;// 是否算全
        /**
         * Passed unchanged as the region argument of getBusRoutePlan. getDistrictId returns -1
         * when no parameter is stored, not this default of 0.
         */
        private int district = 0 ; //选用路线的区域
        public BusRoutePlanParam(){
            startTime = -1;
            planAll = 0; 
        }
        public int getPlanMode() {
            return planMode;
        }
        public void setPlanMode(int planMode) {
            this.planMode = planMode;
        }
        public HPRPPosition getStart() {
            return start;
        }
        public void setStart(HPRPPosition start) {
            this.start = start;
        }
        public HPRPPosition getDestination() {
            return destination;
        }
        public void setDestination(HPRPPosition destination) {
            this.destination = destination;
        }
        public int getStartTime() {
            return startTime;
        }
        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }
        public int getPlanAll() {
            return planAll;
        }
        public void setPlanAll(int planAll) {
            this.planAll = planAll;
        }
        public int getDistrict() {
            return district;
        }
        public void setDistrict(int district) {
            this.district = district;
        }
        
    }
    //公交规划
    public int planoute(final BusRoutePlanParam routePlanParam, final IRoutePlanListener busPlanListener) {
        // The start notice goes out before the endpoint check. If the endpoints are invalid, the
        // method returns -1 with no later success, fail or cancel notice.
        if (busPlanListener!=null) {
            busPlanListener.onRoutePlanStart();
        }
        // Earlier bus results are dropped before validation, so a rejected request still leaves
        // nothing planned. CldRoute.clearRoute is called as well.
        resetParams();
        CldRoute.clearRoute();
        CldShapeCoords startTemp = new CldShapeCoords();
        CldShapeCoords destinationTemp = new CldShapeCoords();

        final HPRPPosition start = routePlanParam.getStart();
        final HPRPPosition destination = routePlanParam.getDestination();
        final int planMode = routePlanParam.getPlanMode();
        int district = routePlanParam.getDistrict();
        // Returns -1 if either endpoint fails CldRoute.checkRPPoint, and isPlanningRoute stays
        // false.
        if (!CldRoute.checkRPPoint(start) || !CldRoute.checkRPPoint(destination)) {
            return -1;
        }
        // Set to true before the request is sent. The callback sets it back to false at the end of
        // both the success and the error paths.
        isPlanningRoute = true;
        // Only the x and y of each endpoint's point are copied into the request coordinates.
        startTemp.setX(start.getPoint().getX());
        startTemp.setY(start.getPoint().getY());
        destinationTemp.setX(destination.getPoint().getX());
        destinationTemp.setY(destination.getPoint().getY());
        // Example: MODE_LESS_WALK (5) gives planTool 0 and planFavorite 2, and MODE_BUS_ONLY (2)
        // gives planTool 1 and planFavorite 0. A mode value outside 1 to 5 sets neither field.
        CldBusPlanType cldBusPlanType = new CldBusPlanType();
        if (planMode == BusPlanMode.MODE_RECOMMEND) {
        	cldBusPlanType.planTool = 0 ;
        	cldBusPlanType.planFavorite = 1 ;// 默认为推荐
        } else if (planMode == BusPlanMode.MODE_LESS_WALK) {
        	cldBusPlanType.planTool = 0 ;
        	cldBusPlanType.planFavorite = 2 ;// 代表少走路
		} else if (planMode == BusPlanMode.MODE_LESS_CHANGE) {
        	cldBusPlanType.planTool = 0 ;
        	cldBusPlanType.planFavorite = 0 ;// 代表少换乘 
		} else if (planMode == BusPlanMode.MODE_BUS_ONLY) {
		      cldBusPlanType.planTool = 1 ;// 代表公交
		      cldBusPlanType.planFavorite = 0 ;
		} else if (planMode == BusPlanMode.MODE_SUBWAY_ONLY) {
		      cldBusPlanType.planTool = 2 ;// 代表地铁
		      cldBusPlanType.planFavorite = 0 ;
		}
        // planoute returns 0 once this call returns. The outcome of the search reaches the caller
        // only through busPlanListener.
        CldKBusSearchAPI.getInstance().getBusRoutePlan(startTemp, destinationTemp, district, cldBusPlanType,
                new ICldBusRoutePlanListener() {

                    @Override
                    public void onGetResult(int errorCode, List<CldPtsChangeScheme> list) {
                        // Holding syncLock keeps the list updates and flag changes from
                        // interleaving with destroy, clearRoute, drawBusLine or the synchronized
                        // getters.
                        synchronized(syncLock){
                            CldLog.i("Bus","errorCode :" + errorCode);
                            // destroy ran while the request was pending: the answer has no list to
                            // fill, so it is dropped and the plan ends as cancelled.
                            if (routeDetailList == null) {
                                if (busPlanListener!=null) {
                                    busPlanListener.onRoutePlanCancle();
                                }
                                return;
                            }
                            // errorCode 0 means success. If the list comes back empty, success is
                            // still reported, but isPlannedRoute stays false, selectBusLine stays
                            // null and no parameter is stored. drawBusLine then draws nothing and
                            // the getters return their defaults.
                            if (errorCode == 0) {
                                routeDetailList.clear();
                                CldLog.i("BUS","list.size() "+list.size());
                                if (list.size() > 0) {
                                    // The first scheme becomes the drawn selection;
                                    // setSelectBusLine can replace it later.
                                    selectBusLine = list.get(0);
                                    isPlannedRoute = true;
                                    routeDetailList.addAll(list);
                                    // Stores the caller's own parameter object, not a copy, and
                                    // only when at least one scheme came back.
                                    busRoutePlanParam = routePlanParam;
                                }
                                CldLog.i("BUS","start : start.x = "+ start.getPoint().getX());
                                CldLog.i("BUS","start : start.Y = "+ start.getPoint().getY());
                                CldLog.i("BUS","destination : destination.X = "+destination.getPoint().getX());
                                CldLog.i("BUS","destination : destination.Y = "+destination.getPoint().getY());
                                CldLog.i("BUS","planMode = "+planMode);
                                if (busPlanListener!=null) {
                                    busPlanListener.onRoutePlanSucess();
                                }
                            } else {
                                // Any non-zero code clears every result, then passes the same code
                                // to onRoutePlanFail.
                                resetParams();
                                if (busPlanListener!=null) {
                                    busPlanListener.onRoutePlanFail(errorCode);
                                }
                            }
                            // Cleared only after the listener has returned. A listener that checks
                            // isPlanningRoute on this thread during onRoutePlanSucess or
                            // onRoutePlanFail still reads true.
                            isPlanningRoute = false;
                        }
                    }
                });
        return 0;
    }
    
    public HPRPPosition getStart() {
        // Never returns null: with no stored parameter it returns a new empty position. Otherwise
        // it returns the stored object itself, so changing it changes the stored plan.
        HPRPPosition start = new HPRPPosition();
        if(busRoutePlanParam != null){
            start = busRoutePlanParam.getStart();
        }
        return start;
    }
    public HPRPPosition getDestination() {
        HPRPPosition destination = new HPRPPosition();
        if(busRoutePlanParam != null){
            destination = busRoutePlanParam.getDestination();
        }
        return destination;
    }
    public int getPlanMode() {
        // Falls back to MODE_RECOMMEND when no plan is stored.
        int planMode = BusPlanMode.MODE_RECOMMEND; // 路线方案 1推荐，2 只用公交车，3：只用地铁 4：少换乘，5：少走路
        if(busRoutePlanParam != null){
            planMode = busRoutePlanParam.getPlanMode();
        }
        return planMode;
    }
    public int getDistrictId() {
        // Returns -1 when no plan is stored, which is different from the parameter's own default
        // of 0.
        int districtId =-1;
        if(busRoutePlanParam != null){
            districtId = busRoutePlanParam.getDistrict();
        }
        return districtId;
    }
    public boolean isStartNowPlan(){
        // True only for a stored start time above 0. Example: the default -1 gives false, and 900
        // gives true.
        boolean hasStartTime = false;
        if(busRoutePlanParam != null){
            hasStartTime = busRoutePlanParam.getStartTime()> 0 ;
        }
        return hasStartTime;
    }
    
    //返回规划方案列表
    public ArrayList<CldSapKRpsParm.CldPtsChangeScheme> getRouteDetailList() {
        // The lock covers only the read. The caller then uses the live list without it, and after
        // destroy the value returned is null.
        synchronized(syncLock){
            return routeDetailList;
        }
    }

    
    public boolean isPlannedRoute(){
        synchronized(syncLock){
            return isPlannedRoute;
        }
    }
    /*****
     * 是否在规划单个公交线路中
     * @return true 正在规划
     */
    public boolean isPlanningRoute(){
        synchronized(syncLock){
            return isPlanningRoute;
        }
    }
    public CldPtsChangeScheme getSelectBusLine() {
        synchronized(syncLock){
            return selectBusLine;
        }
    }

    public void setSelectBusLine(CldSapKRpsParm.CldPtsChangeScheme selectBusLine) {
        synchronized(syncLock){
            this.selectBusLine = selectBusLine;
        }
    }

    /**
     * Only bkClr 1 draws anything; any other value does nothing. The shape is an outline with its
     * tip at (x, y), widening over trHeight pixels into a box w wide and h tall below it. Example
     * with drawBusLine's arguments (x, y+20, w 200, h 50, trHeight 20, trWidth 40): tip at y+20,
     * neck from x-20 to x+20 at y+40, box from x-100 to x+100 spanning y+40 to y+90.
     */
    private void drawRectangle(int bkClr,String text, int x, int y, int w, int h,
            int trHeight, int leftAdj, int trWidth, int hVSN){
        HPGraphicAPI pGrAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
        HPLPoint[] polyPoint = null;
        switch(bkClr){
            case 1:
                polyPoint = new HPLPoint[8];
                for(int i=0; i<8; i++){
                    polyPoint[i] = new HPLPoint();
                }
                // Draw the polyline
                polyPoint[0].setX(x);
                polyPoint[0].setY(y);
                polyPoint[1].setX(x + trWidth/2);
                polyPoint[1].setY(y + trHeight);
                polyPoint[2].setX(x + w/2);
                polyPoint[2].setY(y + trHeight);
                polyPoint[3].setX(x + w/2);
                polyPoint[3].setY(y + trHeight + h);
                polyPoint[4].setX(x - w/2);
                polyPoint[4].setY(y + trHeight + h);
                polyPoint[5].setX(x - w/2);
                polyPoint[5].setY(y + trHeight);
                polyPoint[6].setX(x - trWidth/2);
                polyPoint[6].setY(y + trHeight);
                // Point 7 repeats point 0, which closes the outline.
                polyPoint[7].setX(x);
                polyPoint[7].setY(y);
                bkClr = -7829368;//灰色
    
                pGrAPI.drawPolyLine(polyPoint, polyPoint.length, bkClr, 0, 2, 0, hVSN);
                
                // Draw the text inside the rectangle
                HPIRect textRect = new HPIRect();
                // The text box matches the rectangle part of the outline and leaves out the tip.
                textRect.setLeft(x - w/2);
                textRect.setRight(x + w/2);
                textRect.setTop(y + trHeight);
                textRect.setBottom(y + h + trHeight);
                pGrAPI.drawTextW(hVSN, text, textRect, 0xff000000, 0xffffffff, 15, 3);

                break;
            default:
                break;
        }
    }
    
    public void drawBusLine(int hVSN){
        synchronized(syncLock){
            // Nothing is drawn after destroy, before a successful non-empty plan, or when the
            // selection has been cleared.
            if(instance == null || ! isPlannedRoute || selectBusLine == null){
                return;
            }
            HPGraphicAPI pGrAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
            HWPicresAPI pPicResAPI = (HWPicresAPI) CldNvBaseEnv.getHpSysEnv().getPicresAPI();
            // These counts are only logged; the drawing loops below use the lists' own sizes.
            int walkNum = selectBusLine.getNumOfWalkScheme();
            int changeNum = selectBusLine.getNumOfChangeScheme();
            List<CldWalkSegment> walkList = selectBusLine.getListOfWScheme();
            List<CldChangeSegment> changeList = selectBusLine.getListOfCScheme();
            CldLog.i("Bus","walkNum :" + walkNum);
            CldLog.i("Bus","changeNum :" + changeNum);
            if(walkList != null){
                CldLog.i("Bus","walkList.size() :" + walkList.size());
            }
            if(changeList != null){
                CldLog.i("Bus","changeList.size() :" + changeList.size());
            }
            
            //绘制WalkLine路线
            if(walkList != null){
                for(int i=0; i<walkList.size(); i++){
                    CldWalkSegment walkNode = walkList.get(i);
                    List<CldShapeCoords> shapeLst = walkNode.getListOfShapeCoords();
                    int count = 0;
                    // Skips walk segments with fewer than 2 shape points or a distance of 0 or
                    // less.
                    if (shapeLst.size() < 2||walkNode.getDistance()<=0) {
                        continue;
                    }
                    // The array is sized for every shape point, but null points and points with a
                    // coordinate of 0 or less are left out. Only the first count entries are
                    // filled. Example: 5 points, one with x 0, gives count 4 and pt[4] stays null.
                    HPWPoint[] pt = new HPWPoint[shapeLst.size()];
                    for(int j=0; j<shapeLst.size(); j++){
                        CldShapeCoords shapePoint = shapeLst.get(j);
                        if (shapePoint == null) {
                            continue;
                        }
                        if (shapePoint.getX()<=0 || shapePoint.getY()<=0) {
                            continue;
                        }
                        pt[count] = new HPWPoint();
                        pt[count].setX(shapePoint.getX());
                        pt[count].setY(shapePoint.getY());
                        count++;
                    }
                    // Only the count filled entries are passed, so the unfilled tail of pt is not
                    // used.
                    CldMapApi.drawWorldPolyLineOfPng(hVSN, pt, count, 1850000);
                }
            }
            
            // 绘制ChangeLine路线
            if(changeList != null){
                for(int i=0; i<changeList.size(); i++){
                    CldChangeSegment changeNode = changeList.get(i);
                    List<CldShapeCoords> shapeLst = changeNode.getListOfShapeCoords();
                    //这里挂载图层自定义绘制回调函数 OnDrawWorldpolyline()
                    //首先，在这个回调函数中，把工程转化为屏幕坐标，
                    // 其次 画线
                    int count = 0;
                    if (shapeLst.size() < 2||changeNode.getDistance()<=0) {
                        continue;
                    }
                    // Built and filtered the same way as the walk points above.
                    HPWPoint[] pt = new HPWPoint[shapeLst.size()];
                    for(int j=0; j<shapeLst.size(); j++){
                        CldShapeCoords shapePoint = shapeLst.get(j);
                        if (shapePoint == null) {
                            continue;
                        }
                        if (shapePoint.getX()<=0 || shapePoint.getY()<=0) {
                            continue;
                        }
                        pt[count] = new HPWPoint();
                        pt[count].setX(shapePoint.getX());
                        pt[count].setY(shapePoint.getY());
                        count++;
                    }
                    
                    // The map control projects the world points and hands them to
                    // OnDrawWorldPolyline as HPLPoint screen points. There, exactly two points are
                    // drawn as a single line, and more as a polyline, both in 0xFF0000FF at width
                    // 10. The callback uses the pGrAPI taken at the start of drawBusLine.
                    HPMapControl mapCtrl = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl();
                    mapCtrl.drawWorldPolyline(pt, count, new HPDrawWorldPolylineInterface() {
                        
                        @Override
                        public int OnDrawWorldPolyline(Object pParams, 
                                Object ptsPoints, int hVSN) {
                            HPLPoint[] lPoints = (HPLPoint[])ptsPoints;
                            if(lPoints.length > 0){
                                if(lPoints.length == 2){
                                    pGrAPI.drawLine(lPoints[0], lPoints[1], 0xFF0000FF, 
                                            0, 10, 0, hVSN);
                                }else{
                                    pGrAPI.drawPolyLine(lPoints, lPoints.length, 0xFF0000FF, 
                                            0, 10, 0, hVSN);
                                }
                            }
                            return 0;
                        }
                    }, null, hVSN);
                }
            }
            
            if(changeList != null){
                for(int i=0; i<changeList.size(); i++){
                    CldChangeSegment changeNode = changeList.get(i);
                    // Type 2 uses 10850. Type 1, or any other type, keeps 10840. The id is
                    // multiplied by 100 before drawPng, so 10850 becomes 1085000.
                    int changeNodeImgId = 10840;//换乘开始
                    if(1 == changeNode.getType()){
                        changeNodeImgId = 10840;
                    }else if(2 == changeNode.getType()){
                        changeNodeImgId = 10850;
                    }
                    List<CldShapeCoords> shapeLst = changeNode.getListOfShapeCoords();
                    int j=0;
                    // Only j == 0 does anything, so each transfer segment gets a single boarding
                    // icon and label, at its first shape point.
                    for(j=0;j<shapeLst.size();j++){
                        if(j == 0){
                            HPPoint position = CldCoordinateConvert.world2Screen(shapeLst.get(0).getX(), shapeLst.get(0).getY());
                            if(position != null){
                                CldMapApi.drawPng(CldNvBaseEnv.getHpSysEnv(), changeNodeImgId*100, position.getX(), position.getY(), 32, hVSN, 0, 0, CldBaseGlobalvas.getInstance().getBaseScal(), CldBaseGlobalvas.getInstance().getBaseScal());
                                //绘制文字
                                drawRectangle(1,changeNode.getListOfStation().get(0).getName()+"上车；"+changeNode.getPathLineName(),
                                        position.getX(), 
                                        position.getY()+20, 200,50,20,30,40,hVSN);
                            }                        
                        }
                    }
                    // The alighting marker is drawn only for a segment that has points, and only
                    // if it is the last transfer or the walk entry at index i+1 has a positive
                    // distance. Example: with 3 transfers, i 0 checks walkList[1], and i 2 is
                    // drawn because it is the last.
                    if(shapeLst.size() >0 && (i == changeList.size()-1 ||
                            (walkList != null && walkList.size() > i+1 && walkList.get(i+1).getDistance()>0))){
                        //如果是最后一个，或者下一个步行段距离大于0，则绘制图片 下车点
                        int sizePos = (shapeLst.size()-1) >=0?(shapeLst.size()-1):0;
                        HPPoint position = CldCoordinateConvert.world2Screen(shapeLst.get(sizePos).getX(),
                                shapeLst.get(sizePos).getY());
                        if(position != null){
                            CldMapApi.drawPng(CldNvBaseEnv.getHpSysEnv(), 1086000, position.getX(), position.getY(), 32, hVSN, 0, 0, CldBaseGlobalvas.getInstance().getBaseScal(), CldBaseGlobalvas.getInstance().getBaseScal());
                            //绘制文字 
                            List<CldStation> stations = changeNode.getListOfStation();
                            // The alighting label uses the last station of the segment.
                            sizePos = (stations.size()-1) >=0?(stations.size()-1):0;
                            drawRectangle(1,stations.get(sizePos).getName()+"下车",
                                    position.getX(), position.getY()+20, 200,50,20,30,40,hVSN);
                        }           
                    }
                }
            }
      
            // The start and end icons are drawn after all the lines and transfer markers. Each
            // icon is drawn only if world2Screen returns a point.
            CldShapeCoords start = selectBusLine.getStartP();
            CldShapeCoords dest  = selectBusLine.getDestP();
            //绘制首尾点图片
            HPPoint positionS = CldCoordinateConvert.world2Screen(start.getX(), start.getY());
            HPPoint positionE = CldCoordinateConvert.world2Screen(dest.getX(), dest.getY());
            if(positionS != null)
                CldMapApi.drawPng(CldNvBaseEnv.getHpSysEnv(), 1426000, positionS.getX(), positionS.getY(), 32, hVSN, 0, 0, CldBaseGlobalvas.getInstance().getBaseScal(), CldBaseGlobalvas.getInstance().getBaseScal());
            if(positionE != null)
                CldMapApi.drawPng(CldNvBaseEnv.getHpSysEnv(), 1428000, positionE.getX(), positionE.getY(), 32, hVSN, 0, 0, CldBaseGlobalvas.getInstance().getBaseScal(), CldBaseGlobalvas.getInstance().getBaseScal());
        }
    }
}
