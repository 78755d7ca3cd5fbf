/*
 * Reacts to OLS base initialisation: a config update pushes three server domains from the config
 * API into the TMC client, and DUID initialisation registers the account's kuid and duid with
 * HPKintrAPI, logs the result and installs a new session carrying the duid in the user centre.
 */
package com.belbetra.nv.online;

import com.belbetra.kclan.uc.CldSession;
import com.belbetra.kclan.uc.CldUserCenter;
import com.belbetra.log.CldLog;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.ols.base.CldOlsBase;

import hmi.packages.HPKintrAPI;

public class CldOlsInitListener implements CldOlsBase.ICldOlsBaseInitListener {

	@Override
	public void onUpdateConfig() {
		updateSvrDomain();
	}
	
	private void updateSvrDomain() {
		//设置服务器地址
		CldKNvTmc.getInstance().setSvrAddr(CldKConfigAPI.getInstance().getSvrDomain(14),
				CldKConfigAPI.getInstance().getSvrDomain(10),
				CldKConfigAPI.getInstance().getSvrDomain(15));
	}

	@Override
	public void onInitDuid() {
		int result = HPKintrAPI.setUserInfo(CldKAccountAPI.getInstance().getKuid(), CldKAccountAPI.getInstance().getDuid());
		CldLog.d("HPKintrAPI.init", "result:init duid" + result+"duid:"+CldKAccountAPI.getInstance().getDuid());
		// A fresh session replaces whatever the user centre held, with only DeviceID set here.
		CldSession cSession = new CldSession();
		cSession.DeviceID = CldKAccountAPI.getInstance().getDuid();
		CldUserCenter.getInstance().setSession(cSession);
		CldLog.d("ols", "onInitDuid:"+cSession.DeviceID);
	}

}
