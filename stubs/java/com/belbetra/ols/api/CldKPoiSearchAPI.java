// Stand-in for the online place search service client: answers from places.txt in the online service's data folder (online units = world / 3.6), on its own thread.
package com.belbetra.ols.api;

import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldShapeCoords;
import com.belbetra.ols.search.bean.Common;
import com.belbetra.ols.search.bean.Geo;
import com.belbetra.ols.search.bean.Search;
import com.belbetra.ols.search.bean.Spec;

import hmi.packages.HPPOISearchAPI.HPPlaceTable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Online place search. The service's data is the table places.txt (format of
 * hmi.packages.HPPOISearchAPI) in CldOlsEnv's data folder, in online units (1e-6 degree = world /
 * 3.6). Requests carry world coordinates; answers carry online units. Each answer comes on a new
 * thread: errCode 0 with the result, or non-zero (no data file, unknown id, bad k-code).
 * <p>
 * K-codes: "K", ten base-33 digits of the point (cells of 100 world units from 180W, 90S) and a check
 * digit, in the alphabet {@link #KCODE_DIGITS}.
 */
public class CldKPoiSearchAPI {

	public static final String KCODE_DIGITS = "0123456789ABCDEFGHJKLMNPQRSTUVWXY";
	private static final long KCODE_CELL = 100;
	private static final long KCODE_ROWS = 6480000; // 180 degrees in cells
	private static final long KCODE_COLS = 12960000; // 360 degrees in cells
	/** Default search range in metres */
	private static final int DEFAULT_RANGE = 10000;
	/** Errors: no data, not found or bad request */
	private static final int ERR_NO_DATA = -2;
	private static final int ERR_NOT_FOUND = 1;

	private static CldKPoiSearchAPI instance;

	public static synchronized CldKPoiSearchAPI getInstance() {
		if (instance == null) {
			instance = new CldKPoiSearchAPI();
		}
		return instance;
	}

	/** Search request; points are world coordinates. */
	public static class CldSearchParam {
		public String keyword;
		/** district id (decimal) or district name */
		public String city;
		public CldShapeCoords center;
		public CldShapeCoords ldPoint;
		public CldShapeCoords ruPoint;
		public int start;
		public int count;
		/** metres, <= 0 for the default */
		public int range;
		public Search.DetailLevel detailLevel;
		public Common.SortType sortType;
		public boolean isRoutingEnd;
		public boolean isHorizontal;
		public String searchFrom;
		public boolean noJump;
		/** "key=value" conditions */
		public List<String> lstOfKV;
		/** type codes (decimal) */
		public List<String> lstOfCategory;
		public List<CldShapeCoords> lstOfPoint;
	}

	public interface ICldSearchResultListener {
		void onResult(int errCode, Search.SearchResult result);
	}

	/** The stand-in needs no set-up; the option is accepted as the service client takes it. */
	public void init(Object option) {
	}

	/** Keyword search in a city and, when given, the rectangle ldPoint..ruPoint. */
	public void searchByKeyword(final CldSearchParam param, final ICldSearchResultListener listener) {
		answer(listener, new Job() {
			public Search.SearchResult run(HPPlaceTable t) {
				List<HPPlaceTable.Place> found = new ArrayList<HPPlaceTable.Place>();
				for (HPPlaceTable.Place p : t.places) {
					if (matches(p, param) && inCity(t, p, param.city) && inRect(p, param.ldPoint, param.ruPoint)) {
						found.add(p);
					}
				}
				return page(t, found, param);
			}
		});
	}

	/** Keyword search inside the area outlined by lstOfPoint. */
	public void searchArea(final CldSearchParam param, final ICldSearchResultListener listener) {
		answer(listener, new Job() {
			public Search.SearchResult run(HPPlaceTable t) {
				if (param.lstOfPoint == null || param.lstOfPoint.size() < 3) {
					return null;
				}
				// The points are taken as the outline in either order: sorted by angle round their mean.
				List<CldShapeCoords> pts = new ArrayList<CldShapeCoords>(param.lstOfPoint);
				double mx = 0, my = 0;
				for (CldShapeCoords c : pts) {
					mx += c.getX() / (double) pts.size();
					my += c.getY() / (double) pts.size();
				}
				final double cx = mx, cy = my;
				Collections.sort(pts, new Comparator<CldShapeCoords>() {
					public int compare(CldShapeCoords a, CldShapeCoords b) {
						return Double.compare(Math.atan2(a.getY() - cy, a.getX() - cx),
								Math.atan2(b.getY() - cy, b.getX() - cx));
					}
				});
				int n = pts.size();
				long[] xs = new long[n], ys = new long[n];
				for (int i = 0; i < n; i++) {
					xs[i] = online(pts.get(i).getX());
					ys[i] = online(pts.get(i).getY());
				}
				List<HPPlaceTable.Place> found = new ArrayList<HPPlaceTable.Place>();
				for (HPPlaceTable.Place p : t.places) {
					if (matches(p, param) && HPPlaceTable.inPolygon(p.x, p.y, xs, ys)) {
						found.add(p);
					}
				}
				return page(t, found, param);
			}
		});
	}

	/** Places within range metres of center, nearest first. */
	public void searchNear(final CldSearchParam param, final ICldSearchResultListener listener) {
		answer(listener, new Job() {
			public Search.SearchResult run(HPPlaceTable t) {
				return page(t, near(t, param, param.range > 0 ? param.range : DEFAULT_RANGE), param);
			}
		});
	}

	/** Places recommended near center (keyword optional), nearest first. */
	public void getRecommendPoi(final CldSearchParam param, final ICldSearchResultListener listener) {
		answer(listener, new Job() {
			public Search.SearchResult run(HPPlaceTable t) {
				return page(t, near(t, param, DEFAULT_RANGE), param);
			}
		});
	}

	/** The place whose id is param.keyword. */
	public void getPoiDetail(final CldSearchParam param, final ICldSearchResultListener listener) {
		answer(listener, new Job() {
			public Search.SearchResult run(HPPlaceTable t) {
				for (HPPlaceTable.Place p : t.places) {
					if (String.valueOf(p.uid).equals(param.keyword)) {
						return result(Search.SearchResultType.RESULT_SEARCH, 1).addPois(spec(t, p, 0)).build();
					}
				}
				return null;
			}
		});
	}

	/** Reverse geocoding of the k-code in param.keyword: district, nearest road and place. */
	public void searchByKcode(final CldSearchParam param, final ICldSearchResultListener listener) {
		answer(listener, new Job() {
			public Search.SearchResult run(HPPlaceTable t) {
				long[] w = decodeKcode(param.keyword);
				if (w == null) {
					return null;
				}
				long x = online(w[0]), y = online(w[1]);
				Geo.RGeoItem.Builder rgeo = Geo.RGeoItem.newBuilder();
				rgeo.setXy(Common.GeoPoint.newBuilder().setX((int) x).setY((int) y));
				HPPlaceTable.District d = t.districtAt(x, y);
				String address = "";
				if (d != null) {
					rgeo.setPcd(pcd(t, d.id));
					address = rgeo.getPcd().getProvince() + rgeo.getPcd().getCity() + rgeo.getPcd().getDistrict();
				}
				HPPlaceTable.Road road = t.nearestRoad(x, y, 200);
				if (road != null) {
					rgeo.addLocation(Geo.GeoNode.newBuilder().setLevel(Geo.GeoLevel.GEO_ROAD).setName(road.name));
					address += road.name;
				}
				HPPlaceTable.Place p = t.nearestPlace(x, y, 500);
				if (p != null) {
					rgeo.addPois(spec(t, p, t.distance(x, y, p.x, p.y)));
				}
				rgeo.setAddress(address);
				return result(Search.SearchResultType.RESULT_RGEO, 1).setRgeo(rgeo).build();
			}
		});
	}

	/** Decodes a k-code to world {x, y}; null when the text is not a k-code. */
	public static long[] decodeKcode(String code) {
		if (code == null || code.length() != 12 || code.charAt(0) != 'K') {
			return null;
		}
		long v = 0;
		int check = 0;
		for (int i = 1; i < 11; i++) {
			int d = KCODE_DIGITS.indexOf(code.charAt(i));
			if (d < 0) {
				return null;
			}
			v = v * KCODE_DIGITS.length() + d;
			check += i * d;
		}
		if (KCODE_DIGITS.indexOf(code.charAt(11)) != check % KCODE_DIGITS.length() || v >= KCODE_COLS * KCODE_ROWS) {
			return null;
		}
		return new long[] { (v / KCODE_ROWS) * KCODE_CELL - KCODE_COLS * KCODE_CELL / 2,
				(v % KCODE_ROWS) * KCODE_CELL - KCODE_ROWS * KCODE_CELL / 2 };
	}

	/** The k-code of a world point (to the 100-unit cell below and left of it). */
	public static String encodeKcode(long x, long y) {
		long qx = Math.floorDiv(x + KCODE_COLS * KCODE_CELL / 2, KCODE_CELL);
		long qy = Math.floorDiv(y + KCODE_ROWS * KCODE_CELL / 2, KCODE_CELL);
		long v = qx * KCODE_ROWS + qy;
		char[] c = new char[12];
		c[0] = 'K';
		int check = 0;
		for (int i = 10; i >= 1; i--) {
			int d = (int) (v % KCODE_DIGITS.length());
			v /= KCODE_DIGITS.length();
			c[i] = KCODE_DIGITS.charAt(d);
			check += i * d;
		}
		c[11] = KCODE_DIGITS.charAt(check % KCODE_DIGITS.length());
		return new String(c);
	}

	private interface Job {
		/** The answer, or null for "not found". */
		Search.SearchResult run(HPPlaceTable t);
	}

	/** Runs the job on a new thread and calls the listener there. */
	private void answer(final ICldSearchResultListener listener, final Job job) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				File f = new File(CldOlsEnv.getInstance().getDataPath(), HPPlaceTable.FILE);
				Search.SearchResult r = f.isFile() ? job.run(HPPlaceTable.read(f, 3.6)) : null;
				if (r != null) {
					listener.onResult(0, r);
				} else {
					int code = f.isFile() ? ERR_NOT_FOUND : ERR_NO_DATA;
					listener.onResult(code, Search.SearchResult.newBuilder()
							.setStatus(Common.ErrorCode.newBuilder().setCode(code)).build());
				}
			}
		}, "CldKPoiSearch");
		thread.setDaemon(true);
		thread.start();
	}

	private static long online(long world) {
		return Math.round(world / 3.6);
	}

	private static boolean matches(HPPlaceTable.Place p, CldSearchParam param) {
		if (param.lstOfCategory != null && !param.lstOfCategory.isEmpty()
				&& !param.lstOfCategory.contains(String.valueOf(p.typeCode))) {
			return false;
		}
		return param.keyword == null || param.keyword.length() == 0 || p.name.contains(param.keyword);
	}

	private static boolean inCity(HPPlaceTable t, HPPlaceTable.Place p, String city) {
		if (city == null || city.length() == 0) {
			return true;
		}
		for (HPPlaceTable.District d : t.districts.values()) {
			if ((city.equals(String.valueOf(d.id)) || city.equals(d.name)) && t.inDistrict(p.district, d.id)) {
				return true;
			}
		}
		return false;
	}

	private static boolean inRect(HPPlaceTable.Place p, CldShapeCoords ld, CldShapeCoords ru) {
		if (ld == null || ru == null) {
			return true;
		}
		return p.x >= online(ld.getX()) && p.x <= online(ru.getX()) && p.y >= online(ld.getY())
				&& p.y <= online(ru.getY());
	}

	private static List<HPPlaceTable.Place> near(HPPlaceTable t, CldSearchParam param, int range) {
		List<HPPlaceTable.Place> found = new ArrayList<HPPlaceTable.Place>();
		if (param.center == null) {
			return found;
		}
		long cx = online(param.center.getX()), cy = online(param.center.getY());
		for (HPPlaceTable.Place p : t.places) {
			if (matches(p, param) && t.distance(cx, cy, p.x, p.y) <= range) {
				found.add(p);
			}
		}
		return found;
	}

	/** Orders by distance from center and answers the slice start..start+count. */
	private static Search.SearchResult page(final HPPlaceTable t, List<HPPlaceTable.Place> found,
			CldSearchParam param) {
		final long cx = param.center == null ? 0 : online(param.center.getX());
		final long cy = param.center == null ? 0 : online(param.center.getY());
		if (param.center != null) {
			Collections.sort(found, new Comparator<HPPlaceTable.Place>() {
				public int compare(HPPlaceTable.Place a, HPPlaceTable.Place b) {
					return Double.compare(t.distance(cx, cy, a.x, a.y), t.distance(cx, cy, b.x, b.y));
				}
			});
		}
		Search.SearchResult.Builder b = result(Search.SearchResultType.RESULT_SEARCH, found.size());
		int count = param.count > 0 ? param.count : 10;
		for (int i = Math.max(0, param.start); i < found.size() && i < param.start + count; i++) {
			HPPlaceTable.Place p = found.get(i);
			b.addPois(spec(t, p, param.center == null ? 0 : t.distance(cx, cy, p.x, p.y)));
		}
		return b.build();
	}

	private static Search.SearchResult.Builder result(Search.SearchResultType type, int count) {
		return Search.SearchResult.newBuilder().setStatus(Common.ErrorCode.newBuilder().setCode(0)).setType(type)
				.setCount(count);
	}

	/** A place as the service sends it: online units, address left to the PCD. */
	private static Spec.PoiSpec spec(HPPlaceTable t, HPPlaceTable.Place p, double distance) {
		return Spec.PoiSpec.newBuilder().setId(String.valueOf(p.uid)).setName(p.name)
				.setXy(Common.GeoPoint.newBuilder().setX((int) p.x).setY((int) p.y)).setDistance((int) distance)
				.setTypeCode(p.typeCode).setPcd(pcd(t, p.district)).build();
	}

	private static Common.PCD pcd(HPPlaceTable t, int district) {
		String[] names = t.pcd(district);
		return Common.PCD.newBuilder().setProvince(names[0]).setCity(names[1]).setDistrict(names[2])
				.setAdcode(district).build();
	}
}
