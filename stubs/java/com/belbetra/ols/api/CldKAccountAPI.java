// Stand-in for the online account (sign-in) service client: the login state is set by a stand-in call; no password check.
package com.belbetra.ols.api;

/** The signed-in user: id (kuid), login name and state. */
public class CldKAccountAPI {

	/** Login state. */
	public enum CldLoginStatus {
		LOGIN_INIT, LOGIN_DOING, LOGIN_DONE
	}

	private static final CldKAccountAPI INSTANCE = new CldKAccountAPI();

	private volatile CldLoginStatus status = CldLoginStatus.LOGIN_INIT;
	private volatile long kuid = 0;
	private volatile long duid = 0;
	private volatile String loginName = "";

	private CldKAccountAPI() {
	}

	public static CldKAccountAPI getInstance() {
		return INSTANCE;
	}

	/** Stand-in call: the user {@code kuid} named {@code loginName} is now logged in. */
	public synchronized void login(long kuid, String loginName) {
		this.kuid = kuid;
		this.loginName = loginName == null ? "" : loginName;
		this.status = CldLoginStatus.LOGIN_DONE;
	}

	/** Logs the user out. */
	public synchronized void logout() {
		kuid = 0;
		loginName = "";
		status = CldLoginStatus.LOGIN_INIT;
	}

	/** The server ended the session ({@code errCode} 501: logged in elsewhere): the user is logged out. */
	public void sessionInvalid(int errCode, int module) {
		logout();
	}

	public boolean isLogined() {
		return status == CldLoginStatus.LOGIN_DONE;
	}

	public CldLoginStatus getLoginStatus() {
		return status;
	}

	/** User id, 0 when nobody is logged in. */
	public long getKuid() {
		return kuid;
	}

	/** Device id the online services gave this device, 0 until one is set. */
	public long getDuid() {
		return duid;
	}

	/** Stand-in call: the device id the online services gave. */
	public void setDuid(long duid) {
		this.duid = duid;
	}

	/** Login name, "" when nobody is logged in. */
	public String getLoginName() {
		return loginName;
	}
}
