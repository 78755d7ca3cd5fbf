// Stand-in for the online real-time traffic info client: the traffic data version last checked.
package com.belbetra.ols.api;

/** Holds the version that CldBllKRtinfor.checkKrtiVersion found; "" before or when none. */
public class CldKRtinforAPI {

	private static CldKRtinforAPI mInstance = new CldKRtinforAPI();

	private volatile String mVersion = "";

	public static CldKRtinforAPI getInstance() {
		return mInstance;
	}

	public String getKrtiVersion() {
		return mVersion;
	}

	public void setKrtiVersion(String version) {
		mVersion = version != null ? version : "";
	}
}
