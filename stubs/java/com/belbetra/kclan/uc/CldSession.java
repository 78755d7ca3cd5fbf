// Stand-in for the kclan user centre's session record: user id and device id.
package com.belbetra.kclan.uc;

public class CldSession {
	public long UserID;
	public long DeviceID;
}
