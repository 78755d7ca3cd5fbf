// Stand-in for the navigation engine's (hmi native library) online interface (kintr): identity, domains, network state and flow statistics.
package hmi.packages;

public class HPKintrAPI {

	/** Receives the flow of each online request: type, bytes, milliseconds. */
	public interface HPKintrStatistListener {
		void onStatistRecall(int eType, int ulDownloadSize, int ulElapsedTime);
	}

	private static volatile boolean inited;
	private static volatile long kuid;
	private static volatile long duid;
	private static volatile int invalidNetWork;
	private static volatile String naviDomain;
	private static volatile String tmcDomain;
	private static volatile int tmcTimeOut;
	private static volatile HPKintrStatistListener statistListener;

	/** kuid and duid may still be 0 here; setUserInfo gives them later. */
	public static int init(long kuid, long duid) {
		HPKintrAPI.kuid = kuid;
		HPKintrAPI.duid = duid;
		inited = true;
		return 0;
	}

	public static void uninit() {
		inited = false;
		statistListener = null;
	}

	public static int setUserInfo(long kuid, long duid) {
		HPKintrAPI.kuid = kuid;
		HPKintrAPI.duid = duid;
		return 0;
	}

	/** 1 when the network is not usable, 0 otherwise. */
	public static void setInvalidNetWork(int invalid) {
		invalidNetWork = invalid;
	}

	public static void setDomain(String navi, String tmc) {
		naviDomain = navi;
		tmcDomain = tmc;
	}

	public static void setTMCTimeOut(int timeOut) {
		tmcTimeOut = timeOut;
	}

	public static void setStatistListener(HPKintrStatistListener listener) {
		statistListener = listener;
	}

	/**
	 * Called by the online stand-ins after each request they serve: hands the flow on to the
	 * statistics listener, while the interface is initialised.
	 */
	public static void reportFlow(int type, int bytes, int elapsedMs) {
		HPKintrStatistListener l = statistListener;
		if (inited && l != null) {
			l.onStatistRecall(type, bytes, elapsedMs);
		}
	}
}
