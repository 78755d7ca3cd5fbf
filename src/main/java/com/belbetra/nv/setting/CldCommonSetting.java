/*
 * Singleton giving a device ID kept in CldSetting, plus a fixed license and magic code.
 */
package com.belbetra.nv.setting;

import com.belbetra.setting.CldSetting;

import java.util.UUID;

/**
 * 通用设置：设备ID、授权码、魔术码
 */
public class CldCommonSetting {
	private static final String KEY_DEVICE_ID = "CldCommonSetting_deviceID";

	private static CldCommonSetting instance;

	public static synchronized CldCommonSetting getInstatnce() {
		if (instance == null) {
			instance = new CldCommonSetting();
		}
		return instance;
	}

	/**
	 * 设备ID：首次生成后保存
	 */
	public synchronized String getDeviceID() {
		// With no saved ID a random UUID is saved, so later calls and restarts return it; the lock
		// keeps two first callers from saving different IDs.
		String id = CldSetting.getString(KEY_DEVICE_ID, "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			CldSetting.put(KEY_DEVICE_ID, id);
		}
		return id;
	}

	/**
	 * 授权码：SDK不带授权码
	 */
	public String getLicense() {
		return "";
	}

	public int getMagicCode() {
		return 0;
	}
}
