/*
 * Tests the static car and walking planner CldRoute, together with the route details that CldGuide
 * reports, on a small map around a fixed origin. The helpers build a plan from the origin through
 * one pass point to a destination, then block on a latch until the listener answers and reduce
 * that answer to 0 or a code. The Avoid class does the same for avoid requests. The planned route,
 * the avoided roads and the traffic states live in static engine state, which tearDown clears
 * before stopping the environment. X, Y, KX and KY are also used by CldBusLineTest.
 */
package com.belbetra.nv.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.route.CldRoute.HMIRPERRORCODE;
import com.belbetra.nv.route.CldRoute.RoutePlanMode;
import com.belbetra.nv.route.CldRoute.RoutePlanNetMode;
import com.belbetra.nv.route.CldRoute.RoutePlanOption;
import com.belbetra.nv.route.CldRoute.RoutePlanParam;
import com.belbetra.nv.setting.CldKclanSetting;

import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPMathAPI;
import hmi.packages.HPOSALDefine.NaviMdRPRoadTmcStateItem;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Car and walking routes, alternatives, details, avoided roads, traffic. */
@RunWith(RobolectricTestRunner.class)
public class CldRouteTest {
	/**
	 * The origin in world units; every plan here is built from it by offsets of KX and KY.
	 */
	public static final long X = 410817200, Y = 81362500;
	/** About 1 km east and north, in world units. */
	public static final long KX = 35070, KY = 32376;

	/**
	 * The data directory that TestEnv.start returns; routeTrafficStates writes the traffic file
	 * under it.
	 */
	private String dir;

	@Before
	public void setUp() {
		dir = TestEnv.start();
	}

	@After
	public void tearDown() {
		CldRoute.clearRoute();
		TestEnv.stop();
	}

	public static HPRPPosition pos(long x, long y, String name) {
		HPRPPosition p = new HPRPPosition();
		HPWPoint w = new HPWPoint();
		w.setX(x);
		w.setY(y);
		p.setPoint(w);
		p.setName(name);
		return p;
	}

	/** start A, pass B (2 km east), destination C (1.5 km north of B). */
	static RoutePlanParam param(int mode, int option) {
		RoutePlanParam p = RoutePlanParam.newInstance();
		p.setStart(pos(X, Y, "甲"));
		p.getPassLst().add(pos(X + 2 * KX, Y, "乙"));
		// 3 * KY / 2 = 48564, about 1.5 km north of the pass point B.
		p.setDestination(pos(X + 2 * KX, Y + 3 * KY / 2, "丙"));
		p.setPlanMode(mode);
		p.setPlanOption(option);
		return p;
	}

	/** Plans and waits; returns 0 or the failure code. */
	public static int plan(RoutePlanParam p) {
		final CountDownLatch done = new CountDownLatch(1);
		// MIN_VALUE means that no callback ran; it differs from 0 for success and from 1 for
		// cancel.
		final int[] res = { Integer.MIN_VALUE };
		// A non-zero value returned by planRoute itself takes precedence over what the listener
		// reported.
		int ret = CldRoute.planRoute(p, new CldRoute.IRoutePlanListener() {
			public void onRoutePlanStart() {
			}

			public void onRoutePlanSucess() {
				res[0] = 0;
				done.countDown();
			}

			public void onRoutePlanFail(int code) {
				res[0] = code;
				done.countDown();
			}

			public void onRoutePlanCancle() {
				// Cancel is mapped to 1, so callers can tell it apart from success.
				res[0] = 1;
				done.countDown();
			}
		});
		TestEnv.await(done, 10);
		return ret != 0 ? ret : res[0];
	}

	/** Hears the end of an avoid request: 0 on success, else the failure code. */
	static class Avoid implements CldRoute.IAvoidRoadListner {
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Starts at 1, so a missing callback is not read as success; the field is volatile because
		 * the callbacks may write it from another thread.
		 */
		volatile int res = 1;

		public void onAvoidSucess() {
			res = 0;
			done.countDown();
		}

		public void onAvoidFail(int code) {
			res = code;
			done.countDown();
		}

		/**
		 * Blocks on the latch before reading res, so the caller sees the final answer.
		 */
		int result() {
			TestEnv.await(done, 10);
			return res;
		}
	}

	/**
	 * The straight-line length start→pass→destination, from HPMathAPI.distance; for param() it is
	 * about 2 km + 1.5 km = 3.5 km, the length expected of a route on straight roads.
	 */
	static double legs(RoutePlanParam p) {
		HPWPoint a = p.getStart().getPoint(), b = p.getPassLst().get(0).getPoint(), c = p.getDestination().getPoint();
		return HPMathAPI.distance(a.getX(), a.getY(), b.getX(), b.getY())
				+ HPMathAPI.distance(b.getX(), b.getY(), c.getX(), c.getY());
	}

	/**
	 * Flattens the road UIDs of every detail item in route order, so a test can ask whether a road
	 * is still on the route.
	 */
	static List<Integer> routeUids() {
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < CldGuide.getNumOfRouteDetailItem(); i++) {
			for (HPRoadUID u : CldGuide.getRouteDetaiUIDs(i)) {
				l.add(u.getUID());
			}
		}
		return l;
	}

	@Test
	public void carAndWalkingRoutesWithPassAndErrors() {
		final List<int[]> flow = new ArrayList<int[]>();
		// Records each statistic callback as {type, size, ms} during the online plan.
		CldEngine.setFlowListener(new HPKintrAPI.HPKintrStatistListener() {
			public void onStatistRecall(int type, int size, int ms) {
				flow.add(new int[] { type, size, ms });
			}
		});
		RoutePlanParam car = param(RoutePlanMode.MOD_RECOMMEND, RoutePlanOption.OP_SINGLE);
		car.setPlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
		assertEquals(0, plan(car));
		// Removes the listener before counting, so later calls cannot add entries: one online plan
		// gives exactly one record, with a positive size.
		CldEngine.setFlowListener(null);
		assertEquals(1, flow.size());
		assertTrue(flow.get(0)[1] > 0);
		assertTrue(CldRoute.isPlannedRoute());
		assertEquals(1, CldRoute.getNumOfPass());
		assertEquals("乙", CldRoute.getPass(0).getName());
		assertEquals("丙", CldRoute.getDestination().getName());
		int carLen = CldGuide.getGdInfo(false).getTotalDistance();
		// The route length is within 1% of the straight legs, e.g. within about 35 on 3.5 km.
		assertEquals(legs(car), carLen, legs(car) * 0.01);
		HPLongResult d = new HPLongResult(), t = new HPLongResult();
		// Index 1 is the route of the single-route plan; its time is kept to compare with the
		// walk.
		CldRoute.getMulRouteDisAndTime(1, d, t);
		int carTime = t.getData();

		// A walk avoiding a point on the first leg goes round it.
		RoutePlanParam walk = param(RoutePlanMode.MOD_WALK, RoutePlanOption.OP_SINGLE);
		// (X + KX, Y) lies about 1 km along the 2 km first leg, so the walk has to go round it.
		walk.getAvoidLst().add(pos(X + KX, Y, "丁"));
		assertEquals(0, plan(walk));
		assertEquals(1, CldRoute.getNumOfAvoid());
		assertEquals("丁", CldRoute.getAvoid(0).getName());
		int walkLen = CldGuide.getGdInfo(false).getTotalDistance();
		// The detour makes the walk more than 50 longer than the car route.
		assertTrue(walkLen > carLen + 50);
		CldRoute.getMulRouteDisAndTime(1, d, t);
		// walkLen * 3.6 / 5 is how many seconds that many metres take at 5 km/h; for example, 3600
		// gives 2592, checked within 5.
		assertEquals(walkLen * 3.6 / 5, t.getData(), 5);
		assertTrue(t.getData() > 5 * carTime);

		RoutePlanParam bad = param(RoutePlanMode.MOD_RECOMMEND, RoutePlanOption.OP_SINGLE);
		bad.setStart(pos(0, 0, "零"));
		// A start at (0, 0) makes the plan end with HMI_RP_ERROR_PARAM.
		assertEquals(HMIRPERRORCODE.HMI_RP_ERROR_PARAM, plan(bad));
		RoutePlanParam near = RoutePlanParam.newInstance();
		near.setStart(pos(X, Y, "甲"));
		// KX / 100 is about 10 m, too short for an online plan.
		near.setDestination(pos(X + KX / 100, Y, "丁"));
		near.setPlanNetMode(RoutePlanNetMode.NET_MODE_ONLINE);
		assertEquals(HMIRPERRORCODE.HMI_RP_ERROR_ONLINE_SHORT, plan(near));
		// The failed plans still leave a planned route: the walk from before.
		assertTrue(CldRoute.isPlannedRoute());
	}

	@Test
	public void threeAlternativesAndSelection() {
		RoutePlanParam p = param(RoutePlanMode.MOD_RECOMMEND, RoutePlanOption.OP_MULT);
		assertEquals(0, plan(p));
		// OP_MULT yields three routes, numbered 1 to 3; len has four slots, so that len[i] holds
		// route i.
		assertEquals(3, CldRoute.getNumOfMulRoute());
		Set<Integer> lens = new HashSet<Integer>();
		int[] len = new int[4];
		for (int i = 1; i <= 3; i++) {
			HPLongResult d = new HPLongResult(), t = new HPLongResult();
			assertEquals(0, CldRoute.getMulRouteDisAndTime(i, d, t));
			assertTrue(t.getData() > 0);
			len[i] = d.getData();
			lens.add(d.getData());
		}
		// The three routes differ in length.
		assertEquals(3, lens.size());
		// In this set, route 2 is the minimum-time one.
		assertEquals(RoutePlanMode.MOD_MIN_TIME, CldRoute.getPlanModeOfMulRouteByIndex(2, false));
		// Selecting route 3 makes it the guided route, so the guide's total distance becomes that
		// route's length.
		assertEquals(0, CldRoute.selectMulRoute(3));
		assertEquals(len[3], CldGuide.getGdInfo(false).getTotalDistance());
		// Only indices 1 to 3 exist, so 4 returns -1.
		assertEquals(-1, CldRoute.selectMulRoute(4));
		assertFalse(CldRoute.containHighWay(3));
		assertFalse(CldRoute.containFerry());
	}

	@Test
	public void longCarRoadIsAHighwayUnlessLessHighway() {
		// Shenzhen to Haikou, about 480 km.
		RoutePlanParam p = RoutePlanParam.newInstance();
		p.setStart(pos(X, Y, "深圳"));
		p.setDestination(pos(397188000, 72108000, "海口"));
		p.setPlanMode(RoutePlanMode.MOD_RECOMMEND);
		assertEquals(0, plan(p));
		// A recommended route this long contains a highway; the same param is then replanned with
		// MOD_LESS_HIGHWAY and has none.
		assertTrue(CldRoute.containHighWay(1));
		p.setPlanMode(RoutePlanMode.MOD_LESS_HIGHWAY);
		assertEquals(0, plan(p));
		assertFalse(CldRoute.containHighWay(1));
	}

	@Test
	public void detailItemsUidsShapesAndSummary() {
		RoutePlanParam p = param(RoutePlanMode.MOD_RECOMMEND, RoutePlanOption.OP_SINGLE);
		assertEquals(0, plan(p));
		// One item a road: the start, 甲-乙 (2 km), 乙-丙 (1.5 km), the destination.
		assertEquals(4, CldGuide.getNumOfRouteDetailItem());
		assertEquals("甲", CldGuide.getRouteDetailItem(0).getName());
		assertEquals("乙-丙", CldGuide.getRouteDetailItem(2).getName());
		assertEquals("丙", CldGuide.getRouteDetailItem(3).getName());
		// getLength is the distance from the start to where an item begins: 乙-丙 begins 2 km out,
		// and the destination item begins at the full 3.5 km.
		assertEquals(legs(p), CldGuide.getRouteDetailItem(3).getLength(), 1);
		assertEquals(2000, CldGuide.getRouteDetailItem(2).getLength(), 20);
		List<Integer> uids = routeUids();
		int first = CldGuide.getRouteDetaiUIDs(1).size();
		// Each of the two roads is split into at least two UIDs, and no UID appears twice on the
		// route.
		assertTrue(first >= 2 && uids.size() - first >= 2);
		assertEquals(uids.size(), new HashSet<Integer>(uids).size());

		HPWPoint[] pts = new HPWPoint[10];
		// A road of n UIDs has n + 1 shape points, from the start at X to the pass point at X + 2
		// km.
		assertEquals(first + 1, CldGuide.getShapePointsOfRoad(1, pts));
		assertEquals(X, pts[0].getX());
		assertEquals(X + 2 * KX, pts[first].getX());
		ArrayList<HPWPoint> shape = CldGuide.getRouteShapes(50, 100000);
		// The whole route shape has one point more than the route has UIDs, the same count as one
		// chain of road pieces joined end to end.
		assertEquals(uids.size() + 1, shape.size());

		HPWPoint onRoute = new HPWPoint();
		onRoute.setX(X + 2 * KX);
		onRoute.setY(Y + KY);
		// (X + 2 km, Y + 1 km) lies on the second leg, so the nearest road within 50 must be one
		// of the route's UIDs.
		HPRoadUID near = CldRoute.getNearestRoadUIDByPoint(onRoute, 50);
		assertTrue(uids.contains(near.getUID()));

		// Roads of 1.6, 1.2 and 0.9 km: the two longest are the main ones.
		p = RoutePlanParam.newInstance();
		p.setStart(pos(X, Y, "Home"));
		p.getPassLst().add(pos(X + 16 * KX / 10, Y, "Mall"));
		p.getPassLst().add(pos(X + 16 * KX / 10, Y + 12 * KY / 10, "School"));
		p.setDestination(pos(X + 7 * KX / 10, Y + 12 * KY / 10, "Harbour"));
		assertEquals(0, plan(p));
		// With 2, both descriptions name the two longest roads in route order, joined by →; the
		// 0.9 km road is left out.
		assertEquals("Home-Mall→Mall-School", CldRoute.getRouteMainRoadSimpleDesc(2));
		assertEquals("Home-Mall→Mall-School", CldRoute.getRouteMainRoadSimpleDescEx(2));
	}

	@Test
	public void avoidingARoadAndClearing() {
		assertEquals(0, plan(param(RoutePlanMode.MOD_RECOMMEND, RoutePlanOption.OP_SINGLE)));
		int before = CldGuide.getGdInfo(false).getTotalDistance();
		List<HPRoadUID> road = CldGuide.getRouteDetaiUIDs(2);
		final int avoided = road.get(0).getUID();
		Avoid a = new Avoid();
		// Avoids every UID of detail item 2, the 乙-丙 road; the replan drops the first of them, and
		// the avoid list then holds as many UIDs as the item had.
		CldRoute.avoidRoadByRoadDetailItem(2, a);
		assertEquals(0, a.result());
		assertFalse(routeUids().contains(avoided));
		assertEquals(road.size(), CldRoute.getAvoidRoadUIDs().size());
		assertNotEquals(before, CldGuide.getGdInfo(false).getTotalDistance());
		final int[] res = { 1 };

		// res is read straight after this call, so the callback must run before clearAvoidInfo
		// returns; the clear restores the route and its original length.
		CldRoute.clearAvoidInfo(new CldRoute.ICancleAvoidRoadListner() {
			public void onCancleAvoidSucess() {
				// 10 only marks success; it differs from the initial 1.
				res[0] = 10;
			}

			public void onCancleAvoidFail(int code) {
				res[0] = code;
			}
		});
		assertEquals(10, res[0]);
		assertTrue(routeUids().contains(avoided));
		assertEquals(0, CldRoute.getAvoidRoadUIDs().size());
		assertEquals(before, CldGuide.getGdInfo(false).getTotalDistance());
	}

	@Test
	public void aClearLeavesNoRoadToAvoidAgain() {
		assertEquals(0, plan(param(RoutePlanMode.MOD_RECOMMEND, RoutePlanOption.OP_SINGLE)));
		HPRoadUID first = CldGuide.getRouteDetaiUIDs(1).get(0), second = CldGuide.getRouteDetaiUIDs(2).get(0);
		Avoid a = new Avoid();
		CldRoute.avoidRoadByUIDs(Collections.singletonList(first), a);
		assertEquals(0, a.result());
		// clearAvoidInfo accepts a null listener; after the clear, the second avoid holds just one
		// road, and the first road is back on the route.
		CldRoute.clearAvoidInfo(null);
		assertEquals(0, CldRoute.getAvoidRoadUIDs().size());
		a = new Avoid();
		CldRoute.avoidRoadByUIDs(Collections.singletonList(second), a);
		assertEquals(0, a.result());
		assertEquals(1, CldRoute.getAvoidRoadUIDs().size());
		assertTrue(routeUids().contains(first.getUID()));
	}

	@Test
	public void aFailedAvoidRePlanKeepsOnlyTheRoadsAvoidedBefore() {
		assertEquals(0, plan(param(RoutePlanMode.MOD_RECOMMEND, RoutePlanOption.OP_SINGLE)));
		// Each avoid on the first leg sends it round another detour until none is left: by its
		// first road, then, after a clear, by its whole detail item.
		for (int byItem = 0; byItem < 2; byItem++) {
			CldRoute.clearAvoidInfo(null);
			int before, res;
			do {
				before = CldRoute.getAvoidRoadUIDs().size();
				Avoid a = new Avoid();
				if (byItem == 0) {
					CldRoute.avoidRoadByUIDs(Collections.singletonList(CldGuide.getRouteDetaiUIDs(1).get(0)), a);
				} else {
					CldRoute.avoidRoadByRoadDetailItem(1, a);
				}
				res = a.result();
			} while (res == 0 && before < 100);
			// At least one avoid succeeded before the failure, and the failed replan leaves the
			// number of avoided UIDs where it was.
			assertTrue(res != 0 && before > 0);
			assertEquals(before, CldRoute.getAvoidRoadUIDs().size());
		}
	}

	@Test
	public void avoidingWithNoListenerThrowsNothing() throws Exception {
		assertEquals(0, plan(param(RoutePlanMode.MOD_RECOMMEND, RoutePlanOption.OP_SINGLE)));
		final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions thrown on any thread, so a crash on a background thread still fails
		// the test.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		List<HPRoadUID> road = CldGuide.getRouteDetaiUIDs(1);
		// A snapshot of the threads before the call, used to find the worker threads the call
		// starts.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		CldRoute.avoidRoadByUIDs(road, null);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Joins only new threads that carry the default "Thread-" name, for up to 10 s each,
			// so the avoid has finished before the handler is restored.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
		Thread.setDefaultUncaughtExceptionHandler(was);
		// Comparing the string form puts any thrown exceptions into the failure message.
		assertEquals("[]", thrown.toString());
		assertEquals(road.size(), CldRoute.getAvoidRoadUIDs().size());
	}

	@Test
	public void yawRePlanFlagAfterRouteUnInitAndInitAgain() {
		// Re-initialises the route module on the same system environment; the yaw replanning flag
		// must then start false.
		CldRoute.unInit();
		CldRoute.init(CldNvBaseEnv.getHpSysEnv());
		assertFalse(CldRoute.isYawingReplanningRoute());
	}

	@Test
	public void routeTrafficStates() throws Exception {
		// Before any plan there are no traffic states; a fresh plan has one state for the whole
		// route.
		assertEquals(0, CldRoute.getRouteTmcStateNum());
		assertEquals(0, plan(param(RoutePlanMode.MOD_RECOMMEND, RoutePlanOption.OP_SINGLE)));
		int total = CldGuide.getGdInfo(false).getTotalDistance();
		assertEquals(1, CldRoute.getRouteTmcStateNum());

		// The traffic service reports congestion (state 2) from 0.5 to 0.8 km on the first leg.
		FileOutputStream out = new FileOutputStream(new File(dir, "ols/ktmc.txt"));
		// One line in the text format that the traffic service reads from dir/ols; its two points
		// lie 0.5 km and 0.8 km east of the start, on the first leg.
		out.write(("S|0|2|0|0|" + (X + KX / 2) + "," + Y + "|" + (X + KX * 4 / 5) + "," + Y
				+ "|深圳|深南大道|a|b|\n").getBytes("UTF-8"));
		out.close();
		// Switches both traffic settings on before asking for an update.
		CldKclanSetting.setRcEventOpen(true);
		CldKclanSetting.setTmcOpen(true);
		final CountDownLatch updated = new CountDownLatch(1);
		CldKNvTmc.getInstance().setKNvTmcListener(new CldKNvTmc.ICldKNvTmcListener() {
			public void onUpdateUTmcSuccess() {
			}

			public void onUpdateTmcFailed() {
			}

			public void onUpdateSucessToUpdateMap() {
				updated.countDown();
			}

			public void OnTMCDataChanged() {
			}

			public void onNetStatusExcept() {
			}

			public void onNetStatusNormal() {
			}

			public void onUpdateUTmcFailed() {
			}
		});
		// The wait ends at onUpdateSucessToUpdateMap; the route's states are read after it.
		CldKNvTmc.getInstance().update(true);
		TestEnv.await(updated, 10);

		// The single state splits into three: clear, then congestion from 0.5 to 0.8 km, then
		// clear.
		assertEquals(3, CldRoute.getRouteTmcStateNum());
		HPLongResult dis = new HPLongResult();
		NaviMdRPRoadTmcStateItem item = new NaviMdRPRoadTmcStateItem();
		int sum = 0;
		for (int i = 0; i < 3; i++) {
			assertEquals(0, CldRoute.getRouteTmcItem(i, dis, item));
			// Each item starts where the ones before it end, 0, 500, 800, so the items cover the
			// route without gaps.
			assertEquals(sum, dis.getData());
			assertEquals(i == 1 ? 2 : 0, item.getState());
			sum += item.getLength();
		}
		CldRoute.getRouteTmcItem(1, dis, item);
		assertEquals(500, dis.getData(), 2);
		assertEquals(300, item.getLength(), 2);
		// The lengths add up to the whole route, and index 3 lies past the end, so it returns
		// non-zero.
		assertEquals(total, sum);
		assertTrue(CldRoute.getRouteTmcItem(3, dis, item) != 0);
	}
}
