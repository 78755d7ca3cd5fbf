/*
 * Wraps the HPEmuAPI emulator as a lazily created singleton that keeps its own EMU_STATUS value
 * and reports changes to an optional EmuListener. getInstance also registers one static
 * engine-message listener, which turns engine message 1025 into onUpdate. init must return 0
 * before use: it fetches the emulator API and loads the five speed levels. start, update, the
 * level methods and the settings methods use emuApi without a null check. pause and resume act
 * only from START and PAUSE respectively.
 */
package com.belbetra.nv.guide;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;

import hmi.packages.HPDefine;
import hmi.packages.HPEmuAPI;

public class CldNaviEmulator {

	private HPEmuAPI emuApi;
	/**
	 * Created by getInstance and read by the static message listener to reach the current
	 * EmuListener.
	 */
	private static CldNaviEmulator cldEmu;
	/**
	 * Local copy of the emulator state as an EMU_STATUS value; init, stop and resetEmu set it to
	 * NONE.
	 */
	private int curEmuStatus;
	public interface EmuListener{
		public abstract void onStart();
		public abstract void onStop();
		public abstract void onPause();
		public abstract void onReSume();
		public abstract void onUpdate();
	}

	public class EMU_STATUS {
		public final static int START = 0;// 开始
		public final static int PAUSE = START + 1;// 暂停
		public final static int NONE = START + 2;// 无
	}

	/**
	 * These values index the five entries of each array built in initEmuParam.
	 */
	public class EMU_LEVEL {
		public final static int SLOWEST = 0;// 最慢
		public final static int SLOW = SLOWEST + 1;// 慢
		public final static int NORMAL = SLOWEST + 2;// 中
		public final static int FAST = SLOWEST + 3;// 快
		public final static int FASTEST = SLOWEST + 4;// 最快
	}
	
	private EmuListener emuListener;
	public EmuListener getEmuListener() {
		return emuListener;
	}

	public void setEmuListener(EmuListener emuListener) {
		this.emuListener = emuListener;
	}
	private static CldEngineMsgListener mEngineMsgListener = null;
	/**
	 * The listener is created and registered only on the first call, together with the instance,
	 * so the engine holds a single registration.
	 */
	public static CldNaviEmulator getInstance() {
		if (cldEmu == null) {
			cldEmu = new CldNaviEmulator();
			mEngineMsgListener = new CldEngineMsgListener();
			CldEngine.getInstance().registEngineListener(mEngineMsgListener);
		}
		return cldEmu;
	}

	/**
	 * Resets the status to NONE without stopping the engine, and returns -1 if no emulator API was
	 * available.
	 */
	public int init() {
		emuApi = CldNvBaseEnv.getHpSysEnv().getEmuAPI();
		curEmuStatus = EMU_STATUS.NONE;
		if (emuApi != null) {
			initEmuParam();
		}
		return emuApi != null ? 0 : -1;
	}

	/**
	 * A level selects the same position in all three arrays: NORMAL (2) gives speed 25, sleep 500
	 * and step 15. The maximum level is the array length, 5.
	 */
	private void initEmuParam() {
		HPEmuAPI.HPEmuSysSettings sysSettings = new HPEmuAPI.HPEmuSysSettings();
		short[] speedArray = { 5, 15, 25, 50, 90 };
		short[] sleepTimeArray = { 2000, 1000, 500, 450, 400 };
		short[] stepArray = { 5, 10, 15, 20, 25 };
		sysSettings.setSpeedArray(speedArray);
		sysSettings.setSleepTimeArray(sleepTimeArray);
		sysSettings.setStepArray(stepArray);
		sysSettings.setMaxLevel(sleepTimeArray.length);
		sysSettings.setStartedLevel(EMU_LEVEL.NORMAL);
		emuApi.setSysSettings(sysSettings);
	}

	/**
	 * Reads the current user settings first, so only the loop flag changes.
	 */
	public void setLoop(boolean isLoop) {
		HPEmuAPI.HPEmuUserSettings emuUsrSetting = new HPEmuAPI.HPEmuUserSettings();
		emuApi.getUserSettings(emuUsrSetting);
		emuUsrSetting.setLoop(isLoop);
		emuApi.setUserSettings(emuUsrSetting);
	}

	public void setStartLevel(int level) {
		HPEmuAPI.HPEmuSysSettings sysSettings = new HPEmuAPI.HPEmuSysSettings();
		emuApi.getSysSettings(sysSettings);
		sysSettings.setStartedLevel(level);
		emuApi.setSysSettings(sysSettings);
	}

	/**
	 * Moves one level at a time and re-reads the engine level after each step: going from 1 to 3
	 * calls increaseLevel twice. A level equal to the current one does nothing.
	 */
	public void setEmuLevel(int level) {
		int curLevel = getCurLevel();
		if (level < curLevel) {
			while (getCurLevel() != level) {
				decreaseLevel();
			}
		} else if (level > curLevel) {
			while (getCurLevel() != level) {
				increaseLevel();
			}
		}
	}

	/**
	 * resetEmu stops any running emulation first, so start always begins afresh. The listener
	 * hears onStart only after the status is START.
	 */
	public void start() {
		CldGuide.setPostArriveCount(0);
		resetEmu();
		emuApi.start();
		curEmuStatus = EMU_STATUS.START;
		if (emuListener != null){
			emuListener.onStart();
		}
	}

	/**
	 * onStop reaches the listener even when no emulator API exists.
	 */
	public void stop() {
		if (emuApi != null) {
			curEmuStatus = EMU_STATUS.NONE;
			emuApi.stop();
		}
		if (emuListener != null){
			emuListener.onStop();
		}
	}

	public void resume() {
		boolean bAble = curEmuStatus == EMU_STATUS.PAUSE & emuApi != null;
		if (bAble) {
			curEmuStatus = EMU_STATUS.START;
			emuApi.pause(false);
			if (emuListener != null){
				emuListener.onReSume();
			}
		}
	}

	public void pause() {
		// Only a running emulation moves to PAUSE, and only then is onPause called.
		if (curEmuStatus == EMU_STATUS.START && emuApi != null) {
			curEmuStatus = EMU_STATUS.PAUSE;
			emuApi.pause(true);
			if (emuListener != null){
				emuListener.onPause();
			}
		}
	}

	public void update() {
		emuApi.continueWith();
	}

	public int getCurEmuStatus() {
		return curEmuStatus;
	}

	/**
	 * Stops the engine only if the status is not already NONE. No listener is notified.
	 */
	public void resetEmu() {
		if (curEmuStatus != EMU_STATUS.NONE && emuApi != null) {
			emuApi.stop();
		}
		curEmuStatus = EMU_STATUS.NONE;
	}

	public void increaseLevel() {
		emuApi.increaseLevel();
	}

	public void decreaseLevel() {
		emuApi.decreaseLevel();
	}

	/**
	 * Without emuApi, the result object is read without being filled.
	 */
	public int getCurLevel() {
		HPDefine.HPIntResult maxLevel = new HPDefine.HPIntResult();
		HPDefine.HPIntResult currentLevel = new HPDefine.HPIntResult();
		if (emuApi != null) {
			emuApi.getLevel(maxLevel, currentLevel);
		}
		return currentLevel.getData();
	}
	
	/**
	 * 引擎消息接收机制 The app receives message of engine here.
	 */
	private static class CldEngineMsgListener implements ICldEngineMsgListener {

		// 1025: 模拟位置更新; 1026: 模拟线路显示
		@Override
		public boolean isNeedHandle(int msgId) {
			return 1026 == msgId || 1025 == msgId;
		}

		@Override
		public void onMessageReceive(int msgId, int arg1, int arg2) {
			switch (msgId) {
			case 1025:
				// cldEmu is set before this listener is created in getInstance, so it exists when
				// messages arrive.
				EmuListener emuListener = cldEmu.getEmuListener();
				if (emuListener != null) {
					emuListener.onUpdate();
				}
				break;
			default:
				break;
			}
		}
	}

}
