/*
 * Manages navigation voice and speed-warning settings. Most setters update a static field and
 * persist it with CldSetting, and voice-related ones also push into the guidance engine: they read
 * its HPGDVoiceSettings, change one field and write it back. setNaviVoicePlayMod applies a preset
 * that rewrites many voice flags at once, so in initParams the camera and TMC choices applied
 * after it take precedence. The isPlayTmc cache is updated by both its own setter and the preset,
 * and mute forces the play-voice flag off.
 */
package com.belbetra.nv.setting;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPGuidanceAPI;

/***
 * 导航配置
 * 
 */
public class CldNvSetting {

	/**
	 * 语音导航类型
	 * 
	 */
	public class NAVI_VOICE_PLAY_MODE {
		/** 简洁模式 */
		public static final int Mod_concise = 0;
		/** 安全模式 */
		public static final int Mod_safety = 1;
	}

	/**
	 * 导航 日夜间模式
	 * 
	 */
	public class NAVI_DAY_NIGHT_MODE {
		/** 自动 */
		public static final int mod_auto = 0;
		/** 夜间 */
		public static final int mod_night = 1;
		/** 日间 */
		public static final int mod_day = 2;
	}
	/** 语音播报 */
	private static boolean isPlayVoice = true;
	/** 支持在线导航 */
	private static boolean isSupportOnlineJv = true;
	/** 高速限速 */
	private static int highWayLimitSpeed = 120;
	/** 快速路限速 */
	private static int fastLimitSpeed = 90;
	/** 普通路限速 */
	private static int normalLimitSpeed = 60;
	/** 昼夜夜定义 */
	private static int naviDayNightMode = NAVI_DAY_NIGHT_MODE.mod_day;
	/** 超速报警 */
	private static boolean isPlayOverSpeed = true;
	/** 语音播报是否静音 */
	private static boolean isMute = false;
	/** 导航语音类型 */
	private static int naviVoicePlayMod = NAVI_VOICE_PLAY_MODE.Mod_safety;
	/** 路况播报开关 */
	private static boolean isPlayTmc;

	/**
	 * Returns the cached flag, which the voice-mode preset also updates; unlike the camera getter,
	 * it does not query the engine.
	 */
	public static boolean isTmcVoiceSwitch() {
		return isPlayTmc;
	}

	public static void setTmcVoiceSwitch(boolean tmcVoiceSwitch) {
		isPlayTmc=tmcVoiceSwitch;
		HPGuidanceAPI hpgdApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		HPGuidanceAPI.HPGDVoiceSettings voiceSet = new HPGuidanceAPI.HPGDVoiceSettings();
		// Reading the engine's voice settings first keeps every other voice flag unchanged when
		// only TMC is replaced.
		hpgdApi.getVoiceSettings(voiceSet);
		voiceSet.setTmc(tmcVoiceSwitch);
		hpgdApi.setVoiceSettings(voiceSet);
		CldSetting.put("CldNvSetting_isTmcVoiceSwitch", tmcVoiceSwitch);
	}
	/**
	 * 电子眼播报
	 */
	public static boolean isCameraVoiceSwitch() {
		// Reads the camera flag live from the guidance engine, so it reflects the latest preset as
		// well as setCameraVoiceSwitch.
		HPGuidanceAPI hpgdApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		HPGuidanceAPI.HPGDVoiceSettings voiceSet = new HPGuidanceAPI.HPGDVoiceSettings();
		hpgdApi.getVoiceSettings(voiceSet);
		return voiceSet.isCamera();
	}

	public static void setCameraVoiceSwitch(boolean cameraVoiceSwitch) {
		HPGuidanceAPI hpgdApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		HPGuidanceAPI.HPGDVoiceSettings voiceSet = new HPGuidanceAPI.HPGDVoiceSettings();
		hpgdApi.getVoiceSettings(voiceSet);
		voiceSet.setCamera(cameraVoiceSwitch);
		hpgdApi.setVoiceSettings(voiceSet);
		CldSetting.put("cldmapsetting_isCameraVoiceSwitch", cameraVoiceSwitch);
	}
	
	/**
	 * 初始化参数
	 */
	public static void initParams() {
		setHighWayLimitSpeed(CldSetting.getInt("CldNvSetting_highWayLimitSpeed", 120));//高速路限速
		setFastLimitSpeed(CldSetting.getInt("CldNvSetting_fastLimitSpeed", 90));//快速路限速
		setNormalLimitSpeed(CldSetting.getInt("CldNvSetting_normalLimitSpeed", 60));//普通路限速
		
		// The fallback here is auto, while the field starts as day, so the field's initial value
		// holds only until initParams runs.
		setNaviDayNightMode(CldSetting.getInt("CldNvSetting_naviDayNightMode", NAVI_DAY_NIGHT_MODE.mod_auto));//昼夜间模式
		setPlayOverSpeed(CldSetting.getBoolean("CldNvSetting_isPlayOverSpeed", true));//超速报警开关
		setNaviVoicePlayMod(CldSetting.getInt("CldNvSetting_naviVoicePlayMod", NAVI_VOICE_PLAY_MODE.Mod_safety));//语音播报模式
		// The user's camera and TMC voice choices are applied over the voice mode's preset.
		setCameraVoiceSwitch(CldSetting.getBoolean("cldmapsetting_isCameraVoiceSwitch", true));
		// The stored value defaults to the current cache, so a missing key changes nothing, and
		// the setter runs only when the stored choice differs from what the preset just set. For
		// example, if the preset leaves isPlayTmc true and storage holds false,
		// setTmcVoiceSwitch(false) is called.
		if (CldSetting.getBoolean("CldNvSetting_isTmcVoiceSwitch", isPlayTmc) != isPlayTmc) {
			setTmcVoiceSwitch(!isPlayTmc);
		}
		setMute(CldSetting.getBoolean("CldNvSetting_isMute", false));//语音播报开关
	}

	/**
	 * 重置参数
	 */
	public static void resetParams() {
		// The voice mode preset applied afterwards overrides this camera flag.
		setCameraVoiceSwitch(true);//电子眼播报
		setHighWayLimitSpeed(120);//高速路限速
		setFastLimitSpeed(90);//快速路限速
		setNormalLimitSpeed(60);//普通路限速
		
		setNaviDayNightMode(NAVI_DAY_NIGHT_MODE.mod_auto);//昼夜间模式
		// The preset also resets TMC voice in the engine and the cache, but the stored TMC switch
		// is not rewritten, so the next initParams applies that stored choice over the preset.
		setNaviVoicePlayMod(NAVI_VOICE_PLAY_MODE.Mod_safety);//语音播报模式
		setPlayOverSpeed(true);//超速报警开关
		// setMute(false) also turns the play-voice flag back on.
		setMute(false);//语音播报开关
	}

	/**
	 * 保存参数
	 */
	public static void saveParams() {

	}
	/**
	 * 获取高速公路限速
	 * @return
	 */
	public static int getHighWayLimitSpeed() {
		return highWayLimitSpeed;
	}
	/**
	 * 设置高速公路限速
	 * @param highWayLimitSpeed 
	 */
	public static void setHighWayLimitSpeed(int highWayLimitSpeed) {
		// Each limit setter rereads the engine's voice settings and replaces only its own limit,
		// so the limits can be set in any order without undoing one another.
		CldNvSetting.highWayLimitSpeed = highWayLimitSpeed;
		HPGuidanceAPI.HPGDVoiceSettings voiceSettings = new HPGuidanceAPI.HPGDVoiceSettings();
		HPGuidanceAPI gdApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		gdApi.getVoiceSettings(voiceSettings);
		voiceSettings.setHighWay(highWayLimitSpeed);
		gdApi.setVoiceSettings(voiceSettings);
		CldSetting.put("CldNvSetting_highWayLimitSpeed", highWayLimitSpeed);
	
	}

	public static int getFastLimitSpeed() {
		return fastLimitSpeed;
	}

	public static void setFastLimitSpeed(int fastLimitSpeed) {
		CldSetting.put("CldNvSetting_fastLimitSpeed", fastLimitSpeed);
		CldNvSetting.fastLimitSpeed = fastLimitSpeed;
		HPGuidanceAPI.HPGDVoiceSettings voiceSettings = new HPGuidanceAPI.HPGDVoiceSettings();
		HPGuidanceAPI gdApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		gdApi.getVoiceSettings(voiceSettings);
		voiceSettings.setExpressWay(fastLimitSpeed);
		gdApi.setVoiceSettings(voiceSettings);
	}
	/**
	 * 获取普通路限速
	 * 
	 * @return
	 */
	public static int getNormalLimitSpeed() {
		return normalLimitSpeed;
	}
	/**
	 * 设置普通路限速
	 * 
	 * @param normalLimitSpeed
	 */
	public static void setNormalLimitSpeed(int normalLimitSpeed) {
		CldSetting.put("CldNvSetting_normalLimitSpeed", normalLimitSpeed);
		CldNvSetting.normalLimitSpeed = normalLimitSpeed;
		HPGuidanceAPI.HPGDVoiceSettings voiceSettings = new HPGuidanceAPI.HPGDVoiceSettings();
		HPGuidanceAPI gdApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		gdApi.getVoiceSettings(voiceSettings);
		voiceSettings.setNormalWay(normalLimitSpeed);
		gdApi.setVoiceSettings(voiceSettings);
	}
	public static boolean isPlayVoice() {
		return isPlayVoice;
	}
	
	/***
	 * 设置语音播报，静音时始终关闭
	 */
	public static void setPlayVoice(boolean isPlayVoice) {
		// When not muted, the argument is kept as given; setMute calls this after updating isMute,
		// so the check sees the new mute state.
		CldNvSetting.isPlayVoice = isMute ? false : isPlayVoice;
	}

	private static void setPlayVoiceInner(boolean isPlayVoice) {
		// Writes the flag without the mute check that setPlayVoice applies.
		CldNvSetting.isPlayVoice = isPlayVoice;
	}

	public static boolean isSupportOnline() {
		return isSupportOnlineJv;
	}

	public static void setSupportOnline(boolean isSupportOnlineJv) {
		// Held in memory only; it is neither persisted nor passed to the engine.
		CldNvSetting.isSupportOnlineJv = isSupportOnlineJv;
	}

	/**
	 * 是否超速报警
	 * 
	 * @return
	 */
	public static boolean isPlayOverSpeed() {
		return isPlayOverSpeed;
	}

	/**
	 * 设置是否超速报警
	 */
	public static void setPlayOverSpeed(boolean isPlayOverSpeed) {
		// Only stored; nothing here pushes over-speed alerts to the guidance engine.
		CldNvSetting.isPlayOverSpeed = isPlayOverSpeed;
		CldSetting.put("CldNvSetting_isPlayOverSpeed", isPlayOverSpeed);
	}

	/**
	 * 汽车地图日夜间模式
	 * 
	 * @return
	 */
	public static int getNaviDayNightMode() {
		return naviDayNightMode;
	}

	/**
	 * 汽车地图日夜间模式
	 * 
	 * @param naviDayNightMode
	 */
	public static void setNaviDayNightMode(int naviDayNightMode) {
		// No range check is made, so any int is stored as given.
		CldNvSetting.naviDayNightMode = naviDayNightMode;
		CldSetting.put("CldNvSetting_naviDayNightMode", naviDayNightMode);

	}

	/**
	 * 是否静音
	 * 
	 * @return
	 */
	public static boolean isMute() {
		return isMute;
	}

	/**
	 * 设置播报开关
	 */
	public static void setMute(boolean isMute) {
		// Mute is saved before setPlayVoice runs, so the play-voice flag always ends as the
		// inverse of the mute flag: muting gives false and unmuting gives true.
		CldNvSetting.isMute = isMute;
		CldSetting.put("CldNvSetting_isMute", isMute);
		setPlayVoice(!isMute);
	}

	/**
	 * 导航语音播放模式
	 * 
	 * @return
	 */
	public static int getNaviVoicePlayMod() {
		return naviVoicePlayMod;
	}

	/**
	 * 按语音模式设置播报内容
	 * 
	 * @param mode
	 */
	private static void setVoiceHintBySceneMode(int mode) {

		// Starting from the engine's current voice settings keeps any field the flag string does
		// not cover as it was.
		HPGuidanceAPI hpgdApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		HPGuidanceAPI.HPGDVoiceSettings voiceSettings = new HPGuidanceAPI.HPGDVoiceSettings();
		hpgdApi.getVoiceSettings(voiceSettings);
		// Each character of the 26-character string drives one voice setter in order, with '1'
		// meaning on. Safety sets every flag on, and any unknown mode falls back to that same
		// all-on string.
		String sVoiceFlag = "";
		if (mode == NAVI_VOICE_PLAY_MODE.Mod_safety) { // 安全
			sVoiceFlag = "11111111111111111111111111";
		} else if (mode == NAVI_VOICE_PLAY_MODE.Mod_concise) { // 简洁
			sVoiceFlag = "00110001100000000001100100";
		} else { // 安全
			sVoiceFlag = "11111111111111111111111111";
		}

		// Position 22 becomes an address-book count of 100 or 0, and position 23 a long-distance
		// hint of 2 or 0; every other position becomes a boolean.
		voiceSettings.setFar1(sVoiceFlag.charAt(0) == '1');
		// 设置远距离语音
		voiceSettings.setFar2(sVoiceFlag.charAt(1) == '1');
		// 设置中距离语音
		voiceSettings.setMiddle(sVoiceFlag.charAt(2) == '1');
		// 设置近距离语音
		voiceSettings.setNear(sVoiceFlag.charAt(3) == '1');
		// 设置播报老道路名
		voiceSettings.setOldRoadName(sVoiceFlag.charAt(4) == '1');
		// 设置播报安全行车提示语音
		voiceSettings.setSafety(sVoiceFlag.charAt(5) == '1');
		// 设置红绿灯摄像头语音
		voiceSettings.setRedLightCamera(sVoiceFlag.charAt(6) == '1');
		// 设置调速电子眼语音
		voiceSettings.setCamera(sVoiceFlag.charAt(7) == '1');
		// 设置变道提示
		voiceSettings.setChangeRoad(sVoiceFlag.charAt(8) == '1');
		// 设置地区播报
		voiceSettings.setDistrictTips(sVoiceFlag.charAt(9) == '1');
		/** 设置高速限速 */
		voiceSettings.setHighWay(sVoiceFlag.charAt(10) == '1');
		// 设置快速路限速
		voiceSettings.setExpressWay(sVoiceFlag.charAt(11) == '1');
		/** 设置普通路限速 */
		voiceSettings.setNormalWay(sVoiceFlag.charAt(12) == '1');
		/** 设置GPS状态提示语音 */
		voiceSettings.setGpsStatus(sVoiceFlag.charAt(13) == '1');
		/** Jv demo语音 */
		voiceSettings.setJVDemoVoice(sVoiceFlag.charAt(14) == '1');
		/** 进入退出TG语音播报开关 */
		voiceSettings.setTG(sVoiceFlag.charAt(15) == '1');
		/** 设置SA语音播报开关 */
		voiceSettings.setSA(sVoiceFlag.charAt(16) == '1');
		/** 隧道播报 */
		voiceSettings.setTunnel(sVoiceFlag.charAt(17) == '1');
		/** 桥 */
		voiceSettings.setBridge(sVoiceFlag.charAt(18) == '1');

		/** 设置转向播报开关 */
		voiceSettings.setTurn(sVoiceFlag.charAt(19) == '1');
		/** 通行播报开关 */
		voiceSettings.setStraight(sVoiceFlag.charAt(20) == '1');
		/** 自定义电子眼语音 */
		voiceSettings.setCustomCamera(sVoiceFlag.charAt(21) == '1');
		/** 设置提示范围块数，地址簿 */
		voiceSettings.setAddressBook(sVoiceFlag.charAt(22) == '1' ? 100 : 0);
		/** 长距离提示 */
		voiceSettings.setLongDistHint(sVoiceFlag.charAt(23) == '1' ? 2 : 0);
		/** 渡轮 */
		voiceSettings.setFerry(sVoiceFlag.charAt(24) == '1');
		/** 路况播报 */
		voiceSettings.setTmc(sVoiceFlag.charAt(25) == '1');
		hpgdApi.setVoiceSettings(voiceSettings);
		// Refreshes the TMC cache from what was written, which keeps isTmcVoiceSwitch and the
		// comparison in initParams in step with the preset.
		isPlayTmc=voiceSettings.isTmc();
	}

	/**
	 * 导航语音播放模式
	 * 
	 * @param naviVoiceMod
	 */
	public static void setNaviVoicePlayMod(int naviVoiceMod) {
		// The mode is stored and logged for any value, but only the two known modes reach the
		// engine; any other value leaves the voice settings unchanged.
		CldNvSetting.naviVoicePlayMod = naviVoiceMod;
		CldSetting.put("CldNvSetting_naviVoicePlayMod", naviVoiceMod);
		// 设置播完播报内容
		CldLog.i("NV_SET", "setNaviVoicePlayMod:" + naviVoiceMod);
		switch (naviVoiceMod) {
		case NAVI_VOICE_PLAY_MODE.Mod_concise:
			setVoiceHintBySceneMode(NAVI_VOICE_PLAY_MODE.Mod_concise);
			break;
		case NAVI_VOICE_PLAY_MODE.Mod_safety:
			setVoiceHintBySceneMode(NAVI_VOICE_PLAY_MODE.Mod_safety);
			break;

		default:
			break;
		}
	}

}
