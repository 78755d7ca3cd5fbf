// Stand-in for the kclan library's network info: status (1 connected), network type, provider, proxy.
package com.belbetra.kclan.env;

public class CldNetworkInfo {
	public int Status;
	public int NetType;
	public int Provider;
	public String Proxy = "";

	public CldNetworkInfo(int status, int netType, int provider) {
		Status = status;
		NetType = netType;
		Provider = provider;
	}

	public void setProxy(String proxy) {
		Proxy = proxy != null ? proxy : "";
	}
}
