/*
 * Stores four on/off switches through CldSetting and pushes three of them (RC, TMC and RC event)
 * into the CldKNvTmc singleton; the KFellow switch is only stored. Each getter rereads storage and
 * refreshes its static field, and each setter writes the field, storage and any engine side, so
 * init replays stored values to the engine.
 */
package com.belbetra.nv.setting;

import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.setting.CldSetting;

public class CldKclanSetting {
	
	private static boolean isRcOpen ;
	private static boolean isTmcOpen ;
	private static boolean isRcEventOpen ;
	private static boolean isKFellowOpen ;
	/**
	 * RC is forced on whatever was stored; the other three are read from storage and written
	 * straight back so that their engine side effects run.
	 */
	public static void	init(){
		setRcOpen(true);
		setTmcOpen(isTmcOpen());
		setKFellowOpen(isKFellowOpen());
		setRcEventOpen(isRcEventOpen());
	}
	/**
	 * RC stays on, while the other three are saved as false, so the getters and the next init read
	 * them back as off.
	 */
	public static void uninit(){
		setRcOpen(true);
		setKFellowOpen(false);
		setRcEventOpen(false);
		setTmcOpen(false);
	}
	public static boolean isRcOpen() {
		isRcOpen = CldSetting.getBoolean("cld_kclan_isRcOpen", true);
		return isRcOpen;
	}

	public static void setRcOpen(boolean isRcOpen) {
		CldKclanSetting.isRcOpen = isRcOpen;
		CldSetting.put("cld_kclan_isRcOpen", isRcOpen);
		CldKNvTmc.getInstance().openOrCloseKtmcByConditions(isRcOpen);
	}
	public static boolean isTmcOpen() {
		isTmcOpen = CldSetting.getBoolean("cld_kclan_isTmcOpen", false);
		return isTmcOpen;
	}

	public static void setTmcOpen(boolean isTmcOpen) {
		CldKclanSetting.isTmcOpen = isTmcOpen;
		CldSetting.put("cld_kclan_isTmcOpen", isTmcOpen);
		CldKNvTmc.getInstance().enableTmc(isTmcOpen);
	}
	public static boolean isKFellowOpen() {
		isKFellowOpen = CldSetting.getBoolean("cld_kclan_isKFellowOpen", false);
		return isKFellowOpen;
	}

	public static void setKFellowOpen(boolean isKFellowOpen) {
		CldKclanSetting.isKFellowOpen = isKFellowOpen;
		CldSetting.put("cld_kclan_isKFellowOpen", isKFellowOpen);
	}
	public static boolean isRcEventOpen() {
		isRcEventOpen = CldSetting.getBoolean("cld_kclan_isRcEventOpen", false);
		return isRcEventOpen;
	}

	public static void setRcEventOpen(boolean isRcEventOpen) {
		CldKclanSetting.isRcEventOpen = isRcEventOpen;
		CldSetting.put("cld_kclan_isRcEventOpen", isRcEventOpen);
		// The same flag drives both the event icon display and its display location.
		CldKNvTmc.getInstance().setBlDisplayREIcon(isRcEventOpen);
		CldKNvTmc.getInstance().setEIconDisplayLocation(isRcEventOpen);
	}
}
