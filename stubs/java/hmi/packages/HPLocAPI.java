// Stand-in for the navigation engine's locator (hmi native library): places the car (the
// emulated car, or else navigation centre 0, where the position feed puts it) on the route and
// tells guidance when a pass point or the destination is reached, and where the car moved.
package hmi.packages;

import hmi.packages.HPDefine.HPWPoint;

import java.util.ArrayList;
import java.util.List;

public class HPLocAPI {

	/** Metres off the route beyond which a re-plan is asked for. */
	static final int OFF_ROUTE = 80;
	/** Metres before a pass point or the destination at which it counts as reached. */
	static final int ARRIVE = 15;

	private final HPSysEnv env;
	private final Object lock = new Object();
	private int refreshType;
	private int routeVersion = -1;
	private int lap;
	private double along;
	private long carX;
	private long carY;
	private int passed;
	private boolean arrived;

	public HPLocAPI(HPSysEnv env) {
		this.env = env;
	}

	public static class HPLocRefreshResult {
		boolean needToReplan;
		int disturbedType;

		public boolean isNeedToReplan() {
			return needToReplan;
		}

		public int getDisturbedType() {
			return disturbedType;
		}
	}

	/** 0 none, 1 all, 3 car only; the car and centre 0 follow the position in every type. */
	public int setRefreshType(int type) {
		synchronized (lock) {
			refreshType = type;
		}
		return 0;
	}

	/** The position is kept in memory. */
	public int saveCurrentPosition() {
		return 0;
	}

	/**
	 * Takes the car from the running emulator, or else from navigation centre 0; moves centre 0
	 * to it, projects it on the route, asks for a re-plan when it is off the route, and calls
	 * the guidance listener's onNotify(0, pass) and onNotify(1, destination) once each; tells
	 * guidance the car and its road's type for the over-speed prompt.
	 */
	public int refreshNavigation(HPLocRefreshResult out) {
		HPRoutePlanAPI rp = env.getRoutePlanAPI();
		HPRoutePlanAPI.Route r = rp.selectedRoute();
		int ver = rp.version();
		double[] emu = env.getEmuAPI().state();
		long x, y;
		double at = -1;
		if (emu != null) {
			x = (long) emu[0];
			y = (long) emu[1];
			if (emu[3] == ver) {
				at = emu[2];
			}
			HPWPoint c = new HPWPoint();
			c.setX(x);
			c.setY(y);
			env.getMapView().setCenter(0, c);
		} else {
			HPWPoint c = new HPWPoint();
			env.getMapView().getCenter(0, c);
			x = c.getX();
			y = c.getY();
		}
		boolean off = false;
		int roadType = -1;
		List<Object[]> notes = new ArrayList<Object[]>();
		synchronized (lock) {
			boolean fresh = ver != routeVersion || (emu != null && (int) emu[4] != lap);
			if (fresh) {
				routeVersion = ver;
				lap = emu != null ? (int) emu[4] : 0;
				along = 0;
				passed = 0;
				arrived = false;
			}
			carX = x;
			carY = y;
			if (r != null && x > 0 && y > 0) {
				if (at < 0) {
					double[] p = r.project(x, y, along);
					at = p[0];
					off = p[1] > OFF_ROUTE;
				}
				if (!off) {
					along = at;
					roadType = fresh ? -1 : r.type[(int) r.at(along)[2]];
					while (passed < r.passAt.length && along >= r.passAt[passed] - ARRIVE) {
						notes.add(new Object[] { 0, r.points[passed + 1] });
						passed++;
					}
					if (!arrived && along >= r.total() - ARRIVE) {
						arrived = true;
						notes.add(new Object[] { 1, r.points[r.points.length - 1] });
					}
				}
			}
		}
		if (out != null) {
			out.needToReplan = off;
			out.disturbedType = 0;
		}
		env.getGuidanceAPI().carMoved(x, y, roadType);
		for (Object[] n : notes) {
			env.getGuidanceAPI().notifyListener((Integer) n[0], n[1]);
		}
		return 0;
	}

	/** The car as last refreshed, or null before any refresh. */
	long[] car() {
		synchronized (lock) {
			return routeVersion < 0 ? null : new long[] { carX, carY };
		}
	}

	int passesReached() {
		synchronized (lock) {
			return passed;
		}
	}

	/** Metres driven along the route; 0 if the route is not the one last refreshed. */
	double along(HPRoutePlanAPI.Route r) {
		synchronized (lock) {
			return routeVersion == env.getRoutePlanAPI().version() ? along : 0;
		}
	}
}
