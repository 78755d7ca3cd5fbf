// Stand-in for the kclan user centre: keeps the session the app hands it.
package com.belbetra.kclan.uc;

public class CldUserCenter {

	private static CldUserCenter mInstance = new CldUserCenter();

	private CldSession mSession = new CldSession();

	public static CldUserCenter getInstance() {
		return mInstance;
	}

	/** Copies the session. */
	public synchronized void setSession(CldSession session) {
		CldSession s = new CldSession();
		if (session != null) {
			s.UserID = session.UserID;
			s.DeviceID = session.DeviceID;
		}
		mSession = s;
	}

	public synchronized CldSession getSession() {
		return mSession;
	}
}
