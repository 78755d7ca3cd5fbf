/*
 * Callback contract for guidance events: start and cancel, guidance and HUD updates, arrival or
 * nearing, yaw replanning outcomes, and over-speed with its limit.
 */
package com.belbetra.nv.guide;

import com.belbetra.nv.datastruct.HudGuideInfo;

import hmi.packages.HPGuidanceAPI;

public interface ICldGuideObserver {
	
	void onArriveDest(Object o);
	
	void onArriveDestNear();

	void onStart();
	
	void onHudUpdate(HudGuideInfo hudGuideInfo);
	
	void onGuideUpdate(HPGuidanceAPI.HPGDInfo hpgdInfo);

	void onCancle();

	void onArrivePass(Object o);

	void onYaWingPlanStart();

	void onYaWingPlanFail(int ruleId);

	void onYaWingPlanSuccess();

	void onOverSpeed(int limitedSpeed);
}
