// Stand-in for the kclan library's device info record.
package com.belbetra.kclan.env;

public class CldDeviceInfo {
	public int ScreenWidth;
	public int ScreenHeight;
	public int UIMType;
	public String strIMEI;
	public String strWifiMac;
	public String strBlueToothAddr;
	public String strModel;
	public String strOSVer;
	public String strOSRelease;
	public String strUIMCode;
	public String strPhoneNumber;

	@Override
	public String toString() {
		return "CldDeviceInfo[" + ScreenWidth + "x" + ScreenHeight + ", model=" + strModel + ", os="
				+ strOSVer + ", uim=" + UIMType + "]";
	}
}
