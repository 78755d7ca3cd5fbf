// Stand-in for the online bus/subway journey planner: computes walk-ride-walk schemes locally
// from the two points and the plan type, and answers on its own thread.
package com.belbetra.ols.api;

import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldChangeSegment;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldPtsChangeScheme;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldShapeCoords;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldStation;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldWalkSegment;

import hmi.packages.HPMathAPI;

import java.util.ArrayList;
import java.util.List;

public class CldKBusSearchAPI {

	/** Error codes: a point is missing or not positive; the points are too close for a ride. */
	public static final int ERR_POINT = 1;
	public static final int ERR_TOO_CLOSE = 2;
	/** Rides longer than this (metres) take one change, unless fewer changes is asked. */
	private static final int CHANGE_LEN = 5000;

	private static CldKBusSearchAPI instance;

	public static synchronized CldKBusSearchAPI getInstance() {
		if (instance == null) {
			instance = new CldKBusSearchAPI();
		}
		return instance;
	}

	public static class CldBusPlanType {
		/** 0 bus and subway, 1 bus only, 2 subway only. */
		public int planTool;
		/** 1 recommend, 2 less walking, 0 fewer changes. */
		public int planFavorite = 1;
	}

	public interface ICldBusRoutePlanListener {
		void onGetResult(int errorCode, List<CldPtsChangeScheme> list);
	}

	/**
	 * Plans on a new thread: walk to a stop near the start, ride (with one change on a long
	 * ride) to a stop near the destination, walk on. The first scheme follows the plan type;
	 * the second walks twice as far and never changes.
	 */
	public int getBusRoutePlan(final CldShapeCoords start, final CldShapeCoords dest, int district,
			final CldBusPlanType type, final ICldBusRoutePlanListener listener) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				List<CldPtsChangeScheme> list = null;
				if (start == null || dest == null || start.getX() <= 0 || start.getY() <= 0
						|| dest.getX() <= 0 || dest.getY() <= 0) {
					code = ERR_POINT;
				} else {
					CldBusPlanType pt = type != null ? type : new CldBusPlanType();
					int walk = pt.planFavorite == 2 ? 150 : (pt.planFavorite == 0 ? 500 : 300);
					double d = HPMathAPI.distance(start.getX(), start.getY(), dest.getX(), dest.getY());
					if (d < 4 * walk + 200) {
						code = ERR_TOO_CLOSE;
					} else {
						list = new ArrayList<CldPtsChangeScheme>();
						list.add(scheme(start, dest, d, walk, pt.planTool, pt.planFavorite != 0));
						list.add(scheme(start, dest, d, 2 * walk, pt.planTool, false));
					}
				}
				if (listener != null) {
					listener.onGetResult(code, list);
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return 0;
	}

	private static CldShapeCoords along(CldShapeCoords a, CldShapeCoords b, double f) {
		return new CldShapeCoords(a.getX() + Math.round((b.getX() - a.getX()) * f),
				a.getY() + Math.round((b.getY() - a.getY()) * f));
	}

	private static int len(CldShapeCoords a, CldShapeCoords b) {
		return (int) Math.round(HPMathAPI.distance(a.getX(), a.getY(), b.getX(), b.getY()));
	}

	private static CldWalkSegment walk(CldShapeCoords a, CldShapeCoords b) {
		List<CldShapeCoords> pts = new ArrayList<CldShapeCoords>();
		pts.add(a);
		pts.add(b);
		return new CldWalkSegment(pts, len(a, b));
	}

	/** A ride with a stop every 800 m (bus) or 1500 m (subway), both ends included. */
	private static CldChangeSegment ride(CldShapeCoords a, CldShapeCoords b, int tool, int no) {
		int dist = len(a, b);
		int type = tool == 1 ? 1 : (tool == 2 ? 2 : (dist > 3000 ? 2 : 1));
		int number = (int) ((a.getX() / 3600 + b.getY() / 3600) % 90) + no + 1;
		String line = type == 2 ? "地铁" + number + "号线" : number + "路";
		int n = Math.max(1, Math.round(dist / (type == 2 ? 1500f : 800f)));
		List<CldShapeCoords> pts = new ArrayList<CldShapeCoords>();
		List<CldStation> stations = new ArrayList<CldStation>();
		for (int i = 0; i <= n; i++) {
			pts.add(along(a, b, (double) i / n));
			stations.add(new CldStation(line + "第" + (i + 1) + "站"));
		}
		return new CldChangeSegment(pts, dist, type, stations, line);
	}

	private static CldPtsChangeScheme scheme(CldShapeCoords s, CldShapeCoords e, double d,
			int walk, int tool, boolean mayChange) {
		double f = walk / d;
		CldShapeCoords stopA = along(s, e, f);
		CldShapeCoords stopB = along(s, e, 1 - f);
		List<CldWalkSegment> walks = new ArrayList<CldWalkSegment>();
		List<CldChangeSegment> rides = new ArrayList<CldChangeSegment>();
		walks.add(walk(new CldShapeCoords(s.getX(), s.getY()), stopA));
		if (mayChange && d - 2 * walk > CHANGE_LEN) {
			// Change at the middle: walk 60 m sideways to the other line's stop.
			CldShapeCoords m1 = along(s, e, 0.5);
			double g = 60 / d;
			CldShapeCoords m2 = new CldShapeCoords(m1.getX() - Math.round((e.getY() - s.getY()) * g),
					m1.getY() + Math.round((e.getX() - s.getX()) * g));
			rides.add(ride(stopA, m1, tool, 0));
			walks.add(walk(m1, m2));
			rides.add(ride(m2, stopB, tool, 1));
		} else {
			rides.add(ride(stopA, stopB, tool, 0));
		}
		walks.add(walk(stopB, new CldShapeCoords(e.getX(), e.getY())));
		return new CldPtsChangeScheme(new CldShapeCoords(s.getX(), s.getY()),
				new CldShapeCoords(e.getX(), e.getY()), walks, rides);
	}
}
