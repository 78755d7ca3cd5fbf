package com.belbetra.nv.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belbetra.nv.env.CldNvBaseEnv;

/**
 * The device's last position fix, read from Android's LocationManager (GPS first, then the
 * network provider).
 */
public class CldLocator {

	public static class GPSInfo {
		/** Speed in km/h. */
		public double dSpeed;
	}

	/**
	 * Returns null when there is no context, no permission or no fix yet.
	 */
	public static GPSInfo getGpsInfo() {
		Context ctx = CldNvBaseEnv.getAppContext();
		if (ctx == null) {
			return null;
		}
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		Location loc = null;
		try {
			if (lm != null) {
				loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (loc == null) {
					loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		if (loc == null) {
			return null;
		}
		GPSInfo info = new GPSInfo();
		info.dSpeed = loc.getSpeed() * 3.6;
		return info;
	}
}
