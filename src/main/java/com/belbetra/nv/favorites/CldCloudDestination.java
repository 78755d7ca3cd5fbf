/*
 * Keeps one shared instance that periodically asks the engine to run cloud update kind 4, and
 * works out which type-3 history entries arrived recent and new after a sync. A Timer runs
 * CloudDestinationTask, which first copies the current type-3 entries into desitinationHistoryList
 * as a snapshot and then requests updateKCloud(4) when the status values allow it. getInstance
 * registers an engine listener; on message 1036, sub-code 4 and value 32 it calls synchFinish.
 * synchFinish compares the history against the snapshot in synchFinishCompare, fills
 * desitinationPromtyList and notifies the OnDestinationSyncListener. The timer tick, synchFinish,
 * readHistoryDesitions and judgeCurrentDestinationIsExsit all lock on desitinationHistoryList, so
 * they never interleave with each other.
 */
package com.belbetra.nv.favorites;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nv.api.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CldCloudDestination {
	
	/**
	 * Created lazily by getInstance, with no lock around the null check.
	 */
	private static CldCloudDestination mCloudDestination;
	
	/**
	 * The task the timer currently runs; cancelTask and sync replace it, so earlier ticks stop
	 * before a new schedule starts.
	 */
	private CloudDestinationTask mCloudDestinationTask;
	
	/**
	 * Holds the type-3 entries read just before the last update request, and is the monitor for
	 * all synchronized blocks that touch the sync state.
	 */
	private List<HPHistoryPositionAPI.HPHistoryPositionItem> desitinationHistoryList  = new ArrayList<HPHistoryPositionItem>();
	
	/**
	 * Replaced on every getInstance call, so code reaching the instance through getInstance sees
	 * the current engine env.
	 */
	private HPSysEnv sysEnv =CldNvBaseEnv.getHpSysEnv();
	
	private boolean isSynchIng = false;

	/**
	 * True means no prompt is pending. synchFinishCompare sets it false when the prompt list is
	 * non-empty, and it goes back to true whenever that list is emptied or resetSynchFlag runs.
	 */
	private boolean isPrompty = true;
	
    /**
     * New destinations waiting to be shown; synchFinishCompare adds nothing more once it holds 15.
     */
    private List<HPHistoryPositionItem> desitinationPromtyList = new ArrayList<HPHistoryPositionItem>();
	
	/**
	 * When false, the timer still takes its snapshot but skips the updateKCloud request.
	 */
	private boolean isPromise = true;
	
	private OnDestinationSyncListener mOnDestinationSyncListener = null;
	
	/**
	 * Runs CloudDestinationTask on its own thread; cancelTimer swaps in a new Timer.
	 */
	private Timer timer = new Timer();// 实例化Timer类
	
	/**
	 * Created and registered with the engine once, on the first getInstance call.
	 */
	private static CldEngineMsgListener mEngineMsgListener = null;
	
	/**
	 * Reads the stored setting, false when it was never saved.
	 */
	public static boolean isAutoSync() {
		return CldSetting.getBoolean("isSynchDesition", false);
	}
	
	public static void setAutoSync(boolean isSync) {
		CldSetting.put("isSynchDesition", isSync);
	}
	
	/**
	 * The engine listener calls getInstance again when the sync finishes, so the message always
	 * reaches this same instance.
	 */
	public static CldCloudDestination getInstance() {
		if (mCloudDestination == null) {
			mCloudDestination = new CldCloudDestination();
			mEngineMsgListener = new CldEngineMsgListener();
			CldEngine.getInstance().registEngineListener(mEngineMsgListener);
		} 
		// The engine env is new after each CldNvBaseEnv.init (a restart).
		mCloudDestination.sysEnv = CldNvBaseEnv.getHpSysEnv();
		return mCloudDestination;
	}

	class CloudDestinationTask extends TimerTask {

		@Override
		public void run() {
		    synchronized(desitinationHistoryList){
		    	// Skips the tick only when the server rate from getSvrRate(2) is below 10 and auto
		    	// sync is off; a rate of 10 or more, or auto sync on, lets it proceed.
		    	if (isCloseSynch() && !isAutoSync()) return;
		    	if (CldFavoritesSync.isLogin()) {
		    		HPLongResult out_lpDownload = new HPLongResult();//下载的标志
		    		HPLongResult out_lpUpload = new HPLongResult();//上传的标志
		    		// Status of update kind 4 is read before the snapshot, and both values decide
		    		// below whether a new request is made.
		    		sysEnv.getCommonAPI().getKCloudUpdatingStatus(4, out_lpDownload, out_lpUpload);
    			    // The snapshot is retaken on every tick, so synchFinishCompare compares
    			    // against the state just before the latest request.
    			    readHistoryDesitions();
    			    if(CldNvBaseEnv.isEMode()){
    				    int count =sysEnv.getHistoryPositionAPI().getCount();
                        String sysnchData = "同步前获取到的云目的地个数  count = "+count+"同步的状态值  ："+"out_lpDownload.getData()= "+out_lpDownload.getData()+"---out_lpUpload.getData()= "+out_lpUpload.getData();
                        CldLog.logToFile(getTestSyncFile(),sysnchData);
    				} 
    			   // Requests only when download is neither 41 nor 60, the pair is not download 0
    			   // with upload 41 or 77, and isPromise is true. For example, 0 and 0 requests an
    			   // update, while 0 and 77 does not.
    			   if ((out_lpDownload.getData() != 41&& out_lpDownload.getData() != 60)
    					   && !((out_lpDownload.getData() == 0 && (out_lpUpload.getData() == 41 || out_lpUpload.getData() == 77)))
    					   &&  isPromise ) {
    					int ret = sysEnv.getCommonAPI().updateKCloud(
    							4);
    					CldLog.p("云目的地定时器  ret=" + ret );
    			   }
		    	}
		    }
		}
	}
	
	/**
	 * Reached from the engine listener; the lock keeps it from running while a timer tick is
	 * rebuilding the snapshot.
	 */
	public void synchFinish(){
		 synchronized(desitinationHistoryList){
			   HPLongResult out_lpDownload = new HPLongResult();
			   HPLongResult out_lpUpload = new HPLongResult();
			   sysEnv.getCommonAPI().getKCloudUpdatingStatus(4, out_lpDownload, out_lpUpload);
			   CldLog.p("synchFinish  out_lpDownload.getData()= "+out_lpDownload.getData()+"---out_lpUpload.getData()= "+out_lpUpload.getData());
			   if(CldNvBaseEnv.isEMode()){
				    int count =sysEnv.getHistoryPositionAPI().getCount();
                    String sysnchData = "同步完成后获取到的云目的地个数  count = "+count+"同步的状态值  ："+"out_lpDownload.getData()= "+out_lpDownload.getData()+"---out_lpUpload.getData()= "+out_lpUpload.getData();
                    CldLog.logToFile(getTestSyncFile(),sysnchData);
			   }
			   // An empty prompt list means nothing is pending, so the flag is set back to true
			   // before the comparison can set it false again.
			   if (desitinationPromtyList.size() <= 0 ) {
				   isPrompty = true;
			   }
			   // Compares and notifies only when both status values are 0. Any other pair leaves
			   // the prompt list and the flag as they were.
			   if ((out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0)) {
					synchFinishCompare();
					// The listener fires only when the comparison left isPrompty false, the list
					// non-empty and the user logged in.
					if (isNeedsynchPrompty() && mOnDestinationSyncListener != null) {
						mOnDestinationSyncListener.OnDestinationSync();
					}
				}
		 }
	}
	
	/**
	 * Synchronized on the instance, not on the snapshot list, so it does not wait for a running
	 * tick or synchFinish.
	 */
	public synchronized boolean isNeedsynchPrompty() {
		CldLog.p("synchPrompty isPrompty ="+isPrompty+"--desitinationPromtyList.size()="+desitinationPromtyList.size());
		if (isPrompty) {
			return false;
		} else {
			if (desitinationPromtyList.size() > 0 && CldFavoritesSync.isLogin()) {
				return true;
			} else {
				return false;
			}

		}
	}
	public OnDestinationSyncListener getmOnDestinationSyncListener() {
		return mOnDestinationSyncListener;
	}
	
	public void setmOnDestinationSyncListener(
			OnDestinationSyncListener mOnDestinationSyncListener) {
		this.mOnDestinationSyncListener = mOnDestinationSyncListener;
	}

	/**
	 * Puts both flags back to their defaults and drops all pending prompts.
	 */
	public void resetSynchFlag() {
		isPrompty = true;
		isPromise = true;
		desitinationPromtyList.clear();
	}
	/**
	 * True when the server rate is below 10; for example 5 closes sync and 10 keeps it open.
	 */
	private boolean isCloseSynch() {
		int schduleTime = CldKConfigAPI.getInstance().getSvrRate(
				2);
		if (schduleTime < 10) {
			return true;
		}
		return false;
	}
	
	
	
	public boolean isPromise() {
		return isPromise;
	}

	public void setPromise(boolean isPromise) {
		this.isPromise = isPromise;
	}

	/**
	 * Destination set by setDestination and compared in setDestinationModifyTime.
	 */
	private HPWPoint mDestnationPoint = new HPWPoint();
	
	private String destnationName = "";
	
	/**
	 * Stores the caller's point object itself, so clearDestination later zeroes that same object's
	 * coordinates.
	 */
	public void setDestination(HPWPoint mDestnationPoint, String destnationName) {
		this.mDestnationPoint = mDestnationPoint;
		this.destnationName = destnationName;
	}

	public void clearDestination() {
		this.mDestnationPoint.setX(0);
		this.mDestnationPoint.setY(0);
		this.destnationName = "";
	}
	
	public boolean isSynchIng() {
		return isSynchIng;
	}

	public void setSynchIng(boolean isSynchIng) {
		this.isSynchIng = isSynchIng;
	}

	/**
	 * Returns the live list, so edits by the caller change what synchFinishCompare and the delete
	 * methods see.
	 */
	public List<HPHistoryPositionItem> getDesitinationPromtyList() {
		return desitinationPromtyList;
	}

	/**
	 * Replaces the list without touching isPrompty; synchFinish resets the flag if the new list is
	 * empty.
	 */
	public void setDesitinationPromtyList(
			List<HPHistoryPositionItem> desitinationPromtyList) {
		this.desitinationPromtyList = desitinationPromtyList;
	}
	
	private void cancelTask() {
		if (mCloudDestinationTask != null) {
			mCloudDestinationTask.cancel();
			mCloudDestinationTask = null;
		}
	}

	/**
	 * A cancelled Timer rejects new schedules, so a new one takes its place for a later sync().
	 */
	public void cancelTimer() {// 销毁定时器
		cancelTask();
		timer.cancel();
		timer = new Timer();
	}

	/**
	 * Keeps raw names, markers included, because synchFinishCompare matches on key, time and point
	 * rather than on the displayed name.
	 */
	public  void readHistoryDesitions() {
		if(CldNvBaseEnv.isEMode()){
			String sysnchData = "同步前读取数据";
			CldLog.logToFile(getTestSyncFile(),sysnchData);
		}
		synchronized(desitinationHistoryList){
		int count = sysEnv.getHistoryPositionAPI().getCount();
		List<HPHistoryPositionItem> desitinationList = new ArrayList<HPHistoryPositionItem>();
		// Entries are collected into a local list first, so the snapshot changes only after the
		// full read.
		for (int i = 0; i < count; i++) {
			HPHistoryPositionItem out_pHisPos = new HPHistoryPositionItem();
			sysEnv.getHistoryPositionAPI().getItem(i, out_pHisPos);
			int  type = out_pHisPos.getType();
			if (type == 3) {
				desitinationList.add(out_pHisPos);
					if(CldNvBaseEnv.isEMode()){
						String sysnchData = "同步前的数据 i="+i+"---mName="+out_pHisPos.getName();
						CldLog.logToFile(getTestSyncFile(),sysnchData);
					}
			} 
		}
		// The list is cleared and refilled rather than reassigned because it is the lock object. A
		// new list would leave threads synchronizing on different monitors.
		desitinationHistoryList.clear();
		desitinationHistoryList.addAll(desitinationList);
	}
	}
	
	/**
	 * Reads the engine directly, without the lock or the snapshot, and returns type 2 and type 3
	 * entries whose names are non-empty, in engine order.
	 */
	public ArrayList<HPHistoryPositionItem> getDesitinationHistoryList() {	
		ArrayList<HPHistoryPositionItem> desitinationList = new ArrayList<HPHistoryPositionItem>();
		int count = sysEnv.getHistoryPositionAPI().getCount();
		for (int i = 0; i < count; i++) {
			HPHistoryPositionItem out_pHisPos = new HPHistoryPositionItem();
			sysEnv.getHistoryPositionAPI().getItem(i, out_pHisPos);
			int  type = out_pHisPos.getType();
			if ((type == 3 || type == 2 ) && !TextUtils.isEmpty(out_pHisPos.getName())) {
			    // Keeps the text before the first "[=" and after the first "]", so "Park[=12]Gate"
			    // is shown as "ParkGate".
			    if(out_pHisPos.getName().contains("[=") && out_pHisPos.getName().contains("]")){
			        String uiName = "";
                    uiName =out_pHisPos.getName().substring(0, out_pHisPos.getName().indexOf("[="));
                    uiName += out_pHisPos.getName().substring(out_pHisPos.getName().indexOf("]")+1);
                    out_pHisPos.setName(uiName);
			        desitinationList.add(out_pHisPos);
			    }else{
			        desitinationList.add(out_pHisPos);
			    }
			} 
		}
		return desitinationList;
	}
	



	/**
	 * The old task is cancelled before the rate check. With a rate below 10 nothing is left
	 * scheduled; with a rate of 30 the new task runs now and then every 30000 ms.
	 */
	public void sync() {
		cancelTask();
		mCloudDestinationTask = new CloudDestinationTask();
		int schduleTime = CldKConfigAPI.getInstance().getSvrRate(
				2);
		if (schduleTime < 10) {
			return ;
		}
		timer.schedule(mCloudDestinationTask, 0, schduleTime * 1000);// 立即开始执行，每 schduleTime 秒执行一次
	}
	
	/**
	 * -1 clears everything, and an index below the size removes one entry, while a larger index is
	 * ignored. Other negative values reach List.remove, which throws.
	 */
	public void deletePromtyData(int index) {
		if (desitinationPromtyList.size() > 0) {
        	if (index == -1) {
        			desitinationPromtyList.clear();
        			isPrompty = true;
        	} else {
        			if (desitinationPromtyList.size() > index) {
        				desitinationPromtyList.remove(index);
        			}
        	}
        }
		// Whatever the branch taken, an empty list ends the pending prompt.
		if (desitinationPromtyList.size() <= 0) {// 删除后为空，弹出框隐藏
			isPrompty = true;
		}
	}
	
	/**
     * 监听引擎消息,取回云目的地同步状态
     * 
     */
    private static class CldEngineMsgListener implements ICldEngineMsgListener {

        @Override
        public boolean isNeedHandle(int paramInt) {
            // Only engine message 1036 is passed on to onMessageReceive.
            if (1036 == paramInt) {
                return true;
            }
            return false;
        }

        @Override
        public void onMessageReceive(int paramInt1, int paramInt2, int paramInt3) {
        	// Only sub-code 4 with value 32 triggers synchFinish; other values of sub-code 4 just
        	// log.
        	switch(paramInt2) {
        	case 4:
        		CldLog.p("云目的地同步返回 ");
	        	if (32 == paramInt3) {
	        		CldCloudDestination.getInstance().synchFinish();
	            }
        		break;
        	default:
        		break;
        	}
        }

    }
    
    /**
     * An entry matches only if name (as the list shows it, without its "[=...]" marker), point and
     * modify time all agree. An empty name or time on the
     * argument never matches. Returns 0 if something was deleted, otherwise -1, and saves after
     * each delete.
     */
    public static int deleteHistoryDesitinaiton(HPHistoryPositionItem mHPHistoryPositionItem){
    	// Static, so it reads the env from CldNvBaseEnv instead of the instance field.
    	HPSysEnv sysEnv =CldNvBaseEnv.getHpSysEnv();
    	int result = -1;
    	int count =sysEnv.getHistoryPositionAPI().getCount();
    	String name = mHPHistoryPositionItem.getName();
    	String datetime = mHPHistoryPositionItem.getsLocalModifyDateTime();
    	HPDefine.HPWPoint mHPWPoint = mHPHistoryPositionItem.getPoint();
    	for(int i = 0; i< count;i++){
    		HPHistoryPositionItem out_pHisPos = new HPHistoryPositionItem();
    		sysEnv.getHistoryPositionAPI().getItem(i, out_pHisPos);
    		out_pHisPos.getType();
    		String mModifyDate = out_pHisPos.getsLocalModifyDateTime();
        	String historyName = out_pHisPos.getName();
        	// Stripped the same way as in getDesitinationHistoryList, so a name taken from that
        	// list can match.
        	if (historyName != null && historyName.contains("[=") && historyName.contains("]")) {
        		historyName = historyName.substring(0, historyName.indexOf("[=")) + historyName.substring(historyName.indexOf("]") + 1);
        	}
        	HPDefine.HPWPoint historyPoint = out_pHisPos.getPoint();
        	if (!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(historyName)
        			&&!TextUtils.isEmpty(datetime)
        			&&name.equals(historyName)&&historyPoint.getX() == mHPWPoint.getX() 
        			&&historyPoint.getY() == mHPWPoint.getY()&&datetime.equals(mModifyDate)) {
        		sysEnv.getHistoryPositionAPI().delete(i);
            	sysEnv.getHistoryPositionAPI().save();
            	result = 0;
            	// The later entries moved down one.
            	i--;
            	count--;
			}  
    	}
    	return result;
    }
    
    /**
     * Same live list as getDesitinationPromtyList.
     */
    public List<HPHistoryPositionItem>  getSatisPromtyList () {
    	return desitinationPromtyList;
    }
    
    public void deletePromtyData (HPHistoryPositionItem mHPHistoryPositionItem) {
    	
    	// A null argument clears all prompts, like deletePromtyData(-1).
    	if (mHPHistoryPositionItem == null) {
    		desitinationPromtyList.clear();
            isPrompty = true;
            return ;
    	}
    	// The argument's name and time are compared with equals, so both must be non-null when the
    	// item is not null.
    	String name = mHPHistoryPositionItem.getName();
    	String datetime = mHPHistoryPositionItem.getsLocalModifyDateTime();
    	HPDefine.HPWPoint mHPWPoint = mHPHistoryPositionItem.getPoint();
    	for (int i = 0; i < desitinationPromtyList.size(); i++) {
    		HPHistoryPositionItem mPositionItem = desitinationPromtyList.get(i);
    		String mModifyDate = mPositionItem.getsLocalModifyDateTime();
        	String historyName = mPositionItem.getName();
        	HPDefine.HPWPoint historyPoint = mPositionItem.getPoint();
        	 // An entry whose time has left the isNeed window is kept even when name, point and
        	 // time all match.
        	 boolean isSatis = isNeed(mModifyDate);
        	if (isSatis &&name.equals(historyName) &&historyPoint.getX() == mHPWPoint.getX() 
        			&&historyPoint.getY() == mHPWPoint.getY()&&datetime.equals(mModifyDate)) {
        		desitinationPromtyList.remove(i);
        		// Steps back so the entry that moved into slot i is checked next.
        		i--;
			}
        }
    	if (desitinationPromtyList.size() <= 0) {// 删除后为空，弹出框隐藏
			isPrompty = true;
		}
    }
    
    
    
    /**
     * Deleting slot 0 count times empties the history of every type, and it is saved once at the
     * end.
     */
    public void clearHistorys() {
    	HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv .getHistoryPositionAPI();
    	int count =mHPHistoryPositionAPI.getCount();
    	for(int i =0;i<count;i++){
    		mHPHistoryPositionAPI.delete(0);
    	}
    	mHPHistoryPositionAPI.save();
    }
    
    /**
     * The snapshot is rebuilt after reInit, so the next comparison treats the reinitialized
     * entries as already known.
     */
    public  void recoverInitial() {
    	HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv .getHistoryPositionAPI();
    	mHPHistoryPositionAPI.reInit();
    	readHistoryDesitions();
    }
    
    
    /**
     * Parses a "yyyyMMddHHmmss" local time and is true when its age in seconds is above 0 and at
     * most getCloudDestDuration. With the time 60 seconds ago it is true if the duration is 60 or
     * more; the same second or a future time gives false.
     */
    private boolean isNeed(String timeStr) {
    	boolean isNeed = false;
    	long millionSeconds = 0;
    	long currentTime = 0;
    	long remain  = -1;
    	Date dt = new Date();                                            
    	currentTime = dt.getTime();                          
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); 
    	String currentStr = sdf.format(dt);                      
    	sdf.format(dt);   
      	// An empty or non-numeric string returns false before parsing.
      	if (TextUtils.isEmpty(timeStr) || !CldSearchUtils.isNumeric(timeStr)) return  isNeed;
    	try {
			millionSeconds = sdf.parse(timeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return isNeed;
		}
    	// A parsed time at or before the epoch leaves remain at -1, so the result is false.
    	if ( millionSeconds >0) {
    		remain = (currentTime- millionSeconds)/1000;
    	}
    	if (remain > 0 &&remain <= CldFavorSetting.getCloudDestDuration() ) {
			isNeed = true;
		}
    	if(CldNvBaseEnv.isEMode()){
            String sysnchData = "isNeed millionSeconds="+millionSeconds+"---timeStr="+timeStr+"--currentTime="+currentTime+"--remain="+remain+"--currentStr="+currentStr+"--CldFavorSetting.getCloudDestDuration()"+CldFavorSetting.getCloudDestDuration();
            CldLog.logToFile(getTestSyncFile(),sysnchData);
    	}
    	return isNeed;
    }

	/**
	 * The new entry is type 3 with source type 4 and is saved at once. sync then restarts the
	 * timer so its first tick, and the upload request, run immediately when the rate is 10 or
	 * more.
	 */
	public void sendToCar(HPWPoint wPoint, String poiName) {
		HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv.getHistoryPositionAPI();
		HPHistoryPositionItem in_ptItem = new  HPHistoryPositionItem();
		in_ptItem.setName(poiName);
		in_ptItem.setPoint(wPoint);
		in_ptItem.setSourceType(4);
		in_ptItem.setType(3);
		mHPHistoryPositionAPI.addItem(in_ptItem);
		mHPHistoryPositionAPI.save();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentTime = sdf.format(new Date(System.currentTimeMillis())); 
        this.sync();
	}
	
	/**
	 * 设置相同条目是否置顶
	 * @param isTop
	 */
	public void changeHistoryPosition(boolean isTop) {
		HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv.getHistoryPositionAPI();
		mHPHistoryPositionAPI.setSameItemTopmost(isTop);
	}
	
	/**
	 * 同步完成后比较，收集需要提示的新目的地
	 */
	private void synchFinishCompare(){
		// Runs inside synchFinish under the snapshot lock, so the snapshot cannot change during
		// the comparison.
		int count =sysEnv.getHistoryPositionAPI().getCount();
		if(CldNvBaseEnv.isEMode()){
            String sysnchData = "同步成功后获取到的云目的地个数  count = "+count;
            CldLog.logToFile(getTestSyncFile(),sysnchData);
    	}
		for(int i = 0;i<count;i++){
			HPHistoryPositionItem out_pHisPos = new HPHistoryPositionItem();
			sysEnv.getHistoryPositionAPI().getItem(i, out_pHisPos);
			String modifyDateStr = out_pHisPos.getsLocalModifyDateTime();
			String mName = out_pHisPos.getName();
			HPDefine.HPWPoint mHPWPoint = out_pHisPos.getPoint();
			long mkey = out_pHisPos.getKey();
			int  type = out_pHisPos.getType();
			if(CldNvBaseEnv.isEMode()){
				String sysnchData = "同步后的数据 i="+i+"---mName="+mName+"--type="+type+"--modifyDateStr="+modifyDateStr+"--isNeed(modifyDateStr)"+isNeed(modifyDateStr)+"---modifyDateStr="+modifyDateStr+"--desitinationHistoryList.size()="+desitinationHistoryList.size();
				CldLog.logToFile(getTestSyncFile(),sysnchData);
			}
			// Candidates are type-3 entries with a name and a time that is non-empty, not the text
			// "null", and inside the isNeed window.
			if (!TextUtils.isEmpty(modifyDateStr) && !modifyDateStr.equals("null") &&
					!TextUtils.isEmpty(mName)&&type == 3 && isNeed(modifyDateStr)){
				boolean isExsit = false;
				for (int j = 0; j < desitinationHistoryList.size(); j++) {
                    HPHistoryPositionAPI.HPHistoryPositionItem mHPHistoryPositionItem = desitinationHistoryList.get(j);
                    long historyKey =  mHPHistoryPositionItem.getKey();
                    HPDefine.HPWPoint  mHistoryPoint =  mHPHistoryPositionItem.getPoint();
                    String historyDateStr = mHPHistoryPositionItem.getsLocalModifyDateTime();
                    if(CldNvBaseEnv.isEMode()){
                    	boolean FLAG1 = historyKey == mkey && modifyDateStr.equals(historyDateStr);
                    	boolean FLAG2 = modifyDateStr.equals(historyDateStr) 
                    			&&mHPWPoint.getX() == mHistoryPoint.getX() 
                    			&&mHPWPoint.getY() == mHistoryPoint.getY();
                    	String sysnchData = "第i="+i+"条数据比较的数据 j="+j+"---name="+mHPHistoryPositionItem.getName()+"--historyKey="+historyKey+"--x="+mHistoryPoint.getX()+"--Y="+mHistoryPoint.getY()+"--FLAG1"+FLAG1+"--FLAG2"+FLAG2;
                        CldLog.logToFile(getTestSyncFile(),sysnchData);
                    }
                    // A snapshot entry with key 0 matches by time and point. Any other key must
                    // equal the entry's key and have the same time, so key 5 at time T matches
                    // only key 5 at time T.
                    if (historyKey == 0) {
						if (modifyDateStr.equals(historyDateStr) 
								&&mHPWPoint.getX() == mHistoryPoint.getX() 
								&&mHPWPoint.getY() == mHistoryPoint.getY()
								){
							isExsit = true;
							break;
						}
					} else if(historyKey == mkey && modifyDateStr.equals(historyDateStr) ) {
							isExsit = true;
							break;
					}
				}
				// Skips entries already in the snapshot, and stops adding once 15 prompts are
				// pending.
				if (isExsit||desitinationPromtyList.size() >= 15)continue;
				// A pending prompt with the same name and point is not added twice.
				for (int j = 0; j < desitinationPromtyList.size();j++) {
					HPHistoryPositionItem mHPHistoryPositionItem =desitinationPromtyList.get(j);
					if (!TextUtils.isEmpty(mHPHistoryPositionItem.getName()) 
							&& mHPHistoryPositionItem.getName().equals(mName)&& mHPWPoint.getX() == mHPHistoryPositionItem.getPoint().getX() && mHPWPoint.getY() == mHPHistoryPositionItem.getPoint().getY()) {
						isExsit = true;
						break;
					}
				}
				if (isExsit) continue;
				 // Prompts hold the display name, with the "[=...]" part removed.
				 if(out_pHisPos.getName().contains("[=") && out_pHisPos.getName().contains("]")){
				        String uiName = "";
                        uiName =out_pHisPos.getName().substring(0, out_pHisPos.getName().indexOf("[="));
                        uiName += out_pHisPos.getName().substring(out_pHisPos.getName().indexOf("]")+1);
                        out_pHisPos.setName(uiName);
                        desitinationPromtyList.add(out_pHisPos);
				    }else{
				        desitinationPromtyList.add(out_pHisPos);
				    }
			}
		}
		if (desitinationPromtyList.size() > 0) {
			// Logging sits in its own try block, so a failure there cannot stop isPrompty being
			// set below.
			try{
				if(CldNvBaseEnv.isEMode()){
					CldLog.logToFile(getTestSyncFile(),"下载到"+desitinationPromtyList.size()+"条目的地");
					for(int k=0; k <desitinationPromtyList.size();k++){
						long times =0;
						String timeStr =desitinationPromtyList.get(k).getsLocalModifyDateTime();
				    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); 
				    	try {
							times = sdf.parse(timeStr).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}                             
						String msg = "第"+k+"条目的地 为 "+desitinationPromtyList.get(k).getName()+"---times="+times;
						CldLog.logToFile(getTestSyncFile(),msg);
					}
				}	
			}catch(Exception e ){
				e.printStackTrace();
			}
			// Set whenever the list is non-empty, even if this round added nothing.
			isPrompty = false;
		}
	}
	
	public void setDestinationModifyTime(HPRoutePlanAPI.HPRPPosition destination) {
		// The same point and name as setDestination calls setSameItemTopmost(false); any other
		// destination calls it with true.
		if (destination.getPoint().getX() == mDestnationPoint.getX()
				&& destination.getPoint().getY() == mDestnationPoint.getY()
				&& destnationName.equals(destination.getName())) {
			changeHistoryPosition(false);
		} else {
			changeHistoryPosition(true);
		}
	}
	
	private static String getTestSyncFile() {
		// Debug sync log written only when CldNvBaseEnv.isEMode is true.
		return CldNvBaseEnv.getAppLogFilePath()+"/"+"dessync.text";
		
	}
	
	public void sendToCloud() {
		// Syncs whenever the network is connected. Offline it syncs only when the route plan net
		// mode is 0, and otherwise does nothing.
		if (CldNaviUtil.isNetConnected()) {
			if (CldKAccountAPI.getInstance().isLogined()) {
				CldCloudDestination.getInstance().sync();
			} else {
				CldCloudDestination.getInstance().sync();
			}
		} else if (CldRoute.getRoutePlanNetMode() == 0) {
			CldCloudDestination.getInstance().sync();
		}
	}
    
	/**
	 * 判断当前目的地是否已存在于历史目的地中
	 * 
	 */
    private boolean isPromptySynch = false;
	public void judgeCurrentDestinationIsExsit (HPDefine.HPWPoint currentPoint,String currentName){
		boolean isExsit = false;
		// Reset first, so a previous result never survives the check.
		isPromptySynch = false;
		// Under the snapshot lock, so the scan does not run during a timer tick or synchFinish.
		synchronized (desitinationHistoryList) {
			int count = sysEnv.getHistoryPositionAPI().getCount();
			for (int i = 0; i < count; i++) {
				HPHistoryPositionItem out_pHisPos = new HPHistoryPositionItem();
				sysEnv.getHistoryPositionAPI().getItem(i, out_pHisPos);
				int type = out_pHisPos.getType();
				if (type == 3) {
					HPDefine.HPWPoint mHistoryPoint = out_pHisPos.getPoint();
					String historyName = out_pHisPos.getName();
					// Names are compared raw, marker included, and currentName must be non-null
					// because equals is called on it.
					if (currentPoint.getX() == mHistoryPoint.getX()
							&& currentPoint.getY() == mHistoryPoint.getY()
							&& currentName.equals(historyName)) {
						isExsit = true;
						break;
					}
				}
			}
			if (!isExsit) {
				isPromptySynch = true;
			} else {
				isPromptySynch = false;
			}
		}
	}

	public boolean isPromptySynch() {
		return isPromptySynch;
	}

	public void setPromptySynch(boolean isPromptySynch) {
		this.isPromptySynch = isPromptySynch;
	}
}
