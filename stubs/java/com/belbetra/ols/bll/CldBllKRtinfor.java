// Stand-in for the online real-time traffic info logic: checks the traffic data version.
package com.belbetra.ols.bll;

import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.ols.api.CldKRtinforAPI;

/** checkKrtiVersion reads, synchronously, the version line of the traffic service's file. */
public class CldBllKRtinfor {

	private static CldBllKRtinfor mInstance = new CldBllKRtinfor();

	public static CldBllKRtinfor getInstance() {
		return mInstance;
	}

	public int checkKrtiVersion() {
		String ver = CldKtmc.readVersion();
		CldKRtinforAPI.getInstance().setKrtiVersion(ver);
		return ver.length() > 0 ? 0 : -1;
	}
}
