/*
 * Syncs the list of frequently used places with the user's cloud account and reports the outcome
 * to one static OnSyncListener. manualSync and autoSync check the network, login state and
 * settings, then start CldFavorites.sync and a 30-second countdown. The engine listener registered
 * in getInstance waits for message 1036 with sync type 16 and calls synchFinish. synchFinish reads
 * the download and upload status codes and either records success or reports failure. synchingFlag
 * (1 manual, 2 automatic), isFinishSynchOfftenUsed and isSuccessSynchOfftenUsed are shared by
 * these paths, the timer thread and the worker threads, and the timeout handler reads them to
 * decide what to report. In E mode, status values and item names are also appended to a log file.
 */
package com.belbetra.nv.favorites;

import android.content.Context;
import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.test.R;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPOffenUsedAPI;
import hmi.packages.HPSysEnv;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CldOffenUsedSync {
	/**
	 * Singleton created on the first getInstance call; the engine listener is registered at the
	 * same time.
	 */
	private static CldOffenUsedSync mCldSynchUtil;
	/**
	 * Static, so it is shared by every caller; manualSync returns early while it is null, but the
	 * other paths call onSync on it directly.
	 */
	private static OnSyncListener mOnSyncListener;
	/** 1:手动同步的方式   2:是自动同步的方式  0：未同步*/
	public int synchingFlag = 0;
	private String currentModeName = "";
	//常用地点是否同步结束
	private boolean isFinishSynchOfftenUsed = true;
	//同步结果是否成功--用于手动同步
    private boolean isSuccessSynchOfftenUsed = false;
	/**
	 * One Timer thread runs the countdown; count replaces its task on each sync start.
	 */
	private Timer countTimer = new Timer();
	private int mCount = 10;
	private TimerTask countTask = null;

	private static CldEngineMsgListener mEngineMsgListener = null;

	/**
	 * The first call also registers the engine listener, which is how sync-complete messages from
	 * the engine reach synchFinish.
	 */
	public static CldOffenUsedSync getInstance(){
		if(mCldSynchUtil == null){
			mCldSynchUtil = new CldOffenUsedSync();
			mEngineMsgListener = new CldEngineMsgListener();
			CldEngine.getInstance().registEngineListener(mEngineMsgListener);
		}
		return mCldSynchUtil;
	}
	
	public String getCurrentModeName() {
		return currentModeName;
	}

	public void setCurrentModeName(String currentModeName) {
		this.currentModeName = currentModeName;
	}
	
	public OnSyncListener getmOnSyncListener() {
		return mOnSyncListener;
	}

	public void setmOnSyncListener(OnSyncListener mOnSyncListener) {
		CldOffenUsedSync.mOnSyncListener = mOnSyncListener;
	}
	
	public boolean isFinishSynchOfftenUsed() {
		return isFinishSynchOfftenUsed;
	}

	public void setFinishSynchOfftenUsed(boolean isFinishSynchOfftenUsed) {
		this.isFinishSynchOfftenUsed = isFinishSynchOfftenUsed;
	}

	public boolean isSuccessSynchOfftenUsed() {
		return isSuccessSynchOfftenUsed;
	}

	public void setSuccessSynchOfftenUsed(boolean isSuccessSynchOfftenUsed) {
		this.isSuccessSynchOfftenUsed = isSuccessSynchOfftenUsed;
	}

	/** 同步超时计时，每秒递减，到 1 时按超时处理 */
private synchronized void count(){
	// With the first tick after 1 s and one tick per second, the timeout fires on the 30th tick,
	// about 30 s after start. The task then cancels itself, so a sync times out once.
	mCount = 30;
	// Drops any earlier task first, so two tasks never decrement the shared counter at once.
	cancelCount();
		    countTask = new TimerTask() {
		        @Override
		        public void run() {
		              if(mCount==1){
		            	synchTimeOut();
		            	cancel();
		              }else{
		              mCount--;}		            
		        }
		      };
		    countTimer.schedule(countTask, 1*1000, 1*1000);
}
    /**
     * Called on success, on manual failure and when a login is in progress, so that no timeout
     * report follows these outcomes.
     */
    private synchronized void cancelCount(){
    	if(countTask!=null){
    	countTask.cancel();
    	countTask = null;}
    	mCount = 30;
    }
  private void synchTimeOut(){
	// Only a manual sync (flag 1) notifies the listener here. An automatic sync just gets marked
	// finished so autoSync may start again.
	if(isFinishSynchOfftenUsed == true){
		if(isSuccessSynchOfftenUsed == true){
			
			if(synchingFlag==1){
				sendSynchSuccessMsg();}
		}else{
		
			isFinishSynchOfftenUsed = true;
			if(synchingFlag==1){
				isSuccessSynchOfftenUsed = false;
				mOnSyncListener.onSync(SyncError.SYNC_OTHER_RESULT);
			}
		}	
	}else{
		
		isFinishSynchOfftenUsed = true;
		if(synchingFlag==1){
			isSuccessSynchOfftenUsed = false;
			mOnSyncListener.onSync(SyncError.SYNC_OTHER_RESULT);
		}
	}
	
}
	/** 手动同步 */
	public void manualSync(String modeName) {
		// The mode name is stored even when no listener is set and the method returns at once.
		this.currentModeName = modeName;
		if (mOnSyncListener == null) {
			return;
		}
		// In E mode the cloud status for sync type 16 is read before syncing, only to write it to
		// the log.
		if(CldNvBaseEnv.isEMode()){
			HPDefine.HPLongResult out_lpDownload = new HPDefine.HPLongResult();
			HPDefine.HPLongResult out_lpUpload = new HPDefine.HPLongResult();
			HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
			int syntype = 16;
			sysEnv.getCommonAPI().getKCloudUpdatingStatus(syntype, out_lpDownload, out_lpUpload);
			String sysnchData = "常用地点同步前  网络状态 CldPhoneNet.isNetConnected()  = "+CldPhoneNet.isNetConnected()+"--状态值"+"out_lpDownload.getData() = "+out_lpDownload.getData()+"---out_lpUpload.getData()= "+out_lpUpload.getData();
			CldLog.p("synchFinish sysnchData = "+sysnchData);
			CldLog.logToFile(getTestSyncFile(), sysnchData);
		}
		if (CldPhoneNet.isNetConnected()) {
			CldKAccountAPI.CldLoginStatus mCldLoginStatus = CldKAccountAPI
					.getInstance().getLoginStatus();
			if(CldNvBaseEnv.isEMode()){
				String sysnchData = "常用地点同步前登录状态 mCldLoginStatus  = "+mCldLoginStatus;
				CldLog.logToFile(getTestSyncFile(), sysnchData);
			}
			CldLog.p("manualSync  mCldLoginStatus = "
					+ mCldLoginStatus);
			// A login in progress stops the sync; the countdown is cleared and the sync is marked
			// finished before the listener is told.
			if (CldKAccountAPI.CldLoginStatus.LOGIN_DOING == mCldLoginStatus) {
				cancelCount();
				isFinishSynchOfftenUsed = true;
				mOnSyncListener.onSync(SyncError.SYNC_LOGINING);
				return;
			}
			boolean isLogin = isLogin();
			if(CldNvBaseEnv.isEMode()){
				String sysnchData = "常用地点同步前  登录状态  isLogin  = "+isLogin;
				CldLog.logToFile(getTestSyncFile(), sysnchData);
				//查看常用地点的数据
				getOffenUsedDatas();
			}
			CldLog.p("dealSynch--isLogin--" + isLogin);
			if (isLogin == false) {
				mOnSyncListener.onSync(SyncError.SYNC_NO_LOGIN);
				return;
			}
			// A true result means the request was started. The countdown begins, and the flags are
			// set so that synchFinish and synchTimeOut treat this as a pending manual sync.
			boolean synchFlag = CldFavorites
					.sync(CldFavorites.SynchType.SYNCH_OFFTENUSED);
			if (synchFlag == true) {
				count();
				isSuccessSynchOfftenUsed = false;
				isFinishSynchOfftenUsed = false;
				synchingFlag = 1;
			} else {
				// 同步失败
				synchingFlag = 0;
				 isFinishSynchOfftenUsed = true;
			     isSuccessSynchOfftenUsed = false;
			}

		} else {
			// 网络异常
			mOnSyncListener.onSync(SyncError.SYNC_NET_EXCEPTION);
		}
	}
	
	
    public int getSynchingFlag() {
		return synchingFlag;
	}

	public void setSynchingFlag(int synchingFlag) {
		this.synchingFlag = synchingFlag;
	}

	/** 自动同步常用地点 */
	public void autoSync() {
		CldLog.p("autoSync 自动同步");
		// Runs on a new thread. It does nothing while an earlier sync is still marked unfinished,
		// and nothing when isAutomaticSynch refuses.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isFinishSynchOfftenUsed == false) {
					return;
				}
				if (isAutomaticSynch()) {
						// The countdown starts before the sync result is known; synchingFlag 2
						// makes a later timeout or failure only update the flags, with no listener
						// call.
						count();
						isSuccessSynchOfftenUsed= false;
						boolean synchFlag = CldFavorites.sync(CldFavorites.SynchType.SYNCH_OFFTENUSED);
						if (synchFlag == true) {
							synchingFlag = 2;
						} else {
							synchingFlag = 0;
						}
				}
			}
		}).start();
	}

	/**
	 * True only when the network is connected, automatic cloud sync is enabled and the user is
	 * logged in. If Wi-Fi-only sync is enabled, Wi-Fi must also be connected. Example: network up,
	 * auto sync on, logged in, Wi-Fi-only on, mobile data only gives false.
	 */
	public static boolean isAutomaticSynch() {
		if(CldPhoneNet.isNetConnected()	){
			if(CldFavorSetting.isAutoSyncKCloud()){
				if(isLogin()){
					if(CldFavorSetting.isAutoSyncForWifi()){
						if(!isWifiConnected()){
							 return false;
						}
					}
				}else{
					return false;
				}
			}else{
				return false;
			}
					
		}else{
			return false;
		}
		return true;
	}

	/**
	 * Reads the per-user key loginName + "synchTime", falling back to the synchInfor string
	 * resource; a null or empty stored value yields "".
	 */
	public static String getSynchTime(Context mCtx) {
		String userName = CldKAccountAPI.getInstance().getLoginName();
		String synchTime = "";
		String defaultInfor = "";
        defaultInfor=mCtx.getResources().getString(R.string.synchInfor);
		String synchTime_ = CldSetting.getString(userName + "synchTime",
				defaultInfor);
		if (synchTime_ != null) {
			if (synchTime_.length() > 0) {
				synchTime = synchTime_;
			}
		}
		System.out.println("getSynchTime---userName---" + userName);
		System.out.println("getSynchTime---synchTime_---" + synchTime_);
		return synchTime;
	}

	/**
	 * Stores the current time with the "last sync time" prefix under the same per-user key that
	 * getSynchTime reads; nothing is stored when the login name is null or empty.
	 */
	public static void setSynchTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String timeStr = sDateFormat.format(new Date());
		timeStr = "上次同步时间：" + timeStr;
		String userName = CldKAccountAPI.getInstance().getLoginName();
		System.out.println("setSynchTimesetSynchTime---userName---" + userName);
		System.out.println("setSynchTimesetSynchTime---timeStr---" + timeStr);
		if (userName != null) {
			if (userName.length() > 0) {
				CldSetting.put(userName + "synchTime", timeStr);
			}
		}
	}


	/** 同步完成 */
	public void synchFinish() {
		// Called from the engine listener thread when the engine reports that a frequently used
		// places sync has ended.
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		int syntype = 16;
		HPDefine.HPLongResult out_lpDownload = new HPDefine.HPLongResult();
		HPDefine.HPLongResult out_lpUpload = new HPDefine.HPLongResult();
		sysEnv.getCommonAPI().getKCloudUpdatingStatus(syntype,out_lpDownload,out_lpUpload);
		String sysnchData = "常用地点同步完成后返回状态值out_lpDownload.getData() = "+out_lpDownload.getData()+"---out_lpUpload.getData()= "+out_lpUpload.getData();
		CldLog.p("synchFinish sysnchData = "+sysnchData);
		if(CldNvBaseEnv.isEMode()){
			CldLog.logToFile(getTestSyncFile(), sysnchData);
			getOffenUsedDatas();
		}
		
		
		// Both codes 0 counts as success. Example: download 0 and upload 0 take this branch;
		// download 501 with a manual sync goes to manualSynchSynchFail.
		if(out_lpDownload.getData()==0&&out_lpUpload.getData()==0){
			isSuccessSynchOfftenUsed = true;
			isFinishSynchOfftenUsed = true;
			setSynchTime();// 保存同步时间
			// Only a manual sync gets name correction and a success report; an automatic sync just
			// records the time and flags.
			if(synchingFlag == 1){
				correctOffenUse();}
		}else{
			// With synchingFlag 0 neither branch runs, so the flags stay as they were.
			if(synchingFlag == 1){
			  manualSynchSynchFail(out_lpDownload.getData(),out_lpUpload.getData());
			}else if(synchingFlag == 2){
				isFinishSynchOfftenUsed = true;
				isSuccessSynchOfftenUsed = false;
			}
		}
	}

	/** 去掉名称和类型名中 "[=" 到 "]" 之间的标记后保存 */
	private void correctOffenUse(){
		HPOffenUsedAPI mhoffenuseApi = CldNvBaseEnv.getHpSysEnv().getOffenUsedAPI();
		// Items are read by index from slot 0 through slot 4.
		int max =  5;
		for(int i = 0; i < max; i++){
			HPOffenUsedAPI.HPOffenUsedItem mout_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
		  mhoffenuseApi.getItem(i,mout_pOffenUsed);
		  boolean isUpdate = false;
		  if(!TextUtils.isEmpty(mout_pOffenUsed.getName())){
			  String uiName = "";
			  if(mout_pOffenUsed.getName().contains("[=")&&mout_pOffenUsed.getName().contains("]"))
			  {
				    int index1 = mout_pOffenUsed.getName().indexOf("[=");
			        
			    	int index2 = mout_pOffenUsed.getName().indexOf("]");
			        if(index1>=0&&index2>=0){
			        // Cuts from "[=" through the first "]". Example: "Home[=x]A" gives index1 4
			        // and index2 7, so the result is "Home" + "A" = "HomeA".
			        uiName = mout_pOffenUsed.getName().substring(0,index1) + mout_pOffenUsed.getName().substring(index2+1);				  
				    mout_pOffenUsed.setName(uiName);
				    isUpdate = true;
			        }
			  }
		  }
		  
		  if(!TextUtils.isEmpty(mout_pOffenUsed.getTypeName())){
			  String uiName = "";
			  if(mout_pOffenUsed.getTypeName().contains("[=")&&mout_pOffenUsed.getTypeName().contains("]"))
			  {
				    int index1 = mout_pOffenUsed.getTypeName().indexOf("[=");
			        
			    	int index2 = mout_pOffenUsed.getTypeName().indexOf("]");
			        if(index1>=0&&index2>=0){
					uiName = mout_pOffenUsed.getTypeName().substring(0,index1) + mout_pOffenUsed.getTypeName().substring(index2+1);				  
				    mout_pOffenUsed.setTypeName(uiName);
			        isUpdate = true;
			        }
			  }
		  }
		  // Only changed items are written back; save runs once after the loop, and success is
		  // reported after that.
		  if(isUpdate)
		  mhoffenuseApi.setItem(i, mout_pOffenUsed);
		}
		mhoffenuseApi.save();
		sendSynchSuccessMsg();
	}

	/**
	 * Cancels the countdown before notifying, so synchTimeOut cannot also report this sync.
	 */
	private void sendSynchSuccessMsg(){
		
		cancelCount();
		mOnSyncListener.onSync(SyncError.SYNC_SUCCESS);
	}

	/** 手动同步失败处理 */
	private void manualSynchSynchFail(int downloadResult,int uploadResult) {
		// The countdown is cancelled on the caller's thread, but the listener is notified from a
		// new thread.
		cancelCount();
		CldLog.p(" manualSynchSynchFail  downloadResult =" + downloadResult
				+ "--uploadResult=" + uploadResult);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A 501 code from either direction is reported as login squeezed, and the account
				// session is marked invalid with codes 501 and 101.
				if (downloadResult == 501
						|| uploadResult == 501) {
					isSuccessSynchOfftenUsed = false;
					isFinishSynchOfftenUsed = true;
					mOnSyncListener.onSync(SyncError.SYNC_LOGIN_SQUEEZED);
					CldKAccountAPI.getInstance().sessionInvalid(
							501, 101);
				} else{
					isSuccessSynchOfftenUsed = false;
					isFinishSynchOfftenUsed = true;
					mOnSyncListener.onSync(SyncError.SYNC_OTHER_RESULT);
				}
			}
		}).start();
		
	}

	public static boolean isLogin() {
		return CldKAccountAPI.getInstance().isLogined();
	}

	public static boolean isWifiConnected() {
		boolean isWifi = false;
			isWifi = CldPhoneNet.isWifiConnected();
		return isWifi;
	}
	/**
	 * Accepts only message 1036 and forwards frequently used places results to the singleton.
	 */
	private static class CldEngineMsgListener implements
			ICldEngineMsgListener {

		@Override
		public boolean isNeedHandle(int msgID) {
			if (1036 == msgID) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onMessageReceive(int msgID, int param1, int param2) {
			// param1 16 is the same sync type read through getKCloudUpdatingStatus. synchFinish
			// runs only when param2 has no bits other than 0x20 set: 0x20 or 0 pass, 0x21 does
			// not.
			switch (param1) {
			
			case 16:{
				CldLog.p("常用地点同步返回 ");
				if((0x20&param2) ==param2){
					CldOffenUsedSync.getInstance().synchFinish();
				}
			  }
			  break;
			}
		}
	}
	/**
	 * Log file Offenusedsync.text inside the app log directory, used only in E mode.
	 */
	private static String getTestSyncFile(){
		StringBuilder filePath = new StringBuilder();
		
		filePath.append(CldNvBaseEnv.getAppLogFilePath()).append("/")
				.append("Offenusedsync.text");		
		
		return filePath.toString();
	}
	/**
	 * Logs the non-empty names of slots 0 through 4, and only in E mode.
	 */
	private void getOffenUsedDatas(){
		HPOffenUsedAPI mhoffenuseApi = CldNvBaseEnv.getHpSysEnv().getOffenUsedAPI();
		if(CldNvBaseEnv.isEMode()){
			String sysnchData = "常用地点的数据";
			CldLog.logToFile(getTestSyncFile(), sysnchData);
		}	
		  
		int max =    5;		
		  for(int i = 0; i<max;i++){
			  HPOffenUsedAPI.HPOffenUsedItem mout_pOffenUsed = new HPOffenUsedAPI.HPOffenUsedItem();
			  mhoffenuseApi.getItem(i, mout_pOffenUsed);
			  if(CldNvBaseEnv.isEMode()&&!TextUtils.isEmpty(mout_pOffenUsed.getName())){
				  String sysnchData = "第i="+i+"条数据------mout_pOffenUsed.getName()="+mout_pOffenUsed.getName();
					CldLog.logToFile(getTestSyncFile(), sysnchData);  
			  }
		  }
	}
}
