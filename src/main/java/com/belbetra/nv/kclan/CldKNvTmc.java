/*
 * Wraps the KTMC traffic library for navigation. init hands it server addresses, upload rates and
 * timing. A one-second timer watches the network and calls update periodically. Library results
 * come back through the nested CldKtmcListener into updateResultDealWith, which sets the static
 * success flags and failure counters that the timer reads. Route queries pull events and road
 * statuses from CldKtmc, re-base their distances on the driver's position from guidance info, turn
 * statuses into event records and sort them by distance or priority. getRouteStatus reads state
 * left by the latest getRouteRc and getRouteEvent calls.
 */
package com.belbetra.nv.kclan;

import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldSvrAddrCfg;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.kclan.ktmc.CldKtmcInitParam;
import com.belbetra.kclan.ktmc.CldRoadStatus;
import com.belbetra.kclan.ktmc.CldRoadUID;
import com.belbetra.kclan.ktmc.ICldKtmcListener;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.api.CldKConfigAPI;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPTMCAPI;
import hmi.packages.HPVoiceAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CldKNvTmc {

    // 由路况转换成的事件的类型
    public static final int ROUTE_RC_TYPE = 10000;
    /**
     * Set or cleared only by setKNvTmcListener. It is read both by the timer thread in startTask
     * and by updateResultDealWith, which runs from the library callback.
     */
    private ICldKNvTmcListener listener;

    /**
     * Counts timer ticks while the event switch is on. It is reset to 1 on network recovery and
     * after a failed first update result. The timer calls update(false) whenever it is a multiple
     * of UPDATE_TMC_TITLE_INTERVEL.
     */
    public static long lTmcUpdataCount = 1;// 总更新次数计数
    /**
     * Failure tick counter. It grows by one per timer tick while the network is down or while
     * isUpdateTMCTitleSuccess is false. updateTMCfailVoiceTips compares it against the buffer and
     * toast periods. A successful result or a reconnect resets it to 1.
     */
    public static int updateTMCfailTimeCount = 1; // 更新失败时间计数  
    public static int updateTMCfailTimeIntervel = 0;//更新失败时间间隔  
    
    /**
     * Written by updateResultDealWith for every result whose property is not 2. The timer forces
     * it back to true when the network returns.
     */
    public static boolean isUpdateTMCRoadSuccess = true;// 记录更新路况结果
    /**
     * Written by updateResultDealWith for results with property 2. While it is false, each timer
     * tick adds to updateTMCfailTimeCount.
     */
    public static boolean isUpdateTMCTitleSuccess = true;// 记录更新菜单播报结果
    public static boolean   isToastUpdateTMCSuccess = false;
    
    
    /**
     * 通过TMC更新出来的路线上最多事件个数
     */
    public static final int MAX_ROUTE_EVENT_NUMS = 30;
    
    /**
     * 通过TMC更新出来的路线上最多事实况个数
     */
    public static final int MAX_ROUTE_RC_NUMS = 100;

    /**
     * Route refresh interval in seconds, used by setUpdateRouteIntervalS when TMC is enabled.
     * OFF_UPDATE_TMC_ROAD_LONG_INTERVEL (900) is used when it is disabled.
     */
    private final static short ROUTE_UPDATE_INTERVALS = 5 * 60;// 路线更新间隔
    
  //长时间收集路况记录Tmc，15min
    public static final int OFF_UPDATE_TMC_ROAD_LONG_INTERVEL = 15 * 60;

    /**
     * Measured in ticks of the one-second timer, so with the value 300 the timer issues an
     * automatic update roughly every five minutes.
     */
    public static final int UPDATE_TMC_TITLE_INTERVEL = 5 * 60;

    /**
     * Passed by init to HPKintrAPI.setTMCTimeOut as the traffic data expiry.
     */
    public static final int UPDATE_TMC_INTERVEL = 2 * 60;
    
    
    /** 大灯路况：更新路况间隔时间(单位：s) */
    public static final int UPDATE_ROAD_TMC_INTERVEL = 30;

    // 更新TMC播报失败间隔提示周期
    public static final int UPDATE_TMC_FAILED_TOAST_INTERVEL = 30 * 60;
    // 更新播报失败缓冲周期（从打开开关到第一次提示之间的周期）
    public static final int UPDATE_TMC_FAILED_BUFFER_LONG = 3 * 60;
    
    
    /**
     * TMC事件相关信息回调
     */

    public interface ICldKNvTmcListener {
        // 更新事件成功
        public void onUpdateUTmcSuccess();

        /**
         * Raised by updateTMCfailVoiceTips only when the failure tick count hits its first
         * threshold or a later periodic threshold.
         */
        public void onUpdateTmcFailed();

        // 更新成功
        public void onUpdateSucessToUpdateMap();

        // TMC数据变化
        public void OnTMCDataChanged();

        // 网络状况异常
        public void onNetStatusExcept();

        // 网络状态恢复正常
        public void onNetStatusNormal();

        /**
         * Raised at most once: by updateResultDealWith when the very first update result it sees
         * is a failure.
         */
        public void onUpdateUTmcFailed();

    }

    /**
     * getEventDetail calls this on its own worker thread, so implementations must move UI work
     * themselves.
     */
    public interface IKtmcEvDetailListener {
        public void onGetResult(int errCode, CldEventDetail eventDetail);
    }

    /**
     * Starts false, so the first connected tick counts as a recovery: it fires onNetStatusNormal,
     * requests an update and resets the counters.
     */
    private boolean mLastNetStatus;
    /**
     * Time of the last automatic update request. Starting at 0 lets the first non-manual update
     * pass the 10-second throttle.
     */
    private long mLastUpdateUtc = 0;
    /**
     * Makes updateResultDealWith send its first-result notification only once per instance.
     */
    private boolean isFirstUpdate = true;// 标记是否第一次收到更新结果
    private static CldKNvTmc cldKNvTmc;
    /**
     * Non-null only between startTask and stopTask, which lets startTask ignore repeated calls.
     */
    private Timer mTimer = null;
    /**
     * Capacity of the ID buffer that getClickAreaRC passes to hittestEvent, so at most this many
     * events are returned for one tap.
     */
    private static final int NUM_AREA_RC = 10;// 点击区域最多查询的事件数
    /**
     * Maps traffic status codes to named constants. Lookup goes through valueof, not the enum's
     * own valueOf.
     */
    public enum KTMCWgtSwhStatus {
        STATUSUPD(-3),
        STATUSOFF(-2),
        STATUSNOT(-1),
        STATUSNON(4),
        STATUSYEL(1),
        STATUSRED(2),
        STATUSGRY(0),
        STATUSDGY(3),
        STATUSNO(-5);
        private int status;
        KTMCWgtSwhStatus(int status){
            this.status = status;
        }
        public int getStatus() {
            return status;
        }
        
        /**
         * Has no case for -1 (STATUSNOT) or -5 (STATUSNO). Those codes, like any other unknown
         * code, come back as STATUSOFF, so valueof(-1).getStatus() is -2, not -1.
         */
        public static KTMCWgtSwhStatus valueof(int status){
            switch (status) {
            case -3:
                return STATUSUPD;
            case -2:
                return STATUSOFF;
            case 0:
                return STATUSGRY;
            case 1:
                return STATUSYEL;
            case 2:
                return STATUSRED;
            case 3:
                return STATUSDGY;
            case 4:
                return STATUSNON;
           default:
               return STATUSOFF;
            }
        }
    }
   /**
    * Last status passed to playRcStatusVoice. Starting at STATUSUPD means the first different
    * status is announced.
    */
   public KTMCWgtSwhStatus lastSwithStatus = KTMCWgtSwhStatus.STATUSUPD;

    /**
     * Creates the shared instance on the first call. Every other method in this file obtains
     * itself through here.
     */
    public static CldKNvTmc getInstance() {
        if (cldKNvTmc == null) {
            cldKNvTmc = new CldKNvTmc();
        }
        return cldKNvTmc;
    }

    private CldKNvTmc() {
    }

    /**
     * 初始化
     */
    public void init() {
        // KTMCAPI,初始化
        CldKtmcInitParam ktmcInitParam = new CldKtmcInitParam();
        
        // Set before CldKtmc.init, since init receives this parameter object.
        ktmcInitParam.FilterTruckEvt = 1;//过滤货车事件
        CldKtmc.getInstance().init(ktmcInitParam);
        // 设置地址
        setSvrAddr(CldKConfigAPI.getInstance().getSvrDomain(
                14),
                CldKConfigAPI.getInstance().getSvrDomain(
                        10),
                CldKConfigAPI.getInstance().getSvrDomain(
                        15));
        // 设置上传频率
        int gpsTimeIntervalS = CldKConfigAPI.getInstance().getSvrRate(
                0);
        // Integer division of the two server rates gives the number of points per upload package.
        // For example, 30 / 5 gives 6, and 7 / 2 is truncated to 3. If getSvrRate(0) returns 0,
        // this line throws ArithmeticException. Both values are narrowed to short below.
        int packagePoints = CldKConfigAPI.getInstance().getSvrRate(
                1)
                / gpsTimeIntervalS;
        HPCommonAPI.HPOnlineUppositionParams oUppositionParams = new HPCommonAPI.HPOnlineUppositionParams();
        oUppositionParams.setGpsTimeIntervalS((short) gpsTimeIntervalS);
        oUppositionParams.setPackagePoints((short) packagePoints);
        CldNvBaseEnv.getHpSysEnv().getCommonAPI()
                .setOnlineParams(9 , oUppositionParams);
        // 设置TMC路况失效时间
        HPKintrAPI.setTMCTimeOut(UPDATE_TMC_INTERVEL);
        // 设置大灯路况更新间隔
        HPDefine.HPLongResult tmcIntervel = new HPDefine.HPLongResult();
        // Passes the 30-second headlight traffic interval wrapped in an HPLongResult, which is the
        // parameter object setOnlineParams takes for this setting.
        tmcIntervel.setData(UPDATE_ROAD_TMC_INTERVEL);
        CldNvBaseEnv.getHpSysEnv().getCommonAPI().setOnlineParams(13, tmcIntervel);//大灯路况更新间隔
        
        //初始交通事件屏蔽条件
        CldKclanSetting.init();
    }

    /**
     * 设置监听
     * 
     * @param listener
     */
    public void setKNvTmcListener(ICldKNvTmcListener listener) {
        // A null listener replaces the library callback with one that forwards nothing and clears
        // this.listener, so updateResultDealWith and the timer notify no one.
        if (listener != null) {
            this.listener = listener;
            // A new wrapper is built on every call and replaces the previous one in the library.
            // Only OnTMCDataChanged is forwarded to the app listener through it.
            CldKtmcListener cldKtmcListener = new CldKtmcListener();
            cldKtmcListener.setCldNvKTmcListener(listener);
            CldKtmc.getInstance().setKtmcListener(cldKtmcListener);
        }else{
            this.listener = null;
            CldKtmc.getInstance().setKtmcListener(new CldKtmcListener());
        }

      // Runs whether or not a listener was given. It resets the event icon style to 0 and the icon
      // count to the value CldKNvClanBase reports.
      setEIconViewType(0, CldKNvClanBase.getInstance().getTMCIconNums());
    }
    
    /**
     * 解除
     * 
     */
    public void unInit() {
        // Releases the library. It does not stop the timer; stopTask does that separately.
        CldKtmc.getInstance().uninit();
    }

    /**
     * Does nothing if a timer already exists, so repeated calls never start a second task.
     */
    public void startTask() {
        if (mTimer == null) {
            mTimer = new Timer();
            // The first run comes after 2000 ms, then one run every 1000 ms on the Timer's
            // background thread. The static counters are shared with the library callback thread.
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // With the event switch off, the tick does nothing, so every counter and the
                    // network flag stay frozen until it is turned on.
                    if (CldKclanSetting.isRcEventOpen()) {
                        boolean isNetConnected = CldNaviUtil.isNetConnected();
                        if (!isNetConnected) {// 网络断开
                            // Logs only on the connected-to-disconnected edge. The listener below,
                            // by contrast, is notified on every offline tick.
                            if (mLastNetStatus) {
                                CldLog.d("tmc", "Net is not Connected!");  
                            }
                            mLastNetStatus = false;
                            if (listener != null) {
                                listener.onNetStatusExcept();
                            }
                            // 更新计数累加，同时播报
                            updateTMCfailTimeCount++;
                            // Each offline tick counts as a failure tick. Starting from 1, the
                            // 179th consecutive offline tick brings the count to 180 and fires
                            // onUpdateTmcFailed.
                            updateTMCfailVoiceTips();
                            // Skips the periodic update, so no requests are made while offline.
                            return;
                        }
                       
                        // True on the first connected tick after startup or after an outage.
                        if (!mLastNetStatus) {
                            // 网络恢复，立马更新，同时提示
                            if (listener != null) {
                                listener.onNetStatusNormal();
                            }
                            // A non-manual request, so it is still dropped if another request went
                            // out in the last 10 seconds.
                            update(false);
                            // Restarting the tick count puts the next automatic update about 300
                            // ticks after the reconnect.
                            lTmcUpdataCount = 1;
                            updateTMCfailTimeCount = 1;
                            isUpdateTMCRoadSuccess = true;// 默认网络断开前更新是成功的,就更新播报计数
                            isUpdateTMCTitleSuccess = true;// 默认网络断开前更新是成功的,就更新播报计数
                            mLastNetStatus = true;
                            CldLog.d("tmc", "Net is  Connected!");  
                        }
                       
                        //更新播报失败，记录更新总计数，同时在特定时间内播报
                        if (!isUpdateTMCTitleSuccess) {
                            // 更新计数累加，同时播报
                            updateTMCfailTimeCount++;
                            // Counts failure ticks only while the last property-2 result failed. A
                            // failed road result alone does not count.
                            updateTMCfailVoiceTips();
                        }
                        
                        // Fires at counts 300, 600 and so on, about every five minutes of
                        // one-second ticks.
                        if (lTmcUpdataCount % UPDATE_TMC_TITLE_INTERVEL == 0) {
                            update(false);
                        }
                        lTmcUpdataCount = lTmcUpdataCount + 1;
                    }
                }
            }, 2000, 1000);
        }
    }

    /**
     * Clears the field after cancelling because a cancelled Timer cannot schedule again. This lets
     * startTask create a fresh one.
     */
    public void stopTask() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }


    /**
     * 更新全局交通事件
     */
    public void update(boolean bManul) {
        // Both the event switch and the clan update mode must be on. Otherwise the call is
        // ignored, even when it is manual.
        if (CldKclanSetting.isRcEventOpen()
                && CldKNvClanBase.getInstance().isKClanUpdateMode()) {
            long curUtc = System.currentTimeMillis();
            // A manual call skips the 10-second throttle. For an automatic call, a request 8 s
            // after the last one is dropped and one 11 s after goes through. The absolute value
            // also lets a request through when the clock has moved backwards. The stamp is saved
            // before the map view check, so a call made without a map view still uses up the
            // window.
            if (bManul || Math.abs(curUtc - mLastUpdateUtc) > 10000) {
                mLastUpdateUtc = curUtc;
                HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
                if (pMapView != null) {
                    // The current map scale value is sent with the request.
                    int zoomLevel = pMapView.getScaleValue(pMapView
                            .getScaleIndex());
                   // The return code is only logged. The outcome arrives later through
                   // OnUpdateResult.
                   int ret =  CldKtmc.getInstance().update(
                            2,
                            1,
                            0,
                            zoomLevel); // 当前比例尺
                   CldLog.i("tmc", "CldKtmc.update ret:" + ret);
                }
            }
        }
    }

    /**
     * 本地更新交通事件
     */
    public void localUpdate() {
        // Unlike update, this has no throttle and no update-mode check; only the event switch is
        // required.
        if (CldKclanSetting.isRcEventOpen()) {
            HPMapView pMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
            if (pMapView != null) {
                int zoomLevel = pMapView.getScaleValue(pMapView
                        .getScaleIndex());
                CldKtmc.getInstance().localUpdate(
                        zoomLevel);
            }
        }
    }
    
    /**
     * 获取路线的路况和事件，按照距离排序在一起
     * @return
     */
    public CldEventInfo[] getRouteRcEvent() {
        // Returns null with no planned route or when nothing is found, whereas getRouteEvent and
        // getRouteRc return empty lists.
        if(CldRoute.isPlannedRoute()){
            List<CldEventInfo> mRouteRcEventList = new ArrayList<CldEventInfo>();
            // Beyond fetching, getRouteEvent refreshes routeEventNum and getRouteRc refreshes
            // roadState, which getRouteStatus later reads.
            List<CldEventInfo> routeEventList = getInstance().getRouteEvent();
            if (routeEventList.size() > 0) {
                mRouteRcEventList.addAll(routeEventList);
            }
            List<CldRoadStatus> routeRcList = getInstance().getRouteRc();
            for (int i = 0; i < routeRcList.size(); i++) {
                // Each road status is turned into an event record, so both kinds can be sorted
                // together.
                mRouteRcEventList.add(rcConvertEvent(routeRcList.get(i)));
            }
            if (mRouteRcEventList.size() > 0) {
                // This array is immediately replaced by the one getArrayByList builds.
                CldEventInfo[] mRouteRcEventInfo = new CldEventInfo[mRouteRcEventList
                        .size()];
                mRouteRcEventInfo = getArrayByList(mRouteRcEventList);
                // Sorts by the already re-based Distance, nearest first. Library events were added
                // first, so at equal distance they stay ahead of converted statuses.
                mRouteRcEventInfo = getDataShorting(mRouteRcEventInfo);
                return mRouteRcEventInfo;
            } else {
                return null;
            }
        }else{
            return null;
        }

    }
    
    
    /**
     * Returns an empty list when the hit test fails.
     */
    public List<CldEventInfo> getClickAreaRC(float x, float y){
        List<CldEventInfo> listAreaRC = new LinkedList<CldEventInfo>();
        HPDefine.HPPoint in_ptPoint = new HPDefine.HPPoint();
        in_ptPoint.setXY(x, y);
        HPDefine.HPLongResult[] eventResult = new HPDefine.HPLongResult[NUM_AREA_RC];
        for(int i = 0; i < eventResult.length; i++){
            eventResult[i] = new HPDefine.HPLongResult();
        }
        HPDefine.HPLongResult outEventNum = new HPDefine.HPLongResult();
        // The capacity goes in through outEventNum, and the hit test writes the number of events
        // it found back into the same object.
        outEventNum.setData(eventResult.length);
        int result = CldNvBaseEnv.getHpSysEnv().getTMCAPI().hittestEvent(in_ptPoint, eventResult, outEventNum);
        //查询成功后，按等级排序
        if(result == 0){
            List<CldEventInfo> listImportantRc = new LinkedList<CldEventInfo>();
            List<CldEventInfo> listOrdinaryRc = new LinkedList<CldEventInfo>();
            List<CldEventInfo> listReport = new LinkedList<CldEventInfo>();

            for(int i = 0; i < outEventNum.getData(); i++){
                CldEventInfo eventInfo = new CldEventInfo();
                CldKtmc.getInstance().getEventByID(eventResult[i].getData(), eventInfo);
                // Events with Source 0 go to the report list regardless of Level. Among the
                // others, Level 1 counts as important.
                if(eventInfo.Source == 0){
                    listReport.add(eventInfo);
                }else if (1 == eventInfo.Level) {
                    listImportantRc.add(eventInfo);
                }else {
                    //普通
                    listOrdinaryRc.add(eventInfo);
                }
            }
            // The groups are joined as important, then ordinary, then reported events.
            listAreaRC.addAll(listImportantRc);
            listAreaRC.addAll(listOrdinaryRc);
            listAreaRC.addAll(listReport);// 上报事件排在最后
       
        }
        // The priority sort runs afterwards. Collections.sort is stable, so among events with
        // equal priority the grouping order above is kept. For example, a Level 1 event stays
        // ahead of an ordinary one with the same Reason.
        sortEvent(listAreaRC);
        return listAreaRC;
    }


    /**
     * 按事件严重等级排序
     *
     * @param lstOfRcEvent
     *            路况事件列表
     */
    public List<CldEventInfo> sortEvent(List<CldEventInfo> lstOfRcEvent) {
        // A null list is returned as is. Otherwise the given list is sorted in place and the same
        // list is returned.
        if (lstOfRcEvent == null) {
            return lstOfRcEvent;
        }
        Collections.sort(lstOfRcEvent, new EventComparator());
        return lstOfRcEvent;
    }

    /**
     * Lower getEventPriority values sort first; equal priorities compare as 0, so they keep their
     * order. When the first event ranks higher, both events need a non-null eventDesc because it
     * is logged.
     */
    public class EventComparator implements Comparator<CldEventInfo> {
        @Override
        public int compare(CldEventInfo ev1, CldEventInfo ev2) {
            // A null on either side compares as equal, so nulls stay where they are relative to
            // their neighbours.
            if (ev1 == null || ev2 == null) {
                return 0;
            }

            if (getEventPriority(ev1.Reason) < getEventPriority(ev2.Reason)) {
                CldLog.d("rc", ev1.eventDesc.EventDesc + "优先级高于"
                        + ev2.eventDesc.EventDesc);
                return -1;
            } else if (getEventPriority(ev1.Reason) > getEventPriority(ev2.Reason)) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * 根据Reason事件类型，返回优先级，数字越小，越高
     *
     * @param reason
     *            事件类型
     *
     */
    private int getEventPriority(int reason) {
        // Maps a Reason code to a rank, where lower ranks sort first. For example, 8 gives 1, 7
        // gives 2 and 2 gives 8. Any unlisted code gives 12 and sorts last. A status converted by
        // rcConvertEvent with EventType 0 gets Reason 8 or 2, so it ranks 1 or 8.
        switch (reason) {
        case 8:
            return 1;// 道路封闭
        case 2:
            return 8;// 拥堵
        case 15:
            return 4;
        
        case 3:
            return 3;
        case 1:
            return 5;
            
        case 13:
            return 6;
        case 14:
            return 7;
        
        case 7:
            return 2;
            
        case 11:
            return 9;
            
        case 6:
            return 10;
            
        case 5:
            return 11;
            
        default:
            return 12;
        }
    }

    /**
     * Besides the three given addresses, the statistics server is read from config here. All four
     * are then pushed to CldKclanEnv and logged.
     */
    public void setSvrAddr(String kCloudSvr, String kPositionSvr,
            String kRTISvr) {
        CldSvrAddrCfg svrAddrCfg = new CldSvrAddrCfg();
        svrAddrCfg.mKCloudSvr = kCloudSvr;
        svrAddrCfg.mKPositionSvr = kPositionSvr;
        svrAddrCfg.mKRTISvr = kRTISvr;
        svrAddrCfg.mStatisticSvr = CldKConfigAPI.getInstance().getSvrDomain(
                18);
        CldKclanEnv.getInstanc().SetSvrAddr(svrAddrCfg);
        CldLog.d("svrAddrCfg.mKCloudSvr:" + svrAddrCfg.mKCloudSvr);
        CldLog.d("svrAddrCfg.mKPositionSvr:" + svrAddrCfg.mKPositionSvr);
        CldLog.d("svrAddrCfg.mKRTISvr:" + svrAddrCfg.mKRTISvr);
        CldLog.d("svrAddrCfg.mStatisticSvr:" + svrAddrCfg.mStatisticSvr);
    }

    /**
     * Bridges library callbacks into this class. Update results always go to the singleton's
     * updateResultDealWith, while data changes go to the wrapped listener. The audit, detail,
     * report, guidance and roam callbacks only log or do nothing.
     */
    public static class CldKtmcListener implements ICldKtmcListener {

        private ICldKNvTmcListener listener;

        /**
         * A null argument is ignored, so a wrapper built without a listener forwards nothing.
         */
        public void setCldNvKTmcListener(ICldKNvTmcListener listener) {
            if (listener != null) {
                this.listener = listener;
            }
        }

        @Override
        public void OnUpdateResult(int ResultCode, int SvrStatus, int Property) {
            CldLog.d("tmc", "OnUpdateResult, ResultCode : " + ResultCode
                    + ", SvrStatus : " + SvrStatus + ", Property: " + Property);
            // Routed through getInstance rather than the wrapped listener, so update results are
            // processed even when no app listener is set.
            CldKNvTmc.getInstance().updateResultDealWith(ResultCode, SvrStatus,
                    Property);
           
        }

        /**
         * 路况审核结果回调函数
         * 
         * @param ResultCode
         *            : 返回错误码
         * @param SvrStatus
         *            : 服务器状态
         */
        @Override
        public void OnAuditResult(int ResultCode, int SvrStatus) {
            CldLog.d("tmc", "OnAuditResult, ResultCode : " + ResultCode
                    + ", SvrStatus : " + SvrStatus);

        }

        /**
         * 获取实况详情结果回调
         * 
         * @param ResultCode
         *            : 返回错误码
         */
        @Override
        public void OnGetEventDetailResult(int ResultCode, int SvrStatus) {
            CldLog.d("tmc", "OnGetEventDetailResult, ResultCode : "
                    + ResultCode + ", SvrStatus : " + SvrStatus);

        }

        /**
         * 实时事件播报状态改变结果回调
         * 
         * @param Property
         *            : 响应命令标识符
         * @param UpdateStatus
         *            : 实时事件服务器端播报状态
         */
        @Override
        public void OnUpdateStatusChanged(int Property, int UpdateStatus) {
           }
        
        

        /**
         * 播报回调
         * 
         * @param GuideText
         *            : 播报文本
         * @param EventInfo
         *            : 事件基本信息
         */
        @Override
        public void OnEventGuidance(String GuideText, CldEventInfo EventInfo) {

        }

        /**
         * 事件审核回调
         * 
         * @param AuditMode
         *            : 审核模式
         * @param EventInfo
         *            : 事件基本信息
         */
        @Override
        public void OnAuditEvent(int AuditMode, CldEventInfo EventInfo) {

        }

        /**
         * TMC数据变化回调
         */
        @Override
        public void OnTMCDataChanged() {
            CldLog.d("tmc","OnTMCDataChanged!!! ");

            // Without a wrapped listener, data changes are only logged.
            if (listener != null) {
                listener.OnTMCDataChanged();
            }
        }
       
        /**
         * 上报结果回调
         * 
         * @param ResultCode
         *            : 上报错误码
         * @param SvrStatus
         *            : 服务器端上报返回状态
         */
        @Override
        public void OnReportEventResult(int ResultCode, int SvrStatus) {

        }

        /**
         * 漫游播报更新的结果
         * 
         * @param ResultCode
         *            : 结果码
         * @param RoamEvtCount
         *            : 漫游播报更新的事件数量
         */
        @Override
        public void OnUpdateRoamBroadcastResult(int ResultCode, int RoamEvtCount) {

        }
    }

    /**
     * 获取路线上前方的事件，最多MAX_ROUTE_EVENT_NUMS个，距离换算为到当前位置的距离
     * 
     * @return
     */
    public List<CldEventInfo> getRouteEvent() {

        List<CldEventInfo> routeEventList = new ArrayList<CldEventInfo>();

        // Gets the number of events on the route; the argument 1 is the same one later passed to
        // getAllEventInfos.
        int eventNum = CldKtmc.getInstance().getEventCount(1);// 路线上
        // The count is capped at MAX_ROUTE_EVENT_NUMS, which also limits the size of the buffer
        // handed to the library.
        eventNum = (eventNum < MAX_ROUTE_EVENT_NUMS) ? eventNum
                : MAX_ROUTE_EVENT_NUMS;// 为了保证路线上事件最多的个数
        // Reset before any early return, so a failed fetch leaves getRouteStatus seeing no route
        // events.
        routeEventNum = 0;
        if (eventNum > 0) {
            int ret = 0;
            Integer count = new Integer(0);
            CldEventInfo[] mRouteEventInfo = new CldEventInfo[eventNum];
            for (int i = 0; i < eventNum; i++) {
                mRouteEventInfo[i] = new CldEventInfo();
            }
            ret = CldKtmc.getInstance().getAllEventInfos(
                    1, mRouteEventInfo, count);
            // Events are used only if the call succeeded and reported a positive count; otherwise
            // the empty list is returned.
            if (ret == 0 && count > 0) {
                if (mRouteEventInfo != null) {
                    eventNum = count;
                    // Computed once, before the loop, as total route length minus remaining
                    // distance, clamped at 0.
                    int passedDistance = getPassedDistance(CldNvBaseEnv
                            .getHpSysEnv());// 已经走过的距离
                    int remDistance = getRemDistance(CldNvBaseEnv
                            .getHpSysEnv());// 后面剩余的距离

                    for (int i = 0; i < eventNum; i++) {
                        CldEventInfo eventInfo = mRouteEventInfo[i];
                        if (eventInfo != null) {
                            // Re-bases the event from route start to the current position. For
                            // example, an event at 5200 m with 3000 m already driven lies 2200 m
                            // ahead. If 6000 m had been driven, this gives 0 and the event is
                            // skipped.
                            double startDistance = getEventDistance(
                                    eventInfo.Distance, passedDistance);
                            // An event 2200 m ahead with only 1500 m left to the destination is
                            // also skipped, as it lies beyond the route's end.
                            if (startDistance <= 0 || startDistance > remDistance) {// 已经走过，或者超出剩余路线
                                continue;
                            }
                            // Overwrites Distance in the library's own objects, so the returned
                            // events carry the distance from the current position.
                            eventInfo.Distance = (int) startDistance;
                            // For reported events (Source 0), the description text is rebuilt by
                            // CldKNvClanBase.
                            if (eventInfo.Source == 0) {
                                eventInfo.eventDesc.EventDesc = CldKNvClanBase
                                        .getInstance().getRcDescByEvent(
                                                eventInfo, 1);
                            }

                            routeEventList.add(eventInfo);
                        } else {
                            continue;
                        }

                    }
                    // Counts only the events that passed the distance filters, not the number the
                    // library returned.
                    routeEventNum = routeEventList.size();// 路线上的事件数量
                } else {
                    return routeEventList;
                }
            } else {
                return routeEventList;
            }

        } else {
            return routeEventList;
        }

        return routeEventList;
    }

    /**
     * 获取路线上前方的路况，最多MAX_ROUTE_RC_NUMS个，并记录路线上最严重的路况状态
     * 
     * @return
     */
    public List<CldRoadStatus> getRouteRc() {

        List<CldRoadStatus> routeRcList = new ArrayList<CldRoadStatus>();

        int routeRcNum = CldKtmc.getInstance().getRoadStatusCount();
        routeRcNum = (routeRcNum < MAX_ROUTE_RC_NUMS) ? routeRcNum
                : MAX_ROUTE_RC_NUMS;// 为了保证路线上实况最多的个数
        // -1 means no usable status was seen. Every path through this method resets it first.
        roadState = -1;
        if (routeRcNum > 0) {
            int ret = 0;
            Integer count = new Integer(0);
            CldRoadStatus[] mRouteRcInfo = new CldRoadStatus[routeRcNum];

            for (int i = 0; i < routeRcNum; i++) {
                mRouteRcInfo[i] = new CldRoadStatus();
            }
            ret = CldKtmc.getInstance()
                    .getAllRoadStatus(mRouteRcInfo, count);
            if (ret == 0 && count > 0) {
                if (mRouteRcInfo != null) {
                    routeRcNum = count;
                    int passedDistance = getPassedDistance(CldNvBaseEnv
                            .getHpSysEnv());// 已经走过的距离
                    int remDistance = getRemDistance(CldNvBaseEnv
                            .getHpSysEnv());// 后面剩余的距离

                    for (int i = 0; i < routeRcNum; i++) {
                        CldRoadStatus rcInfo = mRouteRcInfo[i];
                        if (rcInfo != null) {
                            double startDistance = getEventDistance(
                                    rcInfo.Distance, passedDistance);
                            // 起点已走过的路况，长度只保留前方剩余部分
                            if (startDistance == 0 && rcInfo.Length > 0) {
                                // Trims a status whose start is already behind the car to the part
                                // still ahead. For example, a status starting at 2000 m with
                                // Length 1500, after 2600 m driven, ends 3500 - 2600 = 900 m
                                // ahead, so Length becomes 900. If 4000 m had been driven, Length
                                // becomes 0 and the status is skipped below.
                                double endDistance = getEventDistance(rcInfo.Distance + rcInfo.Length, passedDistance);
                                rcInfo.Length = (int)endDistance;
                            }
                            // Dropped when fully behind the car (start and length both 0 or less)
                            // or when it starts past the remaining distance.
                            if ((startDistance <= 0 && rcInfo.Length <= 0)
                                    || startDistance > remDistance) {// 已经走过，或者超出剩余路线
                                continue;
                            }
                            rcInfo.Distance = (int) startDistance;
                            routeRcList.add(rcInfo);

                            int rcState = rcInfo.Status;
                            // Keeps the highest Status below 4 among the kept entries. For
                            // example, statuses 1, 4 and 2 leave roadState at 2.
                            if (rcState < 4 && rcState > roadState) {
                                roadState = rcInfo.Status;
                            }
                        } else {
                            continue;
                        }
                    }
                    return routeRcList;
                } else {
                    return routeRcList;
                }
            } else {
                return routeRcList;
            }
        } else {
            return routeRcList;
        }
    }

    /**
     * Starts a new thread for each call, runs the blocking lookup there and reports the error code
     * and the filled detail on that thread.
     */
    public void getEventDetail(final long EventID,
            final IKtmcEvDetailListener listener) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                CldEventDetail eventDetail = new CldEventDetail();

                int errCode = CldKtmc.getInstance().getEventDetail(EventID,
                        eventDetail);
                if (listener != null) {
                    listener.onGetResult(errCode, eventDetail);
                }
            }
        }).start();
    }

    /**
     * 设置路线TMC更新间隔
     * 
     * @param bShortTime
     *            true:短间隔，false:长间隔
     */
    private void setUpdateRouteIntervalS(boolean bShortTime) {
        // Read-modify-write, so the other user settings keep their current values. Only the route
        // interval changes: 300 s when bShortTime is true, otherwise 900 s.
        HPTMCAPI tmcAPI = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
        HPTMCAPI.HPTMCUserSettings puserSetting = new HPTMCAPI.HPTMCUserSettings();
        tmcAPI.getUserSettings(puserSetting);
        // 更新路线TMC时间间隔：short，单位秒
        puserSetting.setUpdateRouteIntervalS(bShortTime ? ROUTE_UPDATE_INTERVALS : OFF_UPDATE_TMC_ROAD_LONG_INTERVEL);
        tmcAPI.setUserSettings(puserSetting);
    }

    /**
     * 设置漫游更新间隔，始终设置为0
     */
    private void setUpdateRoamIntervalS(boolean bShortTime) {
        // The argument is ignored. The roam interval is always written as 0.
        HPTMCAPI tmcAPI = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
        HPTMCAPI.HPTMCUserSettings puserSetting = new HPTMCAPI.HPTMCUserSettings();
        tmcAPI.getUserSettings(puserSetting);
         puserSetting.setUpdateRoamIntervalS((short)0);
        tmcAPI.setUserSettings(puserSetting);
        
    }
    
    /**
     * Written by getRouteRc and getRouteEvent and combined by getRouteStatus, so it reflects
     * whichever route query ran last.
     */
    private int roadState = -1; // 路线状态
    private int routeEventNum = 0; // 路线事件个数

    /**
     * With no statuses and no events the result is 4. With no statuses but, say, 3 events it is 0.
     * Any recorded status, for example 2, is returned as is, whatever the event count.
     */
    public int getRouteStatus() {
        int status = roadState;// 路线状态
        if (status == -1) {// 无路况时按畅通处理

            status = 4;
        }

        if (4 == status
                && routeEventNum > 0) {
            // 当路况处于畅通状态但路线上存在事件
            status = 0;
        }
        return status;
    }

    /**
     * 获取已经走过的距离
     */
    private int getPassedDistance(HPSysEnv sysEnv) {
        // If the guidance info reports more distance remaining than in total, the result is
        // clamped to 0.
        HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
        HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
        int passedDistance = gdInfo.getTotalDistance() - gdInfo.getRemDistance();
        return passedDistance >= 0 ? passedDistance : 0;
    }

    /**
     * Positions behind the car collapse to 0. Callers treat 0 as already passed unless a length
     * extends ahead.
     */
    private int getEventDistance(int eventDistance, int passedDistance) {
        int remDistance = eventDistance - passedDistance;
        return remDistance >= 0 ? remDistance : 0;
    }

    /**
     * 获取到目的地的剩余距离
     */
    private int getRemDistance(HPSysEnv sysEnv) {
        // A negative remaining distance is clamped to 0, which makes the route filters drop every
        // entry with a start above 0.
        HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
        HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
        int remDistance = gdInfo.getRemDistance();
        return remDistance >= 0 ? remDistance : 0;
    }

    /**
     * 实时路况转换为事件结构
     */
    public CldEventInfo rcConvertEvent(CldRoadStatus rcInfo) {
        // A null status gives a null event. getRcEventByRoadId checks for this, while
        // getRouteRcEvent adds the result without a check.
        if (rcInfo == null)
            return null;
        CldEventInfo eventInfo = new CldEventInfo();
        // The RoadUID serves as the event ID here and as EventID in the description below.
        eventInfo.ID = rcInfo.RoadUID;
        eventInfo.Type = ROUTE_RC_TYPE;
        // A plain status (EventType 0) gets its Reason from its Status. A status that carries an
        // event type uses that type directly.
        if (rcInfo.EventType == 0) {
            eventInfo.Reason = getRcReasonByStatus(rcInfo.Status);
        } else {
            // 如果是事件的话，就直接以事件的类型来定义了
            eventInfo.Reason = rcInfo.EventType;
        }
        eventInfo.Level = rcInfo.Degree;
        eventInfo.Direction = 0;
        // The raw Status is kept in Property, so the original status survives the conversion.
        eventInfo.Property = rcInfo.Status;
        eventInfo.IsOnRoad = 0;
        // Source 1 keeps converted statuses out of the reported-event branches in getClickAreaRC
        // and getRouteEvent.
        eventInfo.Source = 1;
        eventInfo.SubSource = 0;
        eventInfo.RefCount = 0;
        eventInfo.Start = rcInfo.Start; // 起点
        eventInfo.End = rcInfo.End; // 终点
        eventInfo.StartTime = 0;
        eventInfo.Expired = 0;
        eventInfo.Length = rcInfo.Length; // 长度
        eventInfo.Distance = rcInfo.Distance; // 距离
        eventInfo.ShapePointNum = 0;
        eventInfo.UIDNum = rcInfo.CellID;
        CldEventDesc eventDesc = new CldEventDesc();
        eventDesc.EventID = rcInfo.RoadUID;
        // The description's Distance holds the segment Length, not the distance ahead.
        eventDesc.Distance = rcInfo.Length;
        eventDesc.DistDesc = rcInfo.CityName;// 所在城市
        eventDesc.RoadDesc = rcInfo.RoadName; // 道路描述
        eventDesc.StartDesc = rcInfo.StartDesc;// 起点描述
        eventDesc.EndDesc = rcInfo.EndDesc;// 终点描述
        // Status 1, 2 or 3 picks a specific text. Every other status falls back to the default
        // text set at the top of getRcDescByStatus.
        eventDesc.EventDesc = getRcDescByStatus(rcInfo.Status); // 事件描述：如"拥堵"
        eventInfo.eventDesc = eventDesc;// 事件描述信息
        return eventInfo;
    }

    /**
     * 根据status，返回事件原因描述
     * 
     * @param status
     *            路况情况
     */
    public String getRcDescByStatus(int status) {

        // The default equals the status 1 text, so statuses 0, 4 and unknown codes read the same
        // as 1.
        String desc = "车多缓行";
        switch (status) {
        case 1:
            desc = "车多缓行";
            break;
        case 2:
            desc = "车多拥堵";
            break;
        case 3:
            desc = "道路封闭";
            break;
        default:
            break;
        }
        return desc;
    }

    /**
     * 根据status的值，返回拥堵的代号
     */
    public int getRcReasonByStatus(int status) {
        // Status 3 maps to Reason 8. Every other status, unknown ones included, maps to Reason 2.
        int reason = 2;
        switch (status) {
        case 3: // 道路封闭
            reason = 8;
            break;
        default:// 拥堵，或者缓行
            break;
        }
        return reason;
    }

    /**
     * 把一个list中的元素变成数组
     * 
     * @param eventInfos
     *            事件，或者实况列表
     * @retuen 数组
     */
    public CldEventInfo[] getArrayByList(List<CldEventInfo> eventInfos) {

        // Copies references only, so changes to the elements are visible in both the list and the
        // array. A null list throws.
        CldEventInfo[] mRouteRcEventInfo = new CldEventInfo[eventInfos.size()];
        for (int i = 0; i < eventInfos.size(); i++) {
            mRouteRcEventInfo[i] = eventInfos.get(i);
        }
        return mRouteRcEventInfo;
    }

    /**
     * 把一个Array中的元素进行排序，按照从小到大的顺序
     *
     * @param mRouteRcEventInfo
     *            事件，或者实况(按照距离进行排序)
     * @retuen 数组
     */
    public CldEventInfo[] getDataShorting(CldEventInfo[] mRouteRcEventInfo) {
        // 对数组里的数据进行重新的排序
        if (mRouteRcEventInfo.length > 0 && mRouteRcEventInfo != null) {
            // Arrays.sort on objects is stable, so entries at equal Distance keep their input
            // order.
            Arrays.sort(mRouteRcEventInfo, new Comparator<CldEventInfo>() {
                @Override
                public int compare(CldEventInfo o1, CldEventInfo o2) {

                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    /**
                     * 比较之后，是按照距离从小到大进行排序的
                     */
                    return o1.Distance - o2.Distance;
                }
            });

        }
        return mRouteRcEventInfo;
    }

    /**
     * 合并相邻的重复路况
     * 
     * @param roadStatusList
     *            路况列表
     */

    public List<CldRoadStatus> deleteHeavy(List<CldRoadStatus> roadStatusList) {
        // Lists of zero or one entry are returned unchanged. Longer lists are changed in place.
        if (roadStatusList.size() <= 1) {
            return roadStatusList;
        }
        for (int i = 0; i < roadStatusList.size(); i++) {
            CldRoadStatus roadStatus = roadStatusList.get(i);
            if ((i + 1) < roadStatusList.size()) {
                CldRoadStatus nextStatus = roadStatusList.get(i + 1);
                // Two neighbours merge only when the road name and the start, end and guide
                // descriptions are equal and the first entry's End point equals the next entry's
                // Start point exactly.
                if (roadStatus.RoadName.equals(nextStatus.RoadName)
                        && roadStatus.StartDesc.equals(nextStatus.StartDesc)
                        && roadStatus.EndDesc.equals(nextStatus.EndDesc)
                        && roadStatus.GuideDesc.equals(nextStatus.GuideDesc)
                        && (roadStatus.End.getX() == nextStatus.Start.getX() && roadStatus.End
                                .getY() == nextStatus.Start.getY())) {
                    // The first entry keeps its own Start, takes the next entry's End and adds its
                    // Length, so the next check compares the merged End with the following Start.
                    roadStatus.Length = roadStatus.Length + nextStatus.Length;
                    roadStatus.End = nextStatus.End;
                    roadStatusList.set(i, roadStatus);
                    // Removes the absorbed entry from the list; the merged entry stays at index i.
                    roadStatusList.remove(nextStatus);
                    // Stays on the same index so the merged entry is tested against its new
                    // neighbour. For example, A(300 m), B(200 m) and C(100 m) in a chain collapse
                    // into one 600 m entry.
                    i--;
                }
            }
        }
        return roadStatusList;
    }

    /**
     * The buffer is sized by UIDNum and filled by the library using the description's EventID. A
     * UIDNum of 0 gives an empty array.
     */
    public CldRoadUID[] getUidByEventId(CldEventInfo cldEventInfo) {
        CldRoadUID[] roadUIDs = new CldRoadUID[cldEventInfo.UIDNum];
        Integer count = new Integer(0);
        for (int i = 0; i < cldEventInfo.UIDNum; i++) {
            roadUIDs[i] = new CldRoadUID();
        }
        CldKtmc.getInstance().getEventUID(
                cldEventInfo.eventDesc.EventID, roadUIDs, count);
        return roadUIDs;
    }

    /**
     * 把有事件的路去除，
     * 
     * @param eventInfos
     *            事件列表；
     * @param roadStatus
     *            路况列表；
     * @return 去除后的路况；
     */
    public List<CldRoadStatus> deleteRcByEvent(List<CldEventInfo> eventInfos,
            List<CldRoadStatus> roadStatus) {
        // Only events with Type 1 remove statuses.
        for (int i = 0; i < eventInfos.size(); i++) {

            if (1 == eventInfos.get(i).Type) {
                CldRoadUID[] roadUIDs = getUidByEventId(eventInfos.get(i));
                for (int j = 0; j < roadUIDs.length; j++) {
                    for (int j2 = 0; j2 < roadStatus.size(); j2++) {
                        // Every status whose RoadUID matches one of the event's road UIDs is
                        // removed. The list passed in is changed and returned.
                        if (roadStatus.get(j2).RoadUID == roadUIDs[j].mUID) {
                            roadStatus.remove(j2);
                            // After a removal the next element has shifted into j2, so the index
                            // steps back to test it.
                            j2--;
                        }
                    }
                }
            }
        }

        return roadStatus;
    }

    /**
     * 获取去重以后的路线上的路况和事件；
     */
    public CldEventInfo[] getBeHeavyRouteRcEvent() {
        // Unlike getRouteRcEvent, there is no planned-route check and no null result. An empty
        // route gives an empty array.
        List<CldEventInfo> eventInfos = getInstance().getRouteEvent();
        CldLog.d("rc", "REvent:" + eventInfos.size());
        // 合并重复路况
        List<CldRoadStatus> roadStatus = getInstance().getRouteRc();
        CldLog.d("rc", "Rtmc:" + roadStatus.size());
        // Merging runs before the event filter. A merged entry keeps the RoadUID of its first
        // part, so only that UID is matched against event roads.
        roadStatus = getInstance().deleteHeavy(roadStatus);
        // 把含有事件的路去掉；
        roadStatus = getInstance().deleteRcByEvent(eventInfos, roadStatus);
        CldLog.d("rc", "RtmcDelete:" + roadStatus.size());
        // The remaining statuses are appended after the events before the distance sort.
        for (int i = 0; i < roadStatus.size(); i++) {
            eventInfos.add(getInstance().rcConvertEvent(
                    roadStatus.get(i)));
        }

        CldEventInfo[] evtRoute = getInstance().getArrayByList(eventInfos);
        if (evtRoute == null) {
            CldLog.e("rc", "evtRoute==null");
        } else {
            CldLog.e("rc", "evtRoute" + evtRoute.length);
        }
        // Sorts by distance; ties keep events ahead of converted statuses.
        evtRoute = getInstance().getDataShorting(evtRoute);

        return evtRoute;
    }

    /**
     * 获取某一条道路的事件和路况信息
     */
    public CldEventInfo[] getRcEventByRoadId(int roadId) {
        // Collects at most six entries for one road: events first, then road statuses to fill the
        // free slots.
        Integer Count = new Integer(0);
        CldEventInfo[] arrEvnetInfos = new CldEventInfo[6];
        for (int j = 0; j < 6; j++) {
            arrEvnetInfos[j] = new CldEventInfo();
        }
        int result = CldKtmc.getInstance().getRDEvents(roadId,
                arrEvnetInfos, Count);
        // A failed event query counts as zero events, so statuses fill all six slots.
        Count = result == 0 ? Count : 0;

        List<CldEventInfo> evetList = new ArrayList<CldEventInfo>();
        for (int j = 0; j < Count; j++) {
            evetList.add(arrEvnetInfos[j]);
        }
        // For example, 4 events leave room for 2 statuses, so a buffer of 2 is requested.
        if(Count < 6){//事件不够6个，用路况补充上
                Integer rsCount = new Integer(0);
                CldRoadStatus[] arrRoadStatus = new CldRoadStatus[6
                        - Count];
                for (int j = 0; j < arrRoadStatus.length; j++) {
                    arrRoadStatus[j] = new CldRoadStatus();
                }
                int ret = CldKtmc.getInstance()
                        .getRDStatus(roadId, arrRoadStatus, rsCount);
                if (ret == 0 && rsCount > 0) {
                    List<CldRoadStatus> rcList = new ArrayList<CldRoadStatus>();
                    for (int j = 0; j < rsCount; j++) {
                        rcList.add(arrRoadStatus[j]);
                    }
                    // Statuses on roads of Type 1 events are removed, so the result may hold fewer
                    // than six entries even when statuses were found.
                    rcList = getInstance().deleteRcByEvent(evetList, rcList);// 去掉有事件的路况
                    int rcSize = rcList.size();
                    for (int j = 0; j < rcSize; j++) {
                        CldEventInfo eventInfo = getInstance().rcConvertEvent(
                                rcList.get(j));
                        // Skips any null that rcConvertEvent returns.
                        if (eventInfo != null) {
                            evetList.add(eventInfo);
                        }
                    }
                }
           
        }
        return getArrayByList(evetList);
    }

    /**
     * Called from the library callback, so it can run at the same time as the timer thread
     * updating the same static fields.
     */
    public void updateResultDealWith(int resultCode, int svrStatus, int nProperty) {
        // Property 2 results update the title flag; all other property values update the road
        // flag.
        if (nProperty == 2) {// 菜单播报更新结果
            isUpdateTMCTitleSuccess = (resultCode == 0);
        } else {// 路况更新结果
            isUpdateTMCRoadSuccess = (resultCode == 0);
        }
        // A success notifies the map listener on every result, not just the first.
        if (resultCode == 0) {
            if (listener != null) {
                listener.onUpdateSucessToUpdateMap();
            }
            // 更新成功后，重置失败提示计数
            if (isUpdateTMCTitleSuccess || isUpdateTMCRoadSuccess) {
                // Because a success has just set one of the two flags to true, the failure counter
                // always returns to 1 here.
                if (updateTMCfailTimeCount > 1) {
                    updateTMCfailTimeCount = 1;
                }
            }
        }

        // Only the first result after construction is reported as a success or failure
        // notification.
        if (isFirstUpdate) {
            isFirstUpdate = false;
            // A failed first result resets both counters and fires onUpdateUTmcFailed.
            if (resultCode != 0) {
                lTmcUpdataCount = 1;
                updateTMCfailTimeCount = 1;
                if (listener != null) {
                    listener.onUpdateUTmcFailed();
                }
            } else {
                if (listener != null) {
                    // A successful first result is reported only while the event switch is on.
                    if (CldKclanSetting.isRcEventOpen()) { // 设置开开时，提示
                        listener.onUpdateUTmcSuccess();
                    }
                }
            }
        }
    }

    /**
     * 播放路况语音，决策是否播放
     */

    public void playRcStatusVoice(String contetStr,int iNum,int iLevel,KTMCWgtSwhStatus status) {
        // iNum and iLevel are not used. Any change is spoken as the single text at level 12.
        HPVoiceAPI voiceAPI = CldNvBaseEnv.getHpSysEnv().getVoiceAPI();
        // While other speech is playing or the switch is off, the status is only recorded. A
        // change that happens then is never announced later, since the next call compares against
        // the recorded status.
        if (voiceAPI.isPlaying() || !CldKclanSetting.isRcEventOpen()) {
            lastSwithStatus = status;
        } else {// 当状态没有改变情况不播报
            if(status != lastSwithStatus){
                voicePlay(new String[]{contetStr}, 1, 12);
            lastSwithStatus = status;
            }
        }
    }

    public int getRouteUpdateStatus() {
        return CldKtmc.getInstance().getUpdateStatus(1);
    }
    
    public int getRoadStatusDepth() {
        return CldKtmc.getInstance().getRoadStatusDepth();
    }
    
    /**
     * 提醒播放
     * 
     * @param contetStr
     * @param iNum
     * @param iLevel
     */
    private void voicePlay(String[] contetStr, int iNum, int iLevel) {
        // contetStr must hold at least iNum entries, or building the voice IDs throws
        // ArrayIndexOutOfBoundsException.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPVoiceAPI voiceApi = sysEnv.getVoiceAPI();
        HPVoiceAPI.HPVoiceId[] voiceids = new HPVoiceAPI.HPVoiceId[iNum];
        for (int i = 0; i < voiceids.length; i++) {
            voiceids[i] = new HPVoiceAPI.HPVoiceId();
            voiceids[i].setUText(true);
            voiceids[i].setText(contetStr[i]);
        }
        voiceApi.play(voiceids, iNum, iLevel);
    }

    /**
     * 控制更新TMC失败提示：失败计数达到缓冲周期时第一次提示，之后每隔提示周期再提示
     */
    private void updateTMCfailVoiceTips() {
        // 满足播报条件提示
        int intervalTime = updateTMCfailTimeCount - UPDATE_TMC_FAILED_BUFFER_LONG;
        // With a buffer of 180 and a period of 1800, the first alert fires at count 180 (interval
        // 0) and the next at count 1980 (interval 1800), then every 1800 ticks. Counts below 180
        // never fire.
        if (intervalTime >= 0 && (updateTMCfailTimeCount == UPDATE_TMC_FAILED_BUFFER_LONG || (intervalTime % UPDATE_TMC_FAILED_TOAST_INTERVEL == 0))) {

            CldLog.d("updateTMCfailTimeCount", "" + updateTMCfailTimeCount);
            if (listener != null) {
                listener.onUpdateTmcFailed();
            }
        }
    }

    
    /**
     * 设置事件图标
     * @param iconViewType：图标样式
     * @param numOfIcons：事件图标数目
     */
    private void setEIconViewType(int iconViewType,int numOfIcons) {
        // Read-modify-write of the system settings. Both values are narrowed to byte, so a count
        // of 200 would be stored as -56.
        HPTMCAPI tmcAPI = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
        HPTMCAPI.HPTMCSysSettings sysSettingsParams = new HPTMCAPI.HPTMCSysSettings();
        tmcAPI.getSysSettings(sysSettingsParams);
        sysSettingsParams.setIconViewType((byte) iconViewType);
        sysSettingsParams.setNumOfIcons((byte) numOfIcons);
        tmcAPI.setSysSettings(sysSettingsParams);
    }
    
    /**
     * Enables or closes TMC first. Icons then follow the event switch when TMC is needed and are
     * hidden otherwise. Route and roam intervals are applied in both cases.
     */
    public void openOrCloseKtmcByConditions(boolean isNeedTMC){
        enableTmc(isNeedTMC);
        if (isNeedTMC) {
        setBlDisplayREIcon(CldKclanSetting.isRcEventOpen());
        setEIconDisplayLocation(CldKclanSetting.isRcEventOpen());
        }else{//TMC开关关闭时，隐藏图标
            setEIconDisplayLocation(false);
            setBlDisplayREIcon(false);
        }
       
        // Chooses the 300 s route interval when TMC is needed and 900 s when it is not.
        setUpdateRouteIntervalS(isNeedTMC);
        setUpdateRoamIntervalS(isNeedTMC);
    }

    /*
   *设置交通事件图标
   *isDisplayEIcon：是否显示事件图标
   */
  public void setEIconDisplayLocation(boolean isDisplayEIcon){
	// Each of these setters does its own get and set of the user settings, so fields changed by
	// one call are kept by the next.
	HPTMCAPI tmcAPI = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
	HPTMCAPI.HPTMCUserSettings userSettings = new HPTMCAPI.HPTMCUserSettings();
	tmcAPI.getUserSettings(userSettings);
	userSettings.setDisplayEIcon(isDisplayEIcon);
	tmcAPI.setUserSettings(userSettings);
 }
 
 /*
  *设置上报事件图标
  *isDisplayReportIcon：true（显示）、false（不显示）
  */
 public void setBlDisplayREIcon(boolean isDisplayReportIcon){
	 // Only the reported-event icon flag changes; every other user setting is written back as
	 // read.
	 HPTMCAPI tmcAPI = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
	 HPTMCAPI.HPTMCUserSettings userSettings = new HPTMCAPI.HPTMCUserSettings(); 
	 tmcAPI.getUserSettings(userSettings);
	 userSettings.setBlDisplayREIcon(isDisplayReportIcon);

	 tmcAPI.setUserSettings(userSettings);
 }
 
  /**
   * The flag is stored inverted, so enableTmc(true) writes Closed = false.
   */
  public void enableTmc(boolean bEnable) {
        boolean bClosed = !bEnable;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPTMCAPI tmcApi = sysEnv.getTMCAPI();
        HPTMCAPI.HPTMCUserSettings out_pUserSettings = new HPTMCAPI.HPTMCUserSettings();
        tmcApi.getUserSettings(out_pUserSettings);
        out_pUserSettings.setClosed(bClosed);
        tmcApi.setUserSettings(out_pUserSettings);
  }

  public void setIsPlayTmcVoice(boolean bPlay){
      // Read-modify-write of the guidance voice settings; only the TMC voice flag changes.
      HPGuidanceAPI pGuidanceAp = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
      HPGuidanceAPI.HPGDVoiceSettings out_pVoiceSettings = new HPGuidanceAPI.HPGDVoiceSettings();
      pGuidanceAp.getVoiceSettings(out_pVoiceSettings);
      out_pVoiceSettings.setTmc(bPlay);
      pGuidanceAp.setVoiceSettings(out_pVoiceSettings);
  }
  /**
   * 清除TMC缓存
   */
  public void clearTmcCache(){
      // Clears the cache through the common API's online parameters, passing no parameter object.
      HPCommonAPI commonapi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
      commonapi.setOnlineParams(4 , null);
      CldLog.w("tmc", "clear TmcCache !!!"); 
   
  }
}
