// Stand-in for the navigation engine's offline place search (hmi native library): searches a place, road and district table read from places.txt in the map data folder.
package hmi.packages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Offline place search over a plain text table, one record a line, fields split by '|', '#' starts
 * a comment:
 * <pre>
 * D|id|name|parentId|minX|minY|maxX|maxY     district and its box
 * P|uid|name|typeCode|x|y|districtId         place
 * R|uid|name|districtId|x1,y1;x2,y2;...      road (polyline)
 * C|type|x|y|speedLimit                      camera (drawn by the map view)
 * S|type|x|y                                 safety point (drawn by the map view)
 * </pre>
 * The engine's table is in world coordinates (1/3,600,000 degree). Keyword results (search/getItem)
 * and nearby results (searchNearby/getNARItem) are kept apart; a nearby search sends engine message
 * base+10 (1034) with the total and downloaded count.
 */
public class HPPOISearchAPI {

	/** getNearestInfo: nearest road */
	public static final int NEAREST_ROAD = 0;
	/** getNearestInfo: nearest place */
	public static final int NEAREST_POI = 1;

	private final HPSysEnv env;
	private final Object lock = new Object();
	private HPPSSysSettings settings = new HPPSSysSettings();
	private HPPlaceTable table;
	private String tablePath = "";
	private long tableStamp = -1;
	private List<HPPlaceTable.Place> kwResult = new ArrayList<HPPlaceTable.Place>();
	private HPDefine.HPWPoint kwCenter = new HPDefine.HPWPoint();
	private List<HPPlaceTable.Place> narResult = new ArrayList<HPPlaceTable.Place>();
	private HPDefine.HPWPoint narCenter = new HPDefine.HPWPoint();

	public HPPOISearchAPI(HPSysEnv env) {
		this.env = env;
	}

	/**
	 * The table of the map data folder, read again when the file changed; the map view (cameras,
	 * safety points) and guidance (service areas) read it here too.
	 */
	public HPPlaceTable table() {
		String dir = env.getFilePath().getMapFilePath();
		File f = new File(dir == null ? "" : dir, HPPlaceTable.FILE);
		long stamp = f.lastModified() * 31 + f.length();
		synchronized (lock) {
			if (table == null || stamp != tableStamp || !f.getPath().equals(tablePath)) {
				table = HPPlaceTable.read(f, 1.0);
				tableStamp = stamp;
				tablePath = f.getPath();
			}
			return table;
		}
	}

	/** Clears a result set: 1 keyword result, 6 nearby result. */
	public void cleanResult(int type) {
		synchronized (lock) {
			if (type == 1) {
				kwResult = new ArrayList<HPPlaceTable.Place>();
			} else if (type == 6) {
				narResult = new ArrayList<HPPlaceTable.Place>();
			}
		}
	}

	/** 0 searches the offline data; the stand-in holds offline data only. */
	public void switchOnline(int flag) {
	}

	public void getSysSettings(HPPSSysSettings out) {
		synchronized (lock) {
			out.lMaxNumOfClildren = settings.lMaxNumOfClildren;
			out.blUseRPOI = settings.blUseRPOI;
			out.internet = settings.internet;
		}
	}

	public void setSysSettings(HPPSSysSettings in) {
		synchronized (lock) {
			settings.lMaxNumOfClildren = in.lMaxNumOfClildren;
			settings.blUseRPOI = in.blUseRPOI;
			settings.internet = in.internet;
		}
	}

	/**
	 * Keyword or type search within a district and its sub-districts.
	 * 
	 * @param keyword
	 *            part of the name; "" searches by typeCodes
	 * @param reserved
	 *            unused
	 * @param center
	 *            point that distances are measured from
	 * @param districtId
	 *            district, <= 0 for all
	 * @param typeCodes
	 *            type codes, used when keyword is ""
	 * @param numOfTypes
	 *            number of typeCodes used
	 * @return the number of places found (the result is kept for getItem)
	 */
	public int search(String keyword, int reserved, HPDefine.HPWPoint center, int districtId, int[] typeCodes,
			int numOfTypes) {
		int total;
		synchronized (lock) {
			HPPlaceTable t = table();
			List<HPPlaceTable.Place> found = new ArrayList<HPPlaceTable.Place>();
			for (HPPlaceTable.Place p : t.places) {
				if (districtId > 0 && !t.inDistrict(p.district, districtId)) {
					continue;
				}
				if (matches(p, keyword, typeCodes, numOfTypes)) {
					found.add(p);
				}
			}
			kwResult = found;
			kwCenter = new HPDefine.HPWPoint(center.getX(), center.getY());
			total = found.size();
		}
		env.getOSEXAPI().sendMessage(env.getInitParams().getMinOfMsg() + 9, total, total);
		return total;
	}

	private static boolean matches(HPPlaceTable.Place p, String keyword, int[] typeCodes, int numOfTypes) {
		if (keyword != null && keyword.length() > 0) {
			return p.name.contains(keyword);
		}
		if (typeCodes == null || numOfTypes <= 0) {
			return true;
		}
		for (int i = 0; i < numOfTypes && i < typeCodes.length; i++) {
			if (typeCodes[i] == p.typeCode) {
				return true;
			}
		}
		return false;
	}

	/** Orders the keyword result; 4 orders it by distance from the search centre. */
	public void sort(int type) {
		synchronized (lock) {
			if (type == 4) {
				sortByDistance(kwResult, kwCenter);
			}
		}
	}

	private void sortByDistance(List<HPPlaceTable.Place> lst, final HPDefine.HPWPoint c) {
		final HPPlaceTable t = table();
		Collections.sort(lst, new Comparator<HPPlaceTable.Place>() {
			public int compare(HPPlaceTable.Place a, HPPlaceTable.Place b) {
				return Double.compare(t.distance(c.getX(), c.getY(), a.x, a.y), t.distance(c.getX(), c.getY(), b.x, b.y));
			}
		});
	}

	/** Item i of the keyword result; 0 when it exists. */
	public int getItem(int index, HPPOI poi, HPPOIDescription description) {
		synchronized (lock) {
			return fill(kwResult, kwCenter, index, poi, description);
		}
	}

	private int fill(List<HPPlaceTable.Place> lst, HPDefine.HPWPoint c, int index, HPPOI poi,
			HPPOIDescription description) {
		if (index < 0 || index >= lst.size()) {
			poi.name = "";
			return -1;
		}
		HPPlaceTable t = table();
		HPPlaceTable.Place p = lst.get(index);
		poi.x = (int) p.x;
		poi.y = (int) p.y;
		poi.name = p.name;
		poi.districtID = p.district;
		poi.typeCode = p.typeCode;
		poi.distance = (int) t.distance(c.getX(), c.getY(), p.x, p.y);
		HPPlaceTable.District d = t.districts.get(p.district);
		description.districtName = d == null ? "" : d.name;
		description.lUID = p.uid;
		return 0;
	}

	/**
	 * Nearby search by one type, or by keyword when type is null; sends message 1034 when done.
	 */
	public int searchNearby(HPPSTypeInfo type, String keyword, int reserved, HPDefine.HPWPoint center, int radius) {
		int[] codes = type == null ? null : new int[] { type.id };
		return nearby(codes, type == null ? keyword : "", center, radius);
	}

	/**
	 * Nearby search by several types (or keyword when none); sends message 1034 when done.
	 */
	public int directSearchNearby(HPDefine.HPLongResult[] typeIds, int numOfTypes, String keyword, int reserved,
			HPDefine.HPWPoint center, int radius) {
		int[] codes = new int[numOfTypes];
		for (int i = 0; i < numOfTypes; i++) {
			codes[i] = typeIds[i] == null ? 0 : typeIds[i].getData();
		}
		return nearby(codes, keyword, center, radius);
	}

	private int nearby(int[] codes, String keyword, HPDefine.HPWPoint center, int radius) {
		int total;
		synchronized (lock) {
			HPPlaceTable t = table();
			List<HPPlaceTable.Place> found = new ArrayList<HPPlaceTable.Place>();
			for (HPPlaceTable.Place p : t.places) {
				if (t.distance(center.getX(), center.getY(), p.x, p.y) <= radius
						&& matches(p, keyword, codes, codes == null ? 0 : codes.length)) {
					found.add(p);
				}
			}
			narCenter = new HPDefine.HPWPoint(center.getX(), center.getY());
			sortByDistance(found, narCenter);
			narResult = found;
			total = found.size();
		}
		env.getOSEXAPI().sendMessage(env.getInitParams().getMinOfMsg() + 10, total, total);
		return 0;
	}

	/** Item i of the nearby result, with its distance; past the end the name is left empty. */
	public int getNARItem(int index, int reserved, HPPOI poi, HPPOIDescription description) {
		synchronized (lock) {
			return fill(narResult, narCenter, index, poi, description);
		}
	}

	/** The smallest district whose box holds the point (county level); errorCode -1 when none. */
	public int getDistrictIDByCoord(HPDefine.HPWPoint point, int reserved, HPDefine.HPLongResult out) {
		synchronized (lock) {
			HPPlaceTable.District d = table().districtAt(point.getX(), point.getY());
			out.setData(d == null ? 0 : d.id);
			out.setErrorCode(d == null ? -1 : 0);
			return out.getErrorCode();
		}
	}

	/** Fills id, name and parent of a district; -1 when unknown. */
	public int getDistrictInfo(int id, HPPSDistrictInfo out, Object reserved) {
		synchronized (lock) {
			HPPlaceTable.District d = table().districts.get(id);
			if (d == null) {
				return -1;
			}
			out.id = d.id;
			out.name = d.name;
			out.parentID = d.parent;
			return 0;
		}
	}

	/**
	 * Nearest road (NEAREST_ROAD) or place (NEAREST_POI) within range metres. When one is found,
	 * calls cb on this thread and returns 0; otherwise returns -1 and does not call cb.
	 */
	public int getNearestInfo(HPDefine.HPWPoint point, int range, int type, HPPSGetNearestInfoInterface cb) {
		String name = null;
		int district = 0;
		synchronized (lock) {
			HPPlaceTable t = table();
			if (type == NEAREST_ROAD) {
				HPPlaceTable.Road r = t.nearestRoad(point.getX(), point.getY(), range);
				if (r != null) {
					name = r.name;
					district = r.district;
				}
			} else {
				HPPlaceTable.Place p = t.nearestPlace(point.getX(), point.getY(), range);
				if (p != null) {
					name = p.name;
					district = p.district;
				}
			}
		}
		if (name == null) {
			return -1;
		}
		cb.OnGetNearestInfo(0, type, name, district);
		return 0;
	}

	/** Search settings. */
	public static class HPPSSysSettings {
		private int lMaxNumOfClildren;
		private byte blUseRPOI;
		private short internet;

		public void setlMaxNumOfClildren(int value) {
			lMaxNumOfClildren = value;
		}

		public void setBlUseRPOI(byte value) {
			blUseRPOI = value;
		}

		public void setInternet(short value) {
			internet = value;
		}
	}

	/** A place of a result. */
	public static class HPPOI {
		private int x;
		private int y;
		private String name = "";
		private int districtID;
		private int typeCode;
		private int distance;

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public String getName() {
			return name;
		}

		public int getDistrictID() {
			return districtID;
		}

		public int getTypeCode() {
			return typeCode;
		}

		/** Metres from the search centre. */
		public int getDistance() {
			return distance;
		}
	}

	/** More about a place of a result. */
	public static class HPPOIDescription {
		private String districtName = "";
		private long lUID = -1;

		/** Name of the place's own district. */
		public String getDistrictName() {
			return districtName;
		}

		public long getlUID() {
			return lUID;
		}
	}

	/** A district. */
	public static class HPPSDistrictInfo {
		private int id;
		private String name = "";
		private long parentID;

		public int getID() {
			return id;
		}

		public String getName() {
			return name;
		}

		public long getParentID() {
			return parentID;
		}
	}

	/** A place type. */
	public static class HPPSTypeInfo {
		private int id;

		public void setID(int id) {
			this.id = id;
		}
	}

	/** Answer of getNearestInfo. */
	public interface HPPSGetNearestInfoInterface {
		void OnGetNearestInfo(int resultCode, int resultType, String out_puiName, int lDistrictID);
	}

	/**
	 * The table of places.txt (also read by the online search stand-in, whose file holds online
	 * units: unit 3.6 turns them into world units for distances).
	 */
	public static class HPPlaceTable {
		public static final String FILE = "places.txt";

		public static class Place {
			public long uid;
			public String name;
			public int typeCode;
			public long x, y;
			public int district;
		}

		public static class District {
			public int id;
			public String name;
			public int parent;
			public long minX, minY, maxX, maxY;
		}

		public static class Road {
			public long uid;
			public String name;
			public int district;
			public long[] xs, ys;
		}

		public final List<Place> places = new ArrayList<Place>();
		public final Map<Integer, District> districts = new HashMap<Integer, District>();
		public final List<Road> roads = new ArrayList<Road>();
		public final List<HPCommonAPI.HPCamera> cameras = new ArrayList<HPCommonAPI.HPCamera>();
		public final List<HPCommonAPI.HPSafety> safeties = new ArrayList<HPCommonAPI.HPSafety>();
		/** world units per table unit */
		private final double unit;

		private HPPlaceTable(double unit) {
			this.unit = unit;
		}

		/** Reads the file; an empty table when it is missing. */
		public static HPPlaceTable read(File file, double unit) {
			HPPlaceTable t = new HPPlaceTable(unit);
			if (!file.isFile()) {
				return t;
			}
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				try {
					String line;
					while ((line = in.readLine()) != null) {
						line = line.trim();
						if (line.length() == 0 || line.startsWith("#")) {
							continue;
						}
						t.add(line.split("\\|"));
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				t.places.clear();
			}
			return t;
		}

		private void add(String[] f) {
			if ("D".equals(f[0]) && f.length >= 8) {
				District d = new District();
				d.id = Integer.parseInt(f[1]);
				d.name = f[2];
				d.parent = Integer.parseInt(f[3]);
				d.minX = Long.parseLong(f[4]);
				d.minY = Long.parseLong(f[5]);
				d.maxX = Long.parseLong(f[6]);
				d.maxY = Long.parseLong(f[7]);
				districts.put(d.id, d);
			} else if ("P".equals(f[0]) && f.length >= 7) {
				Place p = new Place();
				p.uid = Long.parseLong(f[1]);
				p.name = f[2];
				p.typeCode = Integer.parseInt(f[3]);
				p.x = Long.parseLong(f[4]);
				p.y = Long.parseLong(f[5]);
				p.district = Integer.parseInt(f[6]);
				places.add(p);
			} else if ("R".equals(f[0]) && f.length >= 5) {
				Road r = new Road();
				r.uid = Long.parseLong(f[1]);
				r.name = f[2];
				r.district = Integer.parseInt(f[3]);
				String[] pts = f[4].split(";");
				r.xs = new long[pts.length];
				r.ys = new long[pts.length];
				for (int i = 0; i < pts.length; i++) {
					String[] xy = pts[i].split(",");
					r.xs[i] = Long.parseLong(xy[0].trim());
					r.ys[i] = Long.parseLong(xy[1].trim());
				}
				roads.add(r);
			} else if ("C".equals(f[0]) && f.length >= 5) {
				cameras.add(new HPCommonAPI.HPCamera(Integer.parseInt(f[1]),
						new HPDefine.HPWPoint(Long.parseLong(f[2]), Long.parseLong(f[3])), Integer.parseInt(f[4])));
			} else if ("S".equals(f[0]) && f.length >= 4) {
				safeties.add(new HPCommonAPI.HPSafety(Integer.parseInt(f[1]),
						new HPDefine.HPWPoint(Long.parseLong(f[2]), Long.parseLong(f[3]))));
			}
		}

		/** Metres between two points given in table units. */
		public double distance(long x1, long y1, long x2, long y2) {
			return HPMathAPI.distance((long) (x1 * unit), (long) (y1 * unit), (long) (x2 * unit), (long) (y2 * unit));
		}

		/** Whether district id is ancestor or the district itself. */
		public boolean inDistrict(int id, int ancestor) {
			for (int i = 0; id > 0 && i < 16; i++) {
				if (id == ancestor) {
					return true;
				}
				District d = districts.get(id);
				id = d == null ? 0 : d.parent;
			}
			return false;
		}

		/** The district with the smallest box holding the point, or null. */
		public District districtAt(long x, long y) {
			District best = null;
			for (District d : districts.values()) {
				if (x >= d.minX && x <= d.maxX && y >= d.minY && y <= d.maxY
						&& (best == null || area(d) < area(best))) {
					best = d;
				}
			}
			return best;
		}

		private static double area(District d) {
			return (double) (d.maxX - d.minX) * (d.maxY - d.minY);
		}

		/** Names {province, city, district} of a district and its two parents ("" when missing). */
		public String[] pcd(int id) {
			String[] names = { "", "", "" };
			for (int i = 2; i >= 0; i--) {
				District d = districts.get(id);
				if (d == null) {
					break;
				}
				names[i] = d.name;
				id = d.parent;
			}
			return names;
		}

		/** The nearest place within range metres, or null. */
		public Place nearestPlace(long x, long y, double range) {
			Place best = null;
			double bestDist = range;
			for (Place p : places) {
				double dist = distance(x, y, p.x, p.y);
				if (dist <= bestDist) {
					best = p;
					bestDist = dist;
				}
			}
			return best;
		}

		/** The nearest road within range metres, or null. */
		public Road nearestRoad(long x, long y, double range) {
			Road best = null;
			double bestDist = range;
			for (Road r : roads) {
				for (int i = 0; i + 1 < r.xs.length; i++) {
					double dist = segmentDistance(x, y, r.xs[i], r.ys[i], r.xs[i + 1], r.ys[i + 1]);
					if (dist <= bestDist) {
						best = r;
						bestDist = dist;
					}
				}
			}
			return best;
		}

		/** Metres from a point to a segment (projected on a plane scaled by the latitude). */
		private double segmentDistance(long x, long y, long x1, long y1, long x2, long y2) {
			double k = Math.cos(Math.toRadians(y * unit / 3600000.0));
			double dx = (x2 - x1) * k, dy = y2 - y1;
			double len2 = dx * dx + dy * dy;
			double s = len2 == 0 ? 0 : ((x - x1) * k * dx + (y - y1) * dy) / len2;
			s = Math.max(0, Math.min(1, s));
			return distance(x, y, x1 + Math.round((x2 - x1) * s), y1 + Math.round((y2 - y1) * s));
		}

		/** Whether the point lies inside the polygon (table units). */
		public static boolean inPolygon(long x, long y, long[] xs, long[] ys) {
			boolean in = false;
			for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
				if ((ys[i] > y) != (ys[j] > y)
						&& x < (double) (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
					in = !in;
				}
			}
			return in;
		}
	}
}
