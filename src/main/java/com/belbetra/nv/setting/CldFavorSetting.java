/*
 * Static accessors for three favourite settings stored in CldSetting, each with a default used
 * until a value is saved. The Wi-Fi-only flag is read separately from the auto-sync flag; nothing
 * here combines them.
 */
package com.belbetra.nv.setting;

import com.belbetra.setting.CldSetting;

/**
 * 收藏与云同步设置
 */
public class CldFavorSetting {

	private static final String KEY_AUTO_SYNC = "cld_favor_isAutoSyncKCloud";
	private static final String KEY_AUTO_SYNC_WIFI = "cld_favor_isAutoSyncForWifi";
	private static final String KEY_CLOUD_DEST_DURATION = "cld_favor_cloudDestDuration";

	/** 云目的地提示的默认有效时长（秒） */
	public static final long DEFAULT_CLOUD_DEST_DURATION = 24 * 60 * 60;

	/** 是否自动同步（默认开） */
	public static boolean isAutoSyncKCloud() {
		return CldSetting.getBoolean(KEY_AUTO_SYNC, true);
	}

	public static void setAutoSyncKCloud(boolean isAuto) {
		CldSetting.put(KEY_AUTO_SYNC, isAuto);
	}

	/** 是否仅在wifi下自动同步（默认关） */
	public static boolean isAutoSyncForWifi() {
		return CldSetting.getBoolean(KEY_AUTO_SYNC_WIFI, false);
	}

	public static void setAutoSyncForWifi(boolean isWifiOnly) {
		CldSetting.put(KEY_AUTO_SYNC_WIFI, isWifiOnly);
	}

	/** 云目的地多久以内算新的（秒） */
	public static long getCloudDestDuration() {
		return CldSetting.getLong(KEY_CLOUD_DEST_DURATION, DEFAULT_CLOUD_DEST_DURATION);
	}

	public static void setCloudDestDuration(long seconds) {
		// Zero or negative values are ignored, so the stored duration stays as it was.
		if (seconds > 0) {
			CldSetting.put(KEY_CLOUD_DEST_DURATION, seconds);
		}
	}
}
