package com.belbetra.nv.map;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;

/**
 * 地图绘制回调：引擎重绘时通知应用绘制沿路扎针、摄像头、安全提示
 */
public interface IMapUpdateListener {

	/** 沿路扎针（途经点、目的地） */
	boolean onDrawAlongRoutePinEx(Object pinInfo, Object pinDetail, HPDefine.HPPoint pt, short hVsn);

	/** 摄像头 */
	boolean onDrawCamera(HPCommonAPI.HPCamera camera, HPDefine.HPPoint pt, HPDefine.HPPoint pt3D, byte isCustom,
			byte isPlaying, short hVsn);

	/** 安全提示 */
	boolean onDrawSafety(HPCommonAPI.HPSafety safety, HPDefine.HPPoint pt, byte isPlaying, short hVsn);
}
