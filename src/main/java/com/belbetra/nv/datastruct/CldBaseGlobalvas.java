package com.belbetra.nv.datastruct;

import android.content.Context;
import android.util.DisplayMetrics;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.facades.HWMediaPlayer;
import hmi.packages.HPDefine;

/**
 * SDK全局变量：屏幕区域、地图屏幕中心、播放器、图片缩放
 */
public class CldBaseGlobalvas {

	/** 初始化步骤是否写入文件（日志打开时） */
	public static boolean locEnginInit2File = false;
	/** 初始化步骤日志文件 */
	public static String locEnginInit2FilePath = null;

	private static CldBaseGlobalvas instance;

	private HPDefine.HPLRect screenRect = new HPDefine.HPLRect();
	private HPDefine.HPPoint mapScreenCenter;
	private HWMediaPlayer mediaPlayer;

	public static synchronized CldBaseGlobalvas getInstance() {
		if (instance == null) {
			instance = new CldBaseGlobalvas();
		}
		return instance;
	}

	/**
	 * 地图窗口区域（含边界），初始化时设为整屏
	 */
	public HPDefine.HPLRect getScreenRect() {
		return screenRect;
	}

	/**
	 * 地图在屏幕上的中心点，默认屏幕中心
	 */
	public synchronized HPDefine.HPPoint getMapScreenCenter() {
		if (mapScreenCenter == null) {
			mapScreenCenter = new HPDefine.HPPoint();
			DisplayMetrics dm = getDisplayMetrics();
			if (dm != null) {
				mapScreenCenter.setX((short) ((dm.widthPixels - 1) / 2));
				mapScreenCenter.setY((short) ((dm.heightPixels - 1) / 2));
			}
		}
		return mapScreenCenter;
	}

	/**
	 * 语音播放器，按需创建
	 */
	public synchronized HWMediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new HWMediaPlayer();
		}
		return mediaPlayer;
	}

	/**
	 * 图片绘制缩放：超过320dpi的部分
	 */
	public float getBaseScal() {
		DisplayMetrics dm = getDisplayMetrics();
		if (dm == null || dm.densityDpi <= 320) {
			return 1.0f;
		}
		return dm.densityDpi / 320f;
	}

	/**
	 * 释放播放器，复位状态
	 */
	public synchronized void destroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		screenRect = new HPDefine.HPLRect();
		mapScreenCenter = null;
	}

	private static DisplayMetrics getDisplayMetrics() {
		Context ctx = CldNvBaseEnv.getAppContext();
		return ctx == null ? null : ctx.getResources().getDisplayMetrics();
	}
}
