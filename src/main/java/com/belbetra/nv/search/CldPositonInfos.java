/*
 * Looks up the district and nearest POI for one world point and reports once through the listener,
 * on the calling thread or queued with CldTask. The district name can carry its two parent levels
 * in front. Success means a district ID above 0 was found, so a POI-only result still reports
 * false.
 */
package com.belbetra.nv.search;

import com.belbetra.nv.api.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

/**
 * 离线获取一个位置点的行政区和附近POI，结果通过监听返回一次
 */
public class CldPositonInfos {

	/** 附近POI的查找范围（米） */
	private static final int POI_RANGE = 500;

	public enum PositionType {
		/** 行政区与附近POI */
		POSITION_ALL
	}

	public interface PisitionListener {
		void onPisitionCallBack(PositionInfor info, boolean isSuccessGet);
	}

	private final PositionType type;
	private final HPDefine.HPWPoint point;
	private final boolean isFullDistrictName;
	private final PisitionListener listener;

	/**
	 * @param type
	 *            获取内容
	 * @param point
	 *            位置点（世界坐标）
	 * @param isFullDistrictName
	 *            行政区名称是否带上级（省市区）
	 * @param listener
	 *            结果监听
	 */
	public CldPositonInfos(PositionType type, HPDefine.HPWPoint point, boolean isFullDistrictName,
			PisitionListener listener) {
		this.type = type;
		this.point = point;
		this.isFullDistrictName = isFullDistrictName;
		this.listener = listener;
	}

	/**
	 * 获取位置信息
	 * 
	 * @param isGetDistrict
	 *            是否获取行政区
	 * @param isAsync
	 *            true时在后台线程获取并回调，否则在调用线程
	 */
	public void getPositionInfos(final boolean isGetDistrict, boolean isAsync) {
		// isGetDistrict is captured here, so an async lookup uses the value passed at call time.
		Runnable r = new Runnable() {
			public void run() {
				lookUp(isGetDistrict);
			}
		};
		if (isAsync) {
			CldTask.add(r);
		} else {
			r.run();
		}
	}

	private void lookUp(boolean isGetDistrict) {
		final PositionInfor info = new PositionInfor();
		HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
		// Without an environment or a point, the listener gets an empty result and false.
		if (env == null || point == null) {
			listener.onPisitionCallBack(info, false);
			return;
		}
		HPPOISearchAPI api = env.getPOISearchAPI();
		if (isGetDistrict) {
			HPDefine.HPLongResult id = new HPDefine.HPLongResult();
			api.getDistrictIDByCoord(point, 20, id);
			// An error code or an ID of 0 or less leaves districtId at 0 and the name empty.
			if (id.getErrorCode() == 0 && id.getData() > 0) {
				int districtId = id.getData();
				String name = CldSearchUtils.getDistrictName(env, districtId);
				if (isFullDistrictName) {
					long parent = CldSearchUtils.getParentDistrictID(env, districtId);
					// For district D with parent P whose parent is G, the name becomes name(G) +
					// name(P) + name(D).
					name = CldSearchUtils.getDistrictName(env, (int) CldSearchUtils.getParentDistrictID(env, (int) parent))
							+ CldSearchUtils.getDistrictName(env, (int) parent) + name;
				}
				info.setDistrictId(districtId);
				info.setDistrictName(name);
			}
		}
		if (type == PositionType.POSITION_ALL) {
			api.getNearestInfo(point, POI_RANGE, HPPOISearchAPI.NEAREST_POI,
					new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
						public void OnGetNearestInfo(int resultCode, int resultType, String name, int lDistrictID) {
							// A failed or nameless answer leaves poiName as its empty default.
							if (resultCode == 0 && name != null) {
								info.setPoiName(name);
							}
						}
					});
		}
		listener.onPisitionCallBack(info, info.getDistrictId() > 0);
	}
}
