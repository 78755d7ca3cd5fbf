/*
 * Drives cloud synchronization of saved addresses and itinerary routes, and swaps the on-disk
 * favorites directory when the account changes. A sync starts from manualSync or autoSync. Both
 * call CldFavorites.sync and arm a 30-second countdown. Results arrive as engine message 1036
 * through the nested listener, which calls synchFinish with 0 for addresses or 1 for routes.
 * synchFinish reads the engine's download and upload results, then either repairs names and
 * reports success or reports failure. The finish and success flags, synchingFlag and
 * mCurrentSynchType live on the singleton and are shared by the caller, worker threads, the timer
 * thread and engine callbacks.
 */
package com.belbetra.nv.favorites;

import android.content.Context;
import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldDirectory;
import com.belbetra.kclan.uc.CldSession;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites.SynchType;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.test.R;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKAccountAPI.CldLoginStatus;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPAddressBookAPI.HPAddressBookItem;
import hmi.packages.HPCustomCameraAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPHistoryTrackAPI;
import hmi.packages.HPItineraryAPI;
import hmi.packages.HPItineraryAPI.HPItineraryItem;
import hmi.packages.HPItineraryAPI.HPItineraryPosition;
import hmi.packages.HPOffenUsedAPI;
import hmi.packages.HPParamsAPI;
import hmi.packages.HPSysEnv;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CldFavoritesSync {
	
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static CldFavoritesSync mCldSynchUtil;
	/**
	 * Static, so one listener serves the singleton; manualSync returns early while it is null, and
	 * the result paths call onSync on it.
	 */
	private static OnSyncListener mOnSyncListener;
	/** 1 手动地址路线同步(选一个) 2自动同步(地址和路线同时) */
	public int synchingFlag = 0;
	/**
	 * Set by manualSync from its modeName argument and only read back through the getter.
	 */
	private String currentModeName = "";
	/**
	 * The kinds covered by the running sync; synchFinish, the failure path and the data repair all
	 * switch on it, so a callback for a kind outside it is ignored.
	 */
	private SynchType mCurrentSynchType = SynchType.SYNCH_ADDRESS;
	// 这个变量标识地址同步是否结束
	private boolean isFinishSynchAddress = true;
	// 这个变量标识路线同步是否结束
	private boolean isFinishSynchedRoute = true;
	/**
	 * The success flags matter only once the matching finish flag is true; a starting sync clears
	 * both.
	 */
	private boolean isSuccessSynchRoute = false;
	private boolean isSuccessSynchAddress = false;
	
	/**
	 * One Timer thread serves every countdown; tasks are replaced, the timer is not.
	 */
	private Timer countTimer = new Timer();
	/**
	 * count and cancelCount reset this to 30 before any task reads it, so the initial 10 never
	 * drives a countdown.
	 */
	private int mCount = 10;
	/**
	 * The countdown currently scheduled, or null when none is armed.
	 */
	private TimerTask countTask = null;
	
	/**
	 * Registered with the engine once, when the singleton is first built.
	 */
	private static CldEngineMsgListener mEngineMsgListener = null;
	
	/**
	 * 获取
	 * 
	 * @return
	 */
	public static CldFavoritesSync getInstance() {
		// The first call also registers the engine listener, so sync results reach synchFinish
		// only after getInstance has run once.
		if (mCldSynchUtil == null) {
			mCldSynchUtil = new CldFavoritesSync();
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
		CldFavoritesSync.mOnSyncListener = mOnSyncListener;
	}
	
	/** 这个变量标识地址同步是否结束 */
	public boolean isFinishSynchAddress() {
		return isFinishSynchAddress;
	}
	
	/** 这个变量标识地址同步是否结束 */
	public void setFinishSynchAddress(boolean isFinishSynchAddress) {
		this.isFinishSynchAddress = isFinishSynchAddress;
	}
	
	/** 这个变量标识路线同步是否结束 */
	public boolean isFinishSynchedRoute() {
		return isFinishSynchedRoute;
	}
	
	/** 这个变量标识路线同步是否结束 */
	public void setFinishSynchedRoute(boolean isFinishSynchedRoute) {
		this.isFinishSynchedRoute = isFinishSynchedRoute;
	}
	
	/** 超时30秒计数 */
	private synchronized void count() {
		mCount = 30;
		// Cancels any armed countdown, so restarting a sync restarts the full 30 s instead of
		// stacking two timeouts.
		cancelCount();
		countTask = new TimerTask() {
			// The task first runs 1 s after scheduling and then every 1 s. Starting from 30, it
			// counts down 29 times and calls synchTimeOut on the 30th tick, about 30 s in. It then
			// cancels itself, so a sync times out once.
			@Override
			public void run() {
				if (mCount == 1) {
					synchTimeOut();
					cancel();
				} else {
					mCount--;
				}
			}
		};
		// Delay and period are in milliseconds.
		countTimer.schedule(countTask, 1000, 1000);
	}
	
	/** 取消计数 */
	private synchronized void cancelCount() {
		// Does nothing when no countdown is armed; the success and manual failure paths call it so
		// the timeout does not fire after a result was reported.
		if (countTask != null) {
			countTask.cancel();
			countTask = null;
		}
		mCount = 30;
	}
	
	/**
	 * 同步异常
	 */
	private void synchTimeOut() {
		// Runs on the timer thread. If neither kind finished, both are forced to finished. A
		// manual sync (flag 1) is then reported as SYNC_OTHER_RESULT; otherwise only the flags
		// change and nothing is reported.
		if (isFinishSynchAddress == false && isFinishSynchedRoute == false) {
			
			isFinishSynchAddress = true;
			isFinishSynchedRoute = true;
			if (synchingFlag == 1) {
				isSuccessSynchAddress = false;
				isSuccessSynchRoute = false;
				mOnSyncListener.onSync(SyncError.SYNC_OTHER_RESULT);
			}
		} else if (isSuccessSynchAddress == false && isSuccessSynchRoute == false) {
			// At least one kind finished but none succeeded: handled the same way as a failure.
			isFinishSynchAddress = true;
			isFinishSynchedRoute = true;
			if (synchingFlag == 1) {
				isSuccessSynchAddress = false;
				isSuccessSynchRoute = false;
				mOnSyncListener.onSync(SyncError.SYNC_OTHER_RESULT);
			}
		} else {
			isFinishSynchAddress = true;
			isFinishSynchedRoute = true;
			if (synchingFlag == 1) {
				sendSynchSuccessMsg();
			}
		}
		
	}
	
	/**
	 * 人工收藏同步
	 * 
	 * @param mSynchType
	 *            收藏的类型
	 */
	public void manualSync(SynchType mSynchType, String modeName) {
		// The mode name and type are stored even when the method returns early for a missing
		// listener.
		currentModeName = modeName;
		mCurrentSynchType = mSynchType;
		if (mOnSyncListener == null) {
			return;
		}
		if (CldPhoneNet.isNetConnected() == true) {
			// 同步处理
			CldLoginStatus mCldLoginStatus = CldKAccountAPI.getInstance().getLoginStatus();
			CldLog.p("manualSync  mCldLoginStatus = " + mCldLoginStatus);
			// While a login is in progress no sync starts; both kinds are marked finished so a
			// later autoSync is not blocked.
			if (CldLoginStatus.LOGIN_DOING == mCldLoginStatus) {
				cancelCount();
				isFinishSynchAddress = true;
				isFinishSynchedRoute = true;
				mOnSyncListener.onSync(SyncError.SYNC_LOGINING);
				return;
			}
			boolean isLogin = isLogin();
			CldLog.p("dealSynch--isLogin--" + isLogin);
			if (isLogin) {
				// The countdown and flags are set only when the request was accepted. A rejected
				// request resets the state to not syncing and reports nothing to the listener.
				boolean synchFlag = CldFavorites.sync(mSynchType);
				if (synchFlag) {
					count();
					isSuccessSynchRoute = false;
					isSuccessSynchAddress = false;
					isFinishSynchAddress = false;
					isFinishSynchedRoute = false;
					synchingFlag = 1;
				} else {
					synchingFlag = 0;
					isFinishSynchAddress = true;
					isFinishSynchedRoute = true;
					isSuccessSynchRoute = false;
					isSuccessSynchAddress = false;
				}
			} else {
				// Not logged in: reported without touching the flags.
				mOnSyncListener.onSync(SyncError.SYNC_NO_LOGIN);
			}
		} else {
			mOnSyncListener.onSync(SyncError.SYNC_NET_EXCEPTION);
		}
	}
	
	/**
	 * 获取当前的同步操作状态
	 * 
	 * @return 0 不在同步 1手动同步 2系统自动同步
	 */
	public int getSynchingFlag() {
		return synchingFlag;
	}
	
	/** 设置同步操作状态 */
	public void setSynchingFlag(int synchingFlag) {
		this.synchingFlag = synchingFlag;
	}
	
	/**
	 * 自动同步地址和路线收藏
	 * 
	 */
	public void autoSync(final SynchType mSynchType) {
		CldLog.p("autoSync 自动同步");
		new Thread(new Runnable() {
			public void run() {
				// Either kind unfinished means a sync is in flight, so the automatic request does
				// nothing; the check runs on the new thread, not on the caller's.
				if (isFinishSynchAddress == false || isFinishSynchedRoute == false) {
					return;
				}
				if (isAutomaticSynch()) {
					// 同步处理
					count();
					isSuccessSynchRoute = false;
					isSuccessSynchAddress = false;
					mCurrentSynchType = mSynchType;
					boolean synchFlag = CldFavorites.sync(mSynchType);
					if (synchFlag) {
						synchingFlag = 2;
					} else {
						synchingFlag = 0;
					}
				}
			}
		}).start();
		
	}
	
	/**
	 * 是否需要自动同步
	 * 
	 * @return 如果需要返回true, 否则false
	 */
	public static boolean isAutomaticSynch() {
		// All four must hold. The last term reduces to "wifi-only is off, or wifi is connected";
		// with wifi-only on and only mobile data, the result is false.
		return CldPhoneNet.isNetConnected()
				&& CldFavorSetting.isAutoSyncKCloud()
				&& isLogin()
				&& (!CldFavorSetting.isAutoSyncForWifi() || (CldFavorSetting.isAutoSyncForWifi() && isWifiConnected()));
	}
	
	/**
	 * 获取同步时间
	 * 
	 * @param mCtx
	 * @return
	 */
	public static String getSynchTime(Context mCtx) {
		// The key is the login name followed by "synchTime", so each account keeps its own time;
		// the resource string is the default when none was stored.
		String synchTime = "";
		String userName = CldKAccountAPI.getInstance().getLoginName();
		String defaultInfor = "";
		defaultInfor = mCtx.getResources().getString(R.string.synchInfor);
		String synchTime_ = CldSetting.getString(userName + "synchTime", defaultInfor);
		// An empty stored value yields "" rather than the default.
		if (synchTime_ != null && synchTime_.length() > 0) {
			synchTime = synchTime_;
		}
		System.out.println("getSynchTime---userName---" + userName);
		System.out.println("getSynchTime---synchTime_---" + synchTime_);
		return synchTime;
	}
	
	/**
	 * 保存同步时间
	 * 
	 */
	public static void setSynchTime() {
		// Stored as the prefixed label plus local time in yyyy-MM-dd HH:mm:ss, ready for
		// getSynchTime to return as is.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStr = sDateFormat.format(new Date());
		timeStr = "上次同步时间：" + timeStr;
		String userName = CldKAccountAPI.getInstance().getLoginName();
		System.out.println("setSynchTimesetSynchTime---userName---" + userName);
		System.out.println("setSynchTimesetSynchTime---timeStr---" + timeStr);
		// Without a login name nothing is stored.
		if (userName != null && userName.length() > 0) {
			CldSetting.put(userName + "synchTime", timeStr);
		}
	}
	
	/**
	 * 到了同步结束状态（包含正确和出错状态）
	 * 
	 * @param synchType
	 *            0 地址 1路线
	 */
	public void synchFinish(int synchType) {
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		// The engine codes addresses as 1 and routes as 32, the same values the engine listener
		// switches on; any synchType other than 0 is treated as a route.
		int syntype = 1;// 地址收藏
		String synchStr = "";
		if (synchType == 0) {
			syntype = 1;// 地址收藏
			synchStr = "地址";
		} else {
			syntype = 32; // 出行路线
			synchStr = "路线";
		}
		HPDefine.HPLongResult out_lpDownload = new HPDefine.HPLongResult();// 下载数据数
		HPDefine.HPLongResult out_lpUpload = new HPDefine.HPLongResult();// 上传数据数
		// Fills both result holders. This method counts 0 in both as success for that kind and any
		// other value as failure.
		sysEnv.getCommonAPI().getKCloudUpdatingStatus(syntype, out_lpDownload, out_lpUpload);
		// 调试信息
		StringBuilder sb = new StringBuilder();
		sb.append("我的收藏同步完成返回 ");
		sb.append("--synchStr = ").append(synchStr);
		sb.append("--out_lpDownload.getData() =").append(out_lpDownload.getData());
		sb.append("--out_lpUpload.getData() = ").append(out_lpUpload.getData());
		String syncStr = sb.toString();
		CldLog.p(syncStr);
		/** 记录测试日志 */
		if (CldNvBaseEnv.isEMode()) {
			// Appended to favorsync.text under the app log directory only when isEMode() is true.
			CldLog.logToFile(getTestSyncFile(), syncStr);
		}
		switch (mCurrentSynchType) {
		case SYNCH_ADDRESS:
			// A route callback during an address-only sync is ignored.
			if (synchType != 0) {
				return;
			}
			if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
				// Both finish flags are set although only one kind was requested, so the next
				// autoSync is not blocked.
				isFinishSynchAddress = true;
				isFinishSynchedRoute = true;
				isSuccessSynchAddress = true;
				setSynchTime();// 保存同步时间
				if (synchingFlag == 1) {
					sendSynchSuccessMsg();
				}
			} else {
				if (synchingFlag == 1) {
					manualSynchSynchFail(out_lpDownload.getData(), out_lpUpload.getData(), synchType);
				} else if (synchingFlag == 2) {
					isFinishSynchAddress = true;
					isFinishSynchedRoute = true;
					isSuccessSynchAddress = false;
				}
			}
			break;
		case SYNCH_ROUTE:
			if (synchType != 1) {
				return;
			}
			if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
				isFinishSynchAddress = true;
				isFinishSynchedRoute = true;
				isSuccessSynchRoute = true;
				setSynchTime();// 保存同步时间
				if (synchingFlag == 1) {
					sendSynchSuccessMsg();
				}
			} else {
				if (synchingFlag == 1) {
					manualSynchSynchFail(out_lpDownload.getData(), out_lpUpload.getData(), synchType);
				} else if (synchingFlag == 2) {
					isFinishSynchAddress = true;
					isFinishSynchedRoute = true;
					isSuccessSynchRoute = false;
				}
			}
			break;
		case SYNCH_ADDRESS_AND_ROUTE:
			// Each callback marks only its own kind; both are needed before anything is reported.
			if (synchType == 0) {// 地址
				isFinishSynchAddress = true;
				if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
					isSuccessSynchAddress = true;
				} else {
					isSuccessSynchAddress = false;
				}
			} else {
				isFinishSynchedRoute = true;
				if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
					isSuccessSynchRoute = true;
				} else {
					isSuccessSynchRoute = false;
				}
			}
			// Acts once both kinds have arrived, and either success counts as overall success. For
			// example, address 0/0 and route download 3 gives address success and route failure,
			// so the time is saved and success reported. Only when both fail does a manual sync
			// report failure, passing the later callback's values.
			if (isFinishSynchAddress && isFinishSynchedRoute) {
				// 解决 地址成功+路线成功,地址失败+路线失败情况
				if (isSuccessSynchAddress || isSuccessSynchRoute) {
					setSynchTime();// 保存同步时间
					if (synchingFlag == 1) {
						sendSynchSuccessMsg();
					}
				} else {// 地址失败+路线失败情况
					if (synchingFlag == 1) {
						manualSynchSynchFail(out_lpDownload.getData(), out_lpUpload.getData(), synchType);
					}
				}
			}
			break;
		}
	}
	
	/** 发送同步成功消息 */
	private void sendSynchSuccessMsg() {
		// Stopping the countdown first keeps synchTimeOut from firing after the repair and success
		// report.
		cancelCount();
		// 同步完成处理
		correctFavoritesData();
	}
	
	/**
	 * 同步出错时的处理
	 * 
	 * @param downloadResult
	 * @param uploadResult
	 * @param synchResultType
	 */
	private void manualSynchSynchFail(final int downloadResult, final int uploadResult, final int synchResultType) {
		// The countdown stops at once; the listener is then notified from a new thread.
		cancelCount();
		CldLog.p(" manualSynchSynchFail  downloadResult =" + downloadResult + "--uploadResult=" + uploadResult);
		new Thread(new Runnable() {
			public void run() {
				// A 501 in either result outranks the sync type. All flags reset,
				// SYNC_LOGIN_SQUEEZED is reported and the account session is invalidated with 501
				// and 100.
				if (downloadResult == 501 || uploadResult == 501) {
					isFinishSynchAddress = true;
					isFinishSynchedRoute = true;
					isSuccessSynchAddress = false;
					isSuccessSynchRoute = false;
					mOnSyncListener.onSync(SyncError.SYNC_LOGIN_SQUEEZED);
					CldKAccountAPI.getInstance().sessionInvalid(501, 100);
					return;
				}
				switch (mCurrentSynchType) {
				case SYNCH_ADDRESS:
					if (synchResultType != 0) {
						return;
					}
					isFinishSynchAddress = true;
					isFinishSynchedRoute = true;
					isSuccessSynchAddress = false;
					mOnSyncListener.onSync(SyncError.SYNC_OTHER_RESULT);
					break;
				case SYNCH_ROUTE:
					if (synchResultType != 1) {
						return;
					}
					isFinishSynchedRoute = true;
					isFinishSynchAddress = true;
					isSuccessSynchRoute = false;
					mOnSyncListener.onSync(SyncError.SYNC_OTHER_RESULT);
					break;
				// synchFinish calls this only after both kinds finished and failed, so
				// SYNC_OTHER_RESULT is reported here; SYNC_SUCCESS covers a call while the other
				// kind had succeeded.
				case SYNCH_ADDRESS_AND_ROUTE:
					if (synchResultType == 0) {
						isFinishSynchAddress = true;
						isSuccessSynchAddress = false;
					} else if (synchResultType == 1) {
						isFinishSynchedRoute = true;
						isSuccessSynchRoute = false;
					}
					if (isFinishSynchAddress && isFinishSynchedRoute) {
						// 解决 地址成功+路线成功,地址失败+路线失败情况
						if (isSuccessSynchAddress || isSuccessSynchRoute) {
							mOnSyncListener.onSync(SyncError.SYNC_SUCCESS);
						} else {// 地址失败+路线失败情况
							mOnSyncListener.onSync(SyncError.SYNC_OTHER_RESULT);
						}
					}
					break;
				}
			}
		}).start();
	}
	
	/**
	 * 判断是否登录
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		return CldKAccountAPI.getInstance().isLogined();
	}
	
	/**
	 * 切换收藏的数据目录（换帐号操作）
	 * 
	 * @param isReload
	 *            是否即时加载
	 */
	public void switchCollectDataDir(boolean isReload) {
		// Device data lives in directory "0" under the user parameter path, and each account's in
		// a directory named by its kuid; kuid 12345 gives ".../12345".
		boolean isDevice = false;
		CldSession session = new CldSession();
		session.UserID = CldKAccountAPI.getInstance().getKuid();
		long userId = session.UserID;
		// 登录状态
		String docuName = "";
		if (isLogin()) { // 切换到帐号目录中
			docuName = userId + "";
		} else {
			docuName = "0";
			isDevice = true;
		}
		String accountPath = CldNvBaseEnv.getUserParamFilePath() + "/" + docuName;// 帐号文件路径
		String defaultFilePath = CldNvBaseEnv.getUserParamFilePath() + "/" + "0";// 永远是设备上的路径
		System.out.println("switchAddressFileswitchAddressFile11111");
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		HPParamsAPI mHPParamsAPI = sysEnv.getParamsAPI();
		HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
		HPOffenUsedAPI hpOffenUsedAPI = sysEnv.getOffenUsedAPI();
		HPCustomCameraAPI mHPCustomCameraAPI = sysEnv.getCustomCameraAPI();
		HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv.getHistoryPositionAPI();
		HPHistoryTrackAPI mHPHistoryTrackAPI = sysEnv.getHistoryTrackAPI();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		File defaultFile = new File(defaultFilePath);
		File accountFile = new File(accountPath);
		// Both directories exist before resetPath, so the engine never points at a missing
		// directory; the device one is also the merge source on login.
		if (isDevice == false) {
			if (defaultFile.exists() == false) {
				defaultFile.mkdirs();
			}
			if (accountFile.exists() == false) {
				accountFile.mkdirs();
			}
		} else {
			if (defaultFile.exists() == false) {
				defaultFile.mkdirs();
			}
		}
		if (isDevice) {// 如果切换到设备上
			if (defaultFile.exists() == false) {
				defaultFile.mkdirs();
			}
			// resetPath redirects the engine's parameter files; the reloads below read from the
			// new directory.
			mHPParamsAPI.resetPath(defaultFilePath);
		} else {// 如果切换到帐号上
			if (defaultFile.exists() == false) {
				defaultFile.mkdirs();
			}
			if (accountFile.exists() == false) {
				accountFile.mkdirs();
			}
			mHPParamsAPI.resetPath(accountPath);
		}
		
		// Without isReload, only the path and lastUserId change and the lists in memory stay as
		// loaded.
		if (isReload) {// 这次需要重新加载
			addressBookApi.reload();
			mItineraryAPI.reload();
			hpOffenUsedAPI.reload();
			mHPCustomCameraAPI.reload();
			mHPHistoryPositionAPI.reload();
			mHPHistoryTrackAPI.reload();
			if (isDevice == false) {
				// On login, the device's address, route, frequent-address and history files are
				// merged into the freshly loaded account lists and then deleted by fusionData.
				String addessPath = defaultFilePath + "/AddrParams.cld";// 收藏地址
				String routePath = defaultFilePath + "/RPRouteSchemeParams.cld";// 收藏路线
				String offenUsedPath = defaultFilePath + "/OffenUsedParams.cld";// 常用地址
				String hispositionPath = defaultFilePath + "/HisPositionParams.cld";// 历史位置
				fusionData(addessPath, routePath, offenUsedPath, hispositionPath);
				CldLog.p(" switchCollectDataDir 帐号登录  defaultFilePath =" + defaultFilePath + "---addressPath = " + accountPath);
				// lastUserId 0 means the previous state was the device, and only then is the
				// device directory copied into the account directory. fusionData has already
				// removed the four merged files from it by this point.
				if (CldSetting.getLong("lastUserId", 0L) == 0L) {
					CldDirectory.copyDir(defaultFilePath, accountPath);
				}
			} else {// 账号退出
				// On logout the last account's directory is copied over the device directory, so
				// the device keeps that account's data.
				if (CldSetting.getLong("lastUserId", 0L) != 0L) {// 账号退出，文件拷到设置目录下
					CldDirectory.copyDir(CldNvBaseEnv.getUserParamFilePath() + "/" + CldSetting.getLong("lastUserId", 0L),
							defaultFilePath);
					// The lists were loaded before the copy; load the copied files.
					addressBookApi.reload();
					mItineraryAPI.reload();
					hpOffenUsedAPI.reload();
					mHPHistoryPositionAPI.reload();
				}
			}
		}
		// Recorded after the switch so the next call can tell whether it moves from the device or
		// from an account; both kinds are then marked finished so a sync running before the switch
		// does not block autoSync.
		if (isDevice) {
			CldSetting.put("lastUserId", 0L);
		} else {
			CldSetting.put("lastUserId", userId);
		}
		// 地址、路线切换目录都为true
		isFinishSynchAddress = true;
		isFinishSynchedRoute = true;
	}
	
	private boolean isNeedCopy(String docuName) {
		// Exact, case-sensitive match against six fixed names.
		if (docuName.equals("RpParams.cld") || docuName.equals("OnlineRoute1.cld") || docuName.equals("OnlineRoute2.cld")
				|| docuName.equals("OnlineRoute3.cld") || docuName.equals("OnlineRoute4.cld") || docuName.equals("OnlineRoute5.cld")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 数据融合
	 * 
	 * @param addressPath
	 * @param routePath
	 * @param offenUsedPath
	 * @param hispositionPath
	 */
	public void fusionData(String addressPath, String routePath, String offenUsedPath, String hispositionPath) {
		// Each update merges the given file into the list the engine has loaded. The results are
		// only logged, so a failed merge still goes on to save and delete.
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		HPOffenUsedAPI hpOffenUsedAPI = sysEnv.getOffenUsedAPI();
		HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv.getHistoryPositionAPI();
		// 融合收藏地址和收藏线路
		int addressUpdate = addressBookApi.update(addressPath, -1);
		int routeUpdate = mItineraryAPI.update(routePath, -1);
		// 融合常用地址
		int offenResult = hpOffenUsedAPI.update(offenUsedPath, -1);
		// 融合历史位置
		int positionResult = mHPHistoryPositionAPI.update(hispositionPath, -1);
		
		CldLog.p("fusionData addressPath =" + addressPath + "--routePath =" + routePath + "--addressUpdate=" + addressUpdate
				+ "--routeUpdate=" + routeUpdate);
		CldLog.p("fusionData offenUsedPath =" + offenUsedPath + "--hispositionPath=" + hispositionPath + "--offenResult=" + offenResult
				+ "--positionResult=" + positionResult);
		// Saving before deleting keeps the merged entries once the source files are gone.
		addressBookApi.save();
		mItineraryAPI.save();
		hpOffenUsedAPI.save();
		mHPHistoryPositionAPI.save();
		// 融合完成后，应该删除临时文件
		File accountFile = new File(addressPath);
		File routeFile = new File(routePath);
		File offenUsedFile = new File(offenUsedPath);
		File hispositionFile = new File(hispositionPath);
		// Files that are already missing are skipped.
		if (accountFile.exists()) {
			accountFile.delete();
		}
		if (routeFile.exists()) {
			routeFile.delete();
		}
		if (offenUsedFile.exists()) {
			offenUsedFile.delete();
		}
		if (hispositionFile.exists()) {
			hispositionFile.delete();
		}
		// Logged only as a check after the merge.
		int count = CldAddrFavorites.getAddressCount();
		CldLog.p("地址簿的个数 count =" + count);
	}
	
	/**
	 * 是否连接上wifi
	 * 
	 * @return
	 */
	public static boolean isWifiConnected() {
		boolean isWifi = false;
		isWifi = CldPhoneNet.isWifiConnected();
		return isWifi;
	}
	
	/**
	 * 获取测试日志路径
	 * 
	 * @return
	 */
	private static String getTestSyncFile() {
		// A plain file under the app log directory; synchFinish appends to it.
		return CldNvBaseEnv.getAppLogFilePath() + "/" + "favorsync.text";
	}
	
	/**
	 * 修复收藏数据
	 */
	private void correctFavoritesData() {
		// Only the kinds in the current sync are repaired; SYNC_SUCCESS is then reported on
		// whichever thread reached success, such as the timer or an engine callback.
		switch (mCurrentSynchType) {
		case SYNCH_ADDRESS:
			// 修复地址数据
			correctAddress();
			break;
		case SYNCH_ROUTE:
			// 修复路线数据
			correctRoute();
			break;
		case SYNCH_ADDRESS_AND_ROUTE:
			// 修复地址数据
			correctAddress();
			// 修复路线数据
			correctRoute();
			break;
		}
		mOnSyncListener.onSync(SyncError.SYNC_SUCCESS);
	}
	
	/**
	 * 修复同步数据数据
	 */
	private void correctAddress() {
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		// The search result is used as the entry count, so getItem is read at indexes 0 to
		// count-1.
		HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
		int count = addressBookApi.search(-1, "", 0, null);
		// 遍历像同步数据的uiName的样式 [=latitude,longitude]
		for (int i = 0; i < count; i++) {
			// Each entry is fetched into a fresh item so no field carries over from the previous
			// index.
			boolean isUpdate = false;
			HPAddressBookItem addressbookItem = new HPAddressBookItem();
			addressBookApi.getItem(i, addressbookItem);
			// Removes text from the first "[=" through the first "]": "Home[=22.54,113.95]"
			// becomes "Home", and a tag in the middle keeps the text on both sides.
			if (!TextUtils.isEmpty(addressbookItem.getName()) && addressbookItem.getName().contains("[=")
					&& addressbookItem.getName().contains("]")) {
				String uiName = "";
				int index1 = addressbookItem.getName().indexOf("[=");
				int index2 = addressbookItem.getName().indexOf("]");
				if (index1 >= 0 && index2 >= 0) {
					uiName = addressbookItem.getName().substring(0, index1) + addressbookItem.getName().substring(index2 + 1);
					addressbookItem.setName(uiName);
					isUpdate = true;
				}
			}
			if (!TextUtils.isEmpty(addressbookItem.getUserName()) && addressbookItem.getUserName().contains("[=")
					&& addressbookItem.getUserName().contains("]")) {
				String uiName = "";
				int index1 = addressbookItem.getUserName().indexOf("[=");
				int index2 = addressbookItem.getUserName().indexOf("]");
				if (index1 >= 0 && index2 >= 0) {
					uiName = addressbookItem.getUserName().substring(0, index1) + addressbookItem.getUserName().substring(index2 + 1);
					addressbookItem.setUserName(uiName);
					isUpdate = true;
				}
			}
			// Only changed entries are written back; the book is saved once after the loop.
			if (isUpdate) {
				addressBookApi.setItem(i, addressbookItem);
			}
		}
		addressBookApi.save();
	}
	
	/**
	 * 修复路线同步数据
	 */
	private void correctRoute() {
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		int count = mItineraryAPI.getCount();
		for (int i = 0; i < count; i++) {
			boolean isUpdate = false;
			HPItineraryItem mHPItineraryItem = new HPItineraryItem();
			// The loop index is passed as a short.
			mItineraryAPI.getItem((short) i, mHPItineraryItem);
			String mRouteName = mHPItineraryItem.getUiName();
			HPItineraryPosition mStart = mHPItineraryItem.gettStart();
			HPItineraryPosition mDest = mHPItineraryItem.gettDest();
			HPItineraryPosition[] mPass = mHPItineraryItem.getPtPass();
			// Same tag stripping as correctAddress, applied to the route name, the start, the
			// destination and only the first pass point.
			if (!TextUtils.isEmpty(mRouteName) && mRouteName.contains("[=") && mRouteName.contains("]")) {
				String uiName = "";
				int index1 = mRouteName.indexOf("[=");
				int index2 = mRouteName.indexOf("]");
				if (index1 >= 0 && index2 >= 0) {
					uiName = mRouteName.substring(0, index1) + mRouteName.substring(index2 + 1);
					mHPItineraryItem.setUiName(uiName);
					isUpdate = true;
				}
			}
			if (!TextUtils.isEmpty(mStart.getUiName()) && mStart.getUiName().contains("[=") && mStart.getUiName().contains("]")) {
				String uiName = "";
				int index1 = mStart.getUiName().indexOf("[=");
				int index2 = mStart.getUiName().indexOf("]");
				if (index1 >= 0 && index2 >= 0) {
					uiName = mStart.getUiName().substring(0, index1) + mStart.getUiName().substring(index2 + 1);
					mStart.setUiName(uiName);
					mHPItineraryItem.settStart(mStart);
					isUpdate = true;
				}
			}
			if (!TextUtils.isEmpty(mDest.getUiName()) && mDest.getUiName().contains("[=") && mDest.getUiName().contains("]")) {
				String uiName = "";
				int index1 = mDest.getUiName().indexOf("[=");
				int index2 = mDest.getUiName().indexOf("]");
				if (index1 >= 0 && index2 >= 0) {
					uiName = mDest.getUiName().substring(0, index1) + mDest.getUiName().substring(index2 + 1);
					mDest.setUiName(uiName);
					mHPItineraryItem.settDest(mDest);
					isUpdate = true;
				}
			}
			// Checks that the pass array exists and is not empty before touching its first entry.
			if (mPass != null && mPass.length > 0 && mPass[0] != null && !TextUtils.isEmpty(mPass[0].getUiName())
					&& mPass[0].getUiName().contains("[=") && mPass[0].getUiName().contains("]")) {
				String uiName = "";
				int index1 = mPass[0].getUiName().indexOf("[=");
				int index2 = mPass[0].getUiName().indexOf("]");
				if (index1 >= 0 && index2 >= 0) {
					uiName = mPass[0].getUiName().substring(0, index1) + mPass[0].getUiName().substring(index2 + 1);
					mPass[0].setUiName(uiName);
					mHPItineraryItem.setPtPass(mPass);
					isUpdate = true;
				}
			}
			if (isUpdate) {
				mItineraryAPI.setItem((short) i, mHPItineraryItem);
			}
		}
		// Saved once after all items.
		mItineraryAPI.save();
	}
	
	/**
	 * 导航引擎回调监听器
	 */
	private static class CldEngineMsgListener implements ICldEngineMsgListener {
		
		@Override
		public boolean isNeedHandle(int msgId) {
			// Only message 1036 is accepted.
			if (1036 == msgId) {
				return true;
			}
			return false;
		}
		
		@Override
		public void onMessageReceive(int msgId, int p1, int p2) {
			// p1 names the kind with the codes synchFinish queries, 32 for routes and 1 for
			// addresses. synchFinish runs only when p2 is 32, and any other p1 is ignored.
			switch (p1) {
			case 32:
				CldLog.p("我的收藏路线同步返回 ");
				if (32 == p2) {
					CldFavoritesSync.getInstance().synchFinish(1);
				}
				break;
			case 1:
				CldLog.p("我的收藏地址同步返回 ");
				if (32 == p2) {
					CldFavoritesSync.getInstance().synchFinish(0);
				}
				break;
			}
		}
	}
}
