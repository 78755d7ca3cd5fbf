// Stand-in for the maker's network-state library: answers from Android's ConnectivityManager,
// WifiManager and BluetoothAdapter.
package com.belbetra.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态
 */
public class CldPhoneNet {

	/** getNetworkType values. */
	public static final int NET_NONE = 0, NET_WIFI = 1, NET_MOBILE = 2, NET_OTHER = 3;

	private static Context ctx;

	public static void init(Context context) {
		ctx = context;
	}

	private static NetworkInfo active() {
		if (ctx == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetConnected() {
		NetworkInfo ni = active();
		return ni != null && ni.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo ni = active();
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** NET_NONE, NET_WIFI, NET_MOBILE or NET_OTHER for the active connection. */
	public static int getNetworkType() {
		NetworkInfo ni = active();
		if (ni == null || !ni.isConnected()) {
			return NET_NONE;
		}
		if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return NET_WIFI;
		}
		return ni.getType() == ConnectivityManager.TYPE_MOBILE ? NET_MOBILE : NET_OTHER;
	}

	/** The HTTP proxy as "host:port", or "" when none is set. */
	public static String getProxy() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.length() == 0) {
			return "";
		}
		String port = System.getProperty("http.proxyPort");
		return port == null ? host : host + ":" + port;
	}

	/** The Wi-Fi MAC address, or "" when it cannot be read. */
	public static String getMacAddress() {
		try {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The Bluetooth address, or "" when there is no adapter or no permission. */
	public static String getBluetoothAddress() {
		try {
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			String addr = ba == null ? null : ba.getAddress();
			return addr == null ? "" : addr;
		} catch (RuntimeException e) {
			return "";
		}
	}
}
