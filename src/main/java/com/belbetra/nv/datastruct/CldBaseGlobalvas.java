/*
 * Holds a process-wide singleton that reads the map window rectangle and screen centre from the
 * engine map view. It also creates and frees a voice player on demand and computes an image scale
 * from screen density. The view-based getters need CldNvBaseEnv.init to have created the engine
 * environment.
 */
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

	private HWMediaPlayer mediaPlayer;

	/**
	 * Creates the instance lazily. It is synchronized, so concurrent first calls still get a
	 * single instance.
	 */
	public static synchronized CldBaseGlobalvas getInstance() {
		if (instance == null) {
			instance = new CldBaseGlobalvas();
		}
		return instance;
	}

	/**
	 * 地图窗口区域（含边界）：引擎地图视图的客户区，初始化时设为整屏
	 */
	public HPDefine.HPLRect getScreenRect() {
		return CldNvBaseEnv.getHpSysEnv().getMapView().getClientRect();
	}

	/**
	 * 地图在屏幕上的中心点：引擎地图视图的屏幕中心，初始化时设为整屏中心
	 */
	public HPDefine.HPPoint getMapScreenCenter() {
		return CldNvBaseEnv.getHpSysEnv().getMapView().getMapScreenCenter();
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
	 * 释放播放器
	 */
	public synchronized void destroy() {
		if (mediaPlayer != null) {
			// The field is cleared after release, so the next getMediaPlayer builds a fresh
			// player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private static DisplayMetrics getDisplayMetrics() {
		Context ctx = CldNvBaseEnv.getAppContext();
		return ctx == null ? null : ctx.getResources().getDisplayMetrics();
	}
}
