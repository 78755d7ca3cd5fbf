// Stand-in for the kclan library's protocol config: app type, version type, external version, business id.
package com.belbetra.kclan.env;

public class CldProtocolCfg {
	public int AppType;
	public int VersionType;
	public String ExternalVer;
	public int BussinessID;

	public CldProtocolCfg(int appType, int verType, String extVer) {
		AppType = appType;
		VersionType = verType;
		ExternalVer = extVer;
	}
}
