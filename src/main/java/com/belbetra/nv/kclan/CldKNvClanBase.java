/*
 * Holds the shared state for the online traffic service as an eagerly created singleton. It
 * reports a fixed icon count, whether updates may run (after engine init) and whether they follow
 * a planned route. It also builds a readable description of a reported traffic event.
 */
package com.belbetra.nv.kclan;

import android.text.TextUtils;

import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.route.CldRoute;

/**
 * 交通在线服务的公共状态：更新模式、事件图标数目、上报事件描述
 */
public class CldKNvClanBase {

	/** 地图上显示的事件图标数目（设置给引擎时转为byte） */
	private static final int TMC_ICON_NUMS = 30;

	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static CldKNvClanBase mInstance = new CldKNvClanBase();

	public static CldKNvClanBase getInstance() {
		return mInstance;
	}

	private CldKNvClanBase() {
	}

	public int getTMCIconNums() {
		return TMC_ICON_NUMS;
	}

	/**
	 * 是否可以更新在线数据：引擎初始化完成后才更新
	 */
	public boolean isKClanUpdateMode() {
		return CldEngine.getInstance().isCoreInitOK();
	}

	/**
	 * 有规划路线时按路线更新，否则按地图视野更新
	 */
	public boolean isKClanRouteUpdateMode() {
		return CldRoute.isPlannedRoute();
	}

	/**
	 * 上报事件的描述：道路、起止位置（mode 1 时带道路名）和事件原因
	 */
	public String getRcDescByEvent(CldEventInfo ev, int mode) {
		CldEventDesc desc = ev.eventDesc;
		String reason;
		switch (ev.Reason) {
		case 8:
			reason = "道路封闭";
			break;
		case 2:
			reason = "拥堵";
			break;
		default:
			reason = desc.EventDesc;
			break;
		}
		StringBuilder sb = new StringBuilder();
		if (mode == 1 && !TextUtils.isEmpty(desc.RoadDesc)) {
			sb.append(desc.RoadDesc);
		}
		if (!TextUtils.isEmpty(desc.StartDesc)) {
			sb.append(desc.StartDesc);
		}
		if (!TextUtils.isEmpty(desc.EndDesc)) {
			sb.append("至").append(desc.EndDesc);
		}
		if (sb.length() > 0 && !TextUtils.isEmpty(reason)) {
			sb.append("，");
		}
		// A null reason, possible from EventDesc, adds nothing rather than "null".
		sb.append(reason != null ? reason : "");
		return sb.toString();
	}
}
