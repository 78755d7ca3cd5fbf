// Stand-in for the maker's offline-map manager: keeps the current map version and the newer
// version or patch that the online check records, and builds the patch-list download URL.
package com.belbetra.mapmgr;

/**
 * 离线地图管理
 */
public class CnvMapMgr {

	/** Where map data is downloaded from (the downloader's host setting can redirect it). */
	private static final String DATA_URL = "http://download.navi-vendor.example/data/";

	private static CnvMapMgr instance;

	private String curVer = "";
	private String newVer = "";
	private int newSp;
	private int newFlags;

	public static synchronized CnvMapMgr getInstance() {
		if (instance == null) {
			instance = new CnvMapMgr();
		}
		return instance;
	}

	/** Starts over from the installed map version; no task is pending. */
	public synchronized void initMapMgr(String mapVer) {
		curVer = mapVer == null ? "" : mapVer;
		newVer = "";
		newSp = 0;
		newFlags = 0;
	}

	/**
	 * Records the online map version and sp patch; flags bit 1 = a newer map, bit 2 = an sp patch
	 * (0 = only the version is noted).
	 */
	public synchronized void setNewMapVersion(String mapVer, int sp, int flags) {
		newVer = mapVer == null ? "" : mapVer;
		newSp = sp;
		newFlags = flags;
	}

	/** URL of the sp patch list of a short (7-char, lower-case) map version. */
	public String getPatchListUrl(String shortVer, int sp) {
		return DATA_URL + shortVer + "/sp" + sp + "/patchlist.txt";
	}

	/** True when a newer map or an sp patch of a version other than the installed one waits. */
	public synchronized boolean hasNewTask() {
		return (newFlags & 3) != 0 && !newVer.equals(curVer);
	}
}
