// Stand-in for the navigation engine's route planner (hmi native library): straight legs start ->
// passes -> destination, each leg one road cut into pieces of bounded length with road UIDs, a car
// road longer than HIGHWAY_LEN a highway; holds the route that guidance, locator, emulator and map
// view share.
package hmi.packages;

import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.kclan.ktmc.CldRoadStatus;

import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPOSALDefine.NaviMdRPRoadTmcStateItem;

import java.util.ArrayList;
import java.util.List;

public class HPRoutePlanAPI {

	/** Result codes of plan: missing points, cancelled, no route free of the avoided roads. */
	public static final int ERR_PARAM = 1;
	public static final int ERR_CANCELLED = 2;
	public static final int ERR_AVOID = 3;
	/** Longest piece of a leg (one road), metres. */
	static final int PIECE_LEN = 1000;
	/** A car road longer than this (metres) is a highway (type 2) unless the mode has less highway. */
	static final int HIGHWAY_LEN = 20000;
	/** Speed on a highway, km/h. */
	static final int HIGHWAY_SPEED = 100;
	/** A road passing nearer than this (metres) to an avoid point is not taken. */
	static final int AVOID_RADIUS = 100;
	/** Sideways offsets of a leg's detour point, as a share of the leg length, tried in order. */
	private static final double[] DETOURS = { 0, 0.15, -0.15, 0.3, -0.3, 0.6, -0.6 };
	/** Alternatives of a multi-route plan: the asked mode, min time, less highway. */
	private static final int[] ALT_MODES = { 0, 0x02, 0x10 };
	private static final double[] ALT_OFFSETS = { 0, 0.15, -0.3 };

	private final HPSysEnv env;
	private final Object lock = new Object();
	private HPRPPosition start = new HPRPPosition();
	private HPRPPosition dest = new HPRPPosition();
	private final ArrayList<HPRPPosition> passes = new ArrayList<HPRPPosition>();
	private final ArrayList<HPRPPosition> avoids = new ArrayList<HPRPPosition>();
	private final ArrayList<HPRoadUID> avoidRoads = new ArrayList<HPRoadUID>();
	private int onlineType;
	private Route[] routes = new Route[0];
	private int selected;
	private int highlighted;
	private int version;
	private int lastMode = 0x01;
	private int lastOption;
	private volatile boolean cancel;
	private final HPRPErrorInfo errInfo = new HPRPErrorInfo();

	public HPRoutePlanAPI(HPSysEnv env) {
		this.env = env;
	}

	public static class HPRPPosition {
		private HPWPoint point = new HPWPoint();
		private String name = "";

		public HPWPoint getPoint() {
			return point;
		}

		public void setPoint(HPWPoint point) {
			this.point = point;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class HPRPErrorInfo {
		int routes;
		int rpRet;
		int ret;

		public int getRoutes() {
			return routes;
		}

		public int getRpRet() {
			return rpRet;
		}

		public int getRet() {
			return ret;
		}
	}

	public static class HPRoadUID {
		private int uid;
		private int cellID;

		public int getUID() {
			return uid;
		}

		public void setUID(int uid) {
			this.uid = uid;
		}

		public int getCellID() {
			return cellID;
		}

		public void setCellID(int cellID) {
			this.cellID = cellID;
		}
	}

	/** One planned route: a polyline whose segment k (vertex k to k+1) is one piece of a road. */
	static final class Route {
		int mode;
		long[] xs;
		long[] ys;
		/** Metres from the start at each vertex. */
		double[] cum;
		int[] uid;
		int[] cell;
		String[] name;
		/** Road type of each piece: 0 walk, 1 normal road, 2 highway. */
		int[] type;
		/** First piece of each road (leg), then the number of pieces. */
		int[] first;
		/** Metres from the start at each pass point, and at each turn (heading change >= 20 deg). */
		double[] passAt;
		double[] turnAt;
		int[] turnVertex;
		HPRPPosition[] points;
		int time;

		double total() {
			return cum[cum.length - 1];
		}

		int pieces() {
			return uid.length;
		}

		/** The point at a distance along the route. */
		long[] at(double along) {
			int k = 0;
			while (k < pieces() - 1 && cum[k + 1] < along) {
				k++;
			}
			double seg = cum[k + 1] - cum[k];
			double t = seg <= 0 ? 0 : Math.max(0, Math.min(1, (along - cum[k]) / seg));
			return new long[] { xs[k] + Math.round((xs[k + 1] - xs[k]) * t),
					ys[k] + Math.round((ys[k + 1] - ys[k]) * t), k };
		}

		/**
		 * Projects a point on the route: {distance along, metres off the route, piece}. Of
		 * pieces equally near (within 5 m), the one nearest to hint along the route wins.
		 */
		double[] project(long x, long y, double hint) {
			double[] best = null;
			double my = 111195.0 / 3600000;
			double mx = my * Math.cos(Math.toRadians(y / 3600000.0));
			for (int k = 0; k < pieces(); k++) {
				double ax = (xs[k] - x) * mx, ay = (ys[k] - y) * my;
				double bx = (xs[k + 1] - x) * mx, by = (ys[k + 1] - y) * my;
				double dx = bx - ax, dy = by - ay, l2 = dx * dx + dy * dy;
				double t = l2 <= 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / l2));
				double off = Math.hypot(ax + t * dx, ay + t * dy);
				double along = cum[k] + t * (cum[k + 1] - cum[k]);
				if (best == null || off < best[1] - 5
						|| (off <= best[1] + 5 && Math.abs(along - hint) < Math.abs(best[0] - hint))) {
					best = new double[] { along, off, k };
				}
			}
			return best;
		}
	}

	// ---- points ----

	private static HPRPPosition copy(HPWPoint p, String name) {
		HPRPPosition pos = new HPRPPosition();
		HPWPoint c = new HPWPoint();
		if (p != null) {
			c.setX(p.getX());
			c.setY(p.getY());
		}
		pos.setPoint(c);
		pos.setName(name != null ? name : "");
		return pos;
	}

	private static void copyTo(HPRPPosition from, HPRPPosition to) {
		if (to != null) {
			HPRPPosition c = copy(from.getPoint(), from.getName());
			to.setPoint(c.getPoint());
			to.setName(c.getName());
		}
	}

	public int setStarted(HPWPoint p, String name) {
		synchronized (lock) {
			start = copy(p, name);
		}
		return 0;
	}

	public int getStarted(HPRPPosition out) {
		synchronized (lock) {
			copyTo(start, out);
		}
		return 0;
	}

	public int setDestination(HPWPoint p, String name) {
		synchronized (lock) {
			dest = copy(p, name);
		}
		return 0;
	}

	public int getDestination(HPRPPosition out) {
		synchronized (lock) {
			copyTo(dest, out);
		}
		return 0;
	}

	public int addPassed(HPWPoint p, String name) {
		synchronized (lock) {
			passes.add(copy(p, name));
		}
		return 0;
	}

	public int getPassedCount() {
		synchronized (lock) {
			return passes.size();
		}
	}

	public int getPassed(int index, HPRPPosition out) {
		synchronized (lock) {
			if (index < 0 || index >= passes.size()) {
				return -1;
			}
			copyTo(passes.get(index), out);
		}
		return 0;
	}

	public int addAvoided(HPWPoint p, String name) {
		synchronized (lock) {
			avoids.add(copy(p, name));
		}
		return 0;
	}

	public int getAvoidedCount() {
		synchronized (lock) {
			return avoids.size();
		}
	}

	public int getAvoided(int index, HPRPPosition out) {
		synchronized (lock) {
			if (index < 0 || index >= avoids.size()) {
				return -1;
			}
			copyTo(avoids.get(index), out);
		}
		return 0;
	}

	/** Mask bits: 0x1 start, 0x2 destination, 0x4 avoid points, 0x8 pass points. */
	public int clearParams(int mask) {
		synchronized (lock) {
			if ((mask & 0x1) != 0) {
				start = new HPRPPosition();
			}
			if ((mask & 0x2) != 0) {
				dest = new HPRPPosition();
			}
			if ((mask & 0x4) != 0) {
				avoids.clear();
			}
			if ((mask & 0x8) != 0) {
				passes.clear();
			}
		}
		return 0;
	}

	/** Start, pass points and destination of the planned route; empty when there is none. */
	public HPWPoint[] getPlannedPoints() {
		Route r = selectedRoute();
		if (r == null) {
			return new HPWPoint[0];
		}
		HPWPoint[] pts = new HPWPoint[r.points.length];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = copy(r.points[i].getPoint(), null).getPoint();
		}
		return pts;
	}

	// ---- planning ----

	private static boolean valid(HPRPPosition p) {
		return p != null && p.getPoint() != null && p.getPoint().getX() > 0 && p.getPoint().getY() > 0;
	}

	/** Speed in km/h of a plan mode. */
	static int speedOf(int mode) {
		if ((mode & 0x20) != 0) {
			return 5;
		}
		if ((mode & 0x02) != 0) {
			return 80;
		}
		if ((mode & 0x10) != 0) {
			return 45;
		}
		return (mode & 0x08) != 0 ? 50 : 60;
	}

	private static int roadUid(long x1, long y1, long x2, long y2) {
		long h = 17;
		h = h * 31 + x1;
		h = h * 31 + y1;
		h = h * 31 + x2;
		h = h * 31 + y2;
		return (int) ((h ^ (h >>> 32)) & 0x7fffffff);
	}

	private boolean isAvoided(List<HPRoadUID> avoid, int uid, int cell) {
		for (HPRoadUID a : avoid) {
			if (a.getUID() == uid && a.getCellID() == cell) {
				return true;
			}
		}
		return false;
	}

	/** Metres from (x,y) to the segment a-b (local flat approximation). */
	static double offMetres(long ax, long ay, long bx, long by, long x, long y) {
		double my = 111195.0 / 3600000;
		double mx = my * Math.cos(Math.toRadians(y / 3600000.0));
		double px = (ax - x) * mx, py = (ay - y) * my, dx = (bx - ax) * mx, dy = (by - ay) * my;
		double l2 = dx * dx + dy * dy;
		double t = l2 <= 0 ? 0 : Math.max(0, Math.min(1, -(px * dx + py * dy) / l2));
		return Math.hypot(px + t * dx, py + t * dy);
	}

	/**
	 * Appends a straight part a->b cut into pieces; false if a piece is an avoided road or
	 * passes an avoid point.
	 */
	private boolean addPart(long ax, long ay, long bx, long by, String name, List<HPRoadUID> avoid,
			List<long[]> away, List<long[]> verts, List<int[]> roads, List<String> names) {
		for (long[] a : away) {
			if (offMetres(ax, ay, bx, by, a[0], a[1]) < AVOID_RADIUS) {
				return false;
			}
		}
		double len = HPMathAPI.distance(ax, ay, bx, by);
		int n = Math.max(1, (int) Math.ceil(len / PIECE_LEN));
		long px = ax, py = ay;
		for (int i = 1; i <= n; i++) {
			long qx = ax + Math.round((bx - ax) * (double) i / n);
			long qy = ay + Math.round((by - ay) * (double) i / n);
			int uid = roadUid(px, py, qx, qy);
			int cell = (int) ((px / 360000) * 10000 + py / 360000);
			if (isAvoided(avoid, uid, cell)) {
				return false;
			}
			roads.add(new int[] { uid, cell });
			names.add(name);
			verts.add(new long[] { qx, qy });
			px = qx;
			py = qy;
		}
		return true;
	}

	/**
	 * Builds a route through the points; each leg goes straight, or through a point set off to
	 * the side by offset (share of the leg), and then by the other detours while the leg would
	 * use an avoided road or pass an avoid point. Null if cancelled or no leg shape is free of
	 * them.
	 */
	private Route build(HPRPPosition[] pts, int mode, double offset, List<HPRoadUID> avoid, List<long[]> away) {
		List<long[]> verts = new ArrayList<long[]>();
		List<int[]> roads = new ArrayList<int[]>();
		List<String> names = new ArrayList<String>();
		List<Integer> passVertex = new ArrayList<Integer>();
		verts.add(new long[] { pts[0].getPoint().getX(), pts[0].getPoint().getY() });
		for (int i = 0; i + 1 < pts.length; i++) {
			if (cancel) {
				return null;
			}
			long ax = pts[i].getPoint().getX(), ay = pts[i].getPoint().getY();
			long bx = pts[i + 1].getPoint().getX(), by = pts[i + 1].getPoint().getY();
			String name = pts[i].getName() + "-" + pts[i + 1].getName();
			boolean done = false;
			for (int t = -1; t < DETOURS.length && !done; t++) {
				double o = t < 0 ? offset : offset + DETOURS[t];
				if (t == 0) {
					continue;
				}
				int vs = verts.size(), rs = roads.size();
				if (o == 0) {
					done = addPart(ax, ay, bx, by, name, avoid, away, verts, roads, names);
				} else {
					long mx = (ax + bx) / 2 - Math.round((by - ay) * o);
					long my = (ay + by) / 2 + Math.round((bx - ax) * o);
					done = addPart(ax, ay, mx, my, name, avoid, away, verts, roads, names)
							&& addPart(mx, my, bx, by, name, avoid, away, verts, roads, names);
				}
				if (!done) {
					verts.subList(vs, verts.size()).clear();
					roads.subList(rs, roads.size()).clear();
					names.subList(rs, names.size()).clear();
				}
			}
			if (!done) {
				return null;
			}
			passVertex.add(verts.size() - 1);
		}
		Route r = new Route();
		int n = verts.size();
		r.mode = mode;
		r.xs = new long[n];
		r.ys = new long[n];
		r.cum = new double[n];
		for (int k = 0; k < n; k++) {
			r.xs[k] = verts.get(k)[0];
			r.ys[k] = verts.get(k)[1];
			r.cum[k] = k == 0 ? 0 : r.cum[k - 1] + HPMathAPI.distance(r.xs[k - 1], r.ys[k - 1], r.xs[k], r.ys[k]);
		}
		r.uid = new int[n - 1];
		r.cell = new int[n - 1];
		r.name = names.toArray(new String[0]);
		for (int k = 0; k < n - 1; k++) {
			r.uid[k] = roads.get(k)[0];
			r.cell[k] = roads.get(k)[1];
		}
		r.passAt = new double[pts.length - 2];
		for (int i = 0; i < r.passAt.length; i++) {
			r.passAt[i] = r.cum[passVertex.get(i)];
		}
		List<Integer> turns = new ArrayList<Integer>();
		for (int k = 1; k < n - 1; k++) {
			double h1 = Math.atan2(r.ys[k] - r.ys[k - 1], r.xs[k] - r.xs[k - 1]);
			double h2 = Math.atan2(r.ys[k + 1] - r.ys[k], r.xs[k + 1] - r.xs[k]);
			double d = Math.abs(Math.toDegrees(h2 - h1)) % 360;
			if (Math.min(d, 360 - d) >= 20) {
				turns.add(k);
			}
		}
		r.turnVertex = new int[turns.size()];
		r.turnAt = new double[turns.size()];
		for (int i = 0; i < turns.size(); i++) {
			r.turnVertex[i] = turns.get(i);
			r.turnAt[i] = r.cum[turns.get(i)];
		}
		r.points = pts;
		r.type = new int[n - 1];
		r.first = new int[pts.length];
		double time = 0;
		for (int i = 0, k = 0; i < passVertex.size(); i++) {
			int end = passVertex.get(i);
			double len = r.cum[end] - r.cum[k];
			int type = (mode & 0x20) != 0 ? 0 : len > HIGHWAY_LEN && (mode & 0x10) == 0 ? 2 : 1;
			time += len * 3.6 / (type == 2 ? HIGHWAY_SPEED : speedOf(mode));
			for (r.first[i] = k; k < end; k++) {
				r.type[k] = type;
			}
		}
		r.first[pts.length - 1] = n - 1;
		r.time = (int) Math.round(time);
		return r;
	}

	private int fail(int code) {
		synchronized (lock) {
			errInfo.routes = 0;
			errInfo.ret = code;
			errInfo.rpRet = code;
		}
		return code;
	}

	/**
	 * Plans from the points held: option 0x08 gives three alternatives (direct, and detours to
	 * either side); otherwise one route. Returns 0, or ERR_PARAM, ERR_CANCELLED, ERR_AVOID. A
	 * failed plan keeps the route held before. Online plans report their size and time to the
	 * flow statistics.
	 */
	public int plan(int mode, int option) {
		long t0 = System.currentTimeMillis();
		HPRPPosition[] pts;
		List<HPRoadUID> avoid;
		List<long[]> away = new ArrayList<long[]>();
		synchronized (lock) {
			cancel = false;
			if (!valid(start) || !valid(dest)) {
				pts = null;
			} else {
				pts = new HPRPPosition[passes.size() + 2];
				pts[0] = copy(start.getPoint(), start.getName());
				for (int i = 0; i < passes.size(); i++) {
					pts[i + 1] = copy(passes.get(i).getPoint(), passes.get(i).getName());
				}
				pts[pts.length - 1] = copy(dest.getPoint(), dest.getName());
			}
			avoid = new ArrayList<HPRoadUID>(avoidRoads);
			for (HPRPPosition a : avoids) {
				away.add(new long[] { a.getPoint().getX(), a.getPoint().getY() });
			}
		}
		if (pts == null) {
			return fail(ERR_PARAM);
		}
		if (mode == 0) {
			mode = 0x01;
		}
		int n = (option & 0x08) != 0 && (mode & 0x20) == 0 ? 3 : 1;
		Route[] rs = new Route[n];
		int size = 0;
		for (int i = 0; i < n; i++) {
			rs[i] = build(pts, i == 0 ? mode : ALT_MODES[i], ALT_OFFSETS[i], avoid, away);
			if (rs[i] == null) {
				return fail(cancel ? ERR_CANCELLED : ERR_AVOID);
			}
			size += rs[i].xs.length * 16 + rs[i].pieces() * 8;
		}
		boolean online;
		synchronized (lock) {
			if (cancel) {
				cancel = false;
				return fail(ERR_CANCELLED);
			}
			routes = rs;
			selected = 0;
			highlighted = 0;
			version++;
			lastMode = mode;
			lastOption = option;
			errInfo.routes = n;
			errInfo.ret = 0;
			errInfo.rpRet = 0;
			online = onlineType == 1;
		}
		if (online) {
			HPKintrAPI.reportFlow(1, size, (int) (System.currentTimeMillis() - t0));
		}
		return 0;
	}

	/** Stops a plan running on another thread; that plan returns ERR_CANCELLED. */
	public int cancelRouteCalc() {
		cancel = true;
		return 0;
	}

	/**
	 * Plans again from the car through the pass points not yet reached, with the last mode;
	 * the start becomes the car's position.
	 */
	public int replan(boolean disturbed) {
		HPLocAPI loc = env.getLocAPI();
		long[] car = loc.car();
		int reached = loc.passesReached();
		int mode;
		synchronized (lock) {
			if (car == null || car[0] <= 0 || car[1] <= 0) {
				return fail(ERR_PARAM);
			}
			HPWPoint p = new HPWPoint();
			p.setX(car[0]);
			p.setY(car[1]);
			start = copy(p, "我的位置");
			for (int i = 0; i < reached && !passes.isEmpty(); i++) {
				passes.remove(0);
			}
			mode = lastMode;
		}
		return plan(mode, 0x01);
	}

	/** Plans again with the last mode and option, as one route. */
	int replanSame() {
		int mode, option;
		synchronized (lock) {
			mode = lastMode;
			option = lastOption & ~0x08;
		}
		return plan(mode, option);
	}

	public int getErrorInfo(HPRPErrorInfo out) {
		synchronized (lock) {
			out.routes = errInfo.routes;
			out.ret = errInfo.ret;
			out.rpRet = errInfo.rpRet;
		}
		return 0;
	}

	public int getNumOfRoutes() {
		synchronized (lock) {
			return routes.length;
		}
	}

	/** (index << 8) | mode of the selected route; 0 without a route. */
	public int getCurSelectedCondition() {
		synchronized (lock) {
			return routes.length == 0 ? 0 : ((selected + 1) << 8) | (routes[selected].mode & 0xff);
		}
	}

	public int clearRoute() {
		synchronized (lock) {
			routes = new Route[0];
			selected = 0;
			highlighted = 0;
			version++;
		}
		return 0;
	}

	/** Params are kept in memory for the engine's life. */
	public int saveParams() {
		return 0;
	}

	public int getOnlineType() {
		synchronized (lock) {
			return onlineType;
		}
	}

	public int switchOnline(int type) {
		synchronized (lock) {
			onlineType = type;
		}
		return 0;
	}

	/** The stand-in has no water, so no route takes a ferry. */
	public boolean containFerry(int mode) {
		return false;
	}

	// ---- multi-route ----

	private int indexOf(int condition) {
		int idx = (condition >> 8) & 0xff;
		return idx >= 1 && idx <= routes.length ? idx - 1 : -1;
	}

	/** Display only: the route drawn on top. */
	public int highlight(int condition) {
		synchronized (lock) {
			int i = indexOf(condition);
			if (i < 0) {
				return -1;
			}
			highlighted = i;
		}
		return 0;
	}

	/** Chooses the route that guidance follows. */
	public int select(int condition) {
		synchronized (lock) {
			int i = indexOf(condition);
			if (i < 0) {
				return -1;
			}
			if (i != selected) {
				selected = i;
				version++;
			}
			highlighted = i;
		}
		return 0;
	}

	public int getEachConditionByIdx(int idx, HPLongResult condition, HPLongResult avoid) {
		synchronized (lock) {
			if (idx < 1 || idx > routes.length) {
				return -1;
			}
			condition.setData(routes[idx - 1].mode);
			avoid.setData(0);
		}
		return 0;
	}

	/** The 1-based index of the route within tolerance (world units) of the point, or -1. */
	public int hittestMultiRoute(HPLPoint world, int tolerance, int scale, HPLRect clip) {
		Route[] rs;
		synchronized (lock) {
			rs = routes;
		}
		for (int i = 0; i < rs.length; i++) {
			double[] p = rs[i].project(world.getX(), world.getY(), 0);
			if (p[1] * 3600000 / 111195.0 <= tolerance) {
				return i + 1;
			}
		}
		return -1;
	}

	// ---- roads ----

	Route selectedRoute() {
		synchronized (lock) {
			return routes.length == 0 ? null : routes[selected];
		}
	}

	Route route(int condition) {
		synchronized (lock) {
			int i = (condition >> 8) & 0xff;
			return i == 0 ? (routes.length == 0 ? null : routes[selected]) : (i <= routes.length ? routes[i - 1] : null);
		}
	}

	int version() {
		synchronized (lock) {
			return version;
		}
	}

	int addAvoidRoad(int uid, int cell) {
		HPRoadUID r = new HPRoadUID();
		r.setUID(uid);
		r.setCellID(cell);
		synchronized (lock) {
			avoidRoads.add(r);
		}
		return 0;
	}

	/** Road UIDs from the car's road on, up to maxDis metres ahead. */
	public int getUIDs(int radius, int maxDis, HPRoadUID[] out, HPLongResult inOutNum) {
		Route r = selectedRoute();
		if (r == null) {
			inOutNum.setData(0);
			return -1;
		}
		double along = env.getLocAPI().along(r);
		int n = 0;
		for (int k = 0; k < r.pieces() && n < inOutNum.getData() && n < out.length; k++) {
			if (r.cum[k + 1] < along) {
				continue;
			}
			if (r.cum[k] > along + maxDis) {
				break;
			}
			out[n].setUID(r.uid[k]);
			out[n].setCellID(r.cell[k]);
			n++;
		}
		inOutNum.setData(n);
		return 0;
	}

	private int shapeOf(HPRoadUID uid, HPWPoint[] out, int from, int cap) {
		Route[] rs;
		synchronized (lock) {
			rs = routes;
		}
		for (Route r : rs) {
			for (int k = 0; k < r.pieces(); k++) {
				if (r.uid[k] == uid.getUID() && r.cell[k] == uid.getCellID()) {
					int n = from;
					for (int v = k; v <= k + 1 && n < cap; v++) {
						if (n > 0 && out[n - 1].getX() == r.xs[v] && out[n - 1].getY() == r.ys[v]) {
							continue;
						}
						out[n].setX(r.xs[v]);
						out[n].setY(r.ys[v]);
						n++;
					}
					return n;
				}
			}
		}
		return -1;
	}

	public int getShapePointsOfRoadUID(HPRoadUID uid, HPWPoint[] out, HPLongResult inOutNum) {
		int n = shapeOf(uid, out, 0, Math.min(out.length, inOutNum.getData()));
		inOutNum.setData(Math.max(0, n));
		return n < 0 ? -1 : 0;
	}

	public int getShapePointsOfRoadUIDEx(HPRoadUID[] uids, int num, HPWPoint[] out, HPLongResult inOutNum) {
		int cap = Math.min(out.length, inOutNum.getData());
		int n = 0;
		for (int i = 0; i < num && i < uids.length; i++) {
			int m = shapeOf(uids[i], out, n, cap);
			if (m >= 0) {
				n = m;
			}
		}
		inOutNum.setData(n);
		return 0;
	}

	/** The road of the route nearest to the point, within radius metres; 0 when found. */
	public int getNearestRoadUIDByPoint(HPWPoint p, int radius, HPRoadUID out) {
		Route r = selectedRoute();
		if (r == null || p == null) {
			return -1;
		}
		double[] pr = r.project(p.getX(), p.getY(), 0);
		if (pr[1] > radius) {
			return -1;
		}
		out.setUID(r.uid[(int) pr[2]]);
		out.setCellID(r.cell[(int) pr[2]]);
		return 0;
	}

	/** Distance along the route to the point's projection, and its distance off the route. */
	public int getPointToStartDistance(HPWPoint p, int radius, HPLongResult dist, HPLongResult perp) {
		Route r = selectedRoute();
		if (r == null) {
			dist.setData(0);
			perp.setData(0);
			return -1;
		}
		double[] pr = r.project(p.getX(), p.getY(), 0);
		dist.setData((int) Math.round(pr[0]));
		perp.setData((int) Math.round(pr[1]));
		return pr[1] <= radius ? 0 : -1;
	}

	public int getARoadUIDs(HPRoadUID[] out, HPLongResult inOutNum) {
		synchronized (lock) {
			int n = Math.min(avoidRoads.size(), Math.min(out.length, inOutNum.getData()));
			for (int i = 0; i < n; i++) {
				out[i].setUID(avoidRoads.get(i).getUID());
				out[i].setCellID(avoidRoads.get(i).getCellID());
			}
			inOutNum.setData(n);
		}
		return 0;
	}

	/** Sets the avoided roads; null or 0 clears them. */
	public int setARoadUIDs(HPRoadUID[] uids, short num, short reserved) {
		synchronized (lock) {
			avoidRoads.clear();
			for (int i = 0; uids != null && i < num && i < uids.length; i++) {
				HPRoadUID r = new HPRoadUID();
				r.setUID(uids[i].getUID());
				r.setCellID(uids[i].getCellID());
				avoidRoads.add(r);
			}
		}
		return 0;
	}

	// ---- traffic ----

	/**
	 * Traffic along the selected route as runs {from, length, state} (metres): the traffic
	 * service's road states placed on the route, and state 0 (no data) between them.
	 */
	private List<int[]> tmcRuns() {
		List<int[]> runs = new ArrayList<int[]>();
		Route r = selectedRoute();
		if (r == null) {
			return runs;
		}
		CldKtmc tmc = CldKtmc.getInstance();
		CldRoadStatus[] st = new CldRoadStatus[tmc.getRoadStatusCount()];
		for (int i = 0; i < st.length; i++) {
			st[i] = new CldRoadStatus();
		}
		// A new Integer object: the service writes the count into it, as the native library does.
		Integer count = new Integer(st.length);
		tmc.getAllRoadStatus(st, count);
		int pos = 0;
		int total = (int) Math.round(r.total());
		for (int i = 0; i < count.intValue() && pos < total; i++) {
			int end = Math.min(total, st[i].Distance + st[i].Length);
			if (st[i].Distance > pos) {
				runs.add(new int[] { pos, st[i].Distance - pos, 0 });
				pos = st[i].Distance;
			}
			if (end > pos) {
				runs.add(new int[] { pos, end - pos, st[i].Status });
				pos = end;
			}
		}
		if (pos < total) {
			runs.add(new int[] { pos, total - pos, 0 });
		}
		return runs;
	}

	public int getRpRoadTMCStateNum() {
		return tmcRuns().size();
	}

	/** Run index: dis gets the run's distance from the start; the item its state and length. */
	public int getRpRoadTMCStateItem(int index, HPLongResult dis, NaviMdRPRoadTmcStateItem item) {
		List<int[]> runs = tmcRuns();
		if (index < 0 || index >= runs.size()) {
			return -1;
		}
		dis.setData(runs.get(index)[0]);
		if (item != null) {
			item.setLength(runs.get(index)[1]);
			item.setState(runs.get(index)[2]);
		}
		return 0;
	}
}
