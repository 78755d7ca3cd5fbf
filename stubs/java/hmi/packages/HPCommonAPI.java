// Stand-in for the navigation engine's (hmi native library) common API: licence check, online parameters, cached versions, pack coverage, cloud sync entry.
package hmi.packages;

import com.belbetra.mapmgr.CnvPackInfo;

import java.util.HashMap;
import java.util.Map;

public class HPCommonAPI {

	/** A camera the engine asks the SDK to draw: its kind, point and speed limit (km/h, 0 none), from places.txt. */
	public static class HPCamera {
		private final int type;
		private final HPDefine.HPWPoint point;
		private final int speedLimit;

		public HPCamera(int type, HPDefine.HPWPoint point, int speedLimit) {
			this.type = type;
			this.point = point;
			this.speedLimit = speedLimit;
		}

		public int getType() {
			return type;
		}

		public HPDefine.HPWPoint getPoint() {
			return point;
		}

		public int getSpeedLimit() {
			return speedLimit;
		}
	}

	/** A safety hint the engine asks the SDK to draw: its kind and point, from places.txt. */
	public static class HPSafety {
		private final int type;
		private final HPDefine.HPWPoint point;

		public HPSafety(int type, HPDefine.HPWPoint point) {
			this.type = type;
			this.point = point;
		}

		public int getType() {
			return type;
		}

		public HPDefine.HPWPoint getPoint() {
			return point;
		}
	}

	/** A version the engine keeps for one of its caches, by key ("OLMAPVER", "TMC_DATA"). */
	public static class HPCachedVersion {
		private String key;
		private String version;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}

	/** Position upload parameters (online param 9). */
	public static class HPOnlineUppositionParams {
		private short gpsTimeIntervalS;
		private short packagePoints;

		public short getGpsTimeIntervalS() {
			return gpsTimeIntervalS;
		}

		public void setGpsTimeIntervalS(short s) {
			gpsTimeIntervalS = s;
		}

		public short getPackagePoints() {
			return packagePoints;
		}

		public void setPackagePoints(short n) {
			packagePoints = n;
		}
	}

	private final HPSysEnv env;
	private final Object lock = new Object();
	private final Map<Integer, Object> onlineParams = new HashMap<Integer, Object>();
	private final Map<String, String> cachedVersions = new HashMap<String, String>();

	public HPCommonAPI(HPSysEnv env) {
		this.env = env;
	}

	/** No licence is ever accepted by this stand-in. */
	public boolean checkLicense(String license) {
		return false;
	}

	/**
	 * Keeps an online parameter. 1 clears the online map cache and 4 the traffic cache (their
	 * cached versions go with them); 7 stores an HPCachedVersion under its key. A value box is
	 * kept by its value, since callers reuse the box.
	 */
	public int setOnlineParams(int id, Object value) {
		synchronized (lock) {
			if (id == 1) {
				cachedVersions.remove("OLMAPVER");
			} else if (id == 4) {
				cachedVersions.remove("TMC_DATA");
			} else if (id == 7) {
				HPCachedVersion v = (HPCachedVersion) value;
				if (v == null || v.getKey() == null) {
					return -1;
				}
				cachedVersions.put(v.getKey(), v.getVersion());
			}
			if (value instanceof HPDefine.HPLongResult) {
				onlineParams.put(id, Integer.valueOf(((HPDefine.HPLongResult) value).getData()));
			} else {
				onlineParams.put(id, value);
			}
		}
		return 0;
	}

	/** The value kept for an online parameter (an Integer for a value box), or null. */
	public Object getOnlineParam(int id) {
		synchronized (lock) {
			return onlineParams.get(id);
		}
	}

	/** Fills the cached version of version.getKey(); null when none is kept. */
	public int getVersion(int type, HPCachedVersion version) {
		if (version == null) {
			return -1;
		}
		synchronized (lock) {
			version.setVersion(cachedVersions.get(version.getKey()));
		}
		return 0;
	}

	/**
	 * The number of loaded packs covering the point; the district of the first goes to outDistrict.
	 * Without a point, the number of loaded packs of the district that outDistrict holds.
	 */
	public int fallinPackages(HPDefine.HPWPoint pt, HPDefine.HPLongResult outDistrict) {
		if (pt == null) {
			return outDistrict != null && outDistrict.getData() > 0
					? CnvPackInfo.ofDistrict(env.getOSEXAPI().getAddedPacks(), outDistrict.getData()) : 0;
		}
		long[] d = new long[1];
		int n = CnvPackInfo.fallin(env.getOSEXAPI().getAddedPacks(), pt.getX(), pt.getY(), d);
		if (outDistrict != null && n > 0) {
			outDistrict.setData((int) d[0]);
		}
		return n;
	}

	/** Starts a cloud sync of one kind (1, 4, 16, 32); 0 when started. */
	public int updateKCloud(int kind) {
		return HPKCloud.update(env, kind);
	}

	/** The sync state of one kind in both boxes: 0 done, 41 running. */
	public int getKCloudUpdatingStatus(int kind, HPDefine.HPLongResult download, HPDefine.HPLongResult upload) {
		int s = HPKCloud.getStatus(env, kind);
		if (download != null) {
			download.setData(s);
		}
		if (upload != null) {
			upload.setData(s);
		}
		return 0;
	}
}
