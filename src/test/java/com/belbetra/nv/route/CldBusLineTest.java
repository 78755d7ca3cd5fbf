/*
 * Tests the transit planner singleton CldBusLine against the shared test environment. Each plan
 * starts at the fixed origin of CldRouteTest and ends at an offset given in its per-kilometre
 * units. The static plan helper waits on a latch for the listener's answer, so a test reads the
 * schemes, the selection or the map's display list only after the planner has answered. tearDown
 * clears the route before stopping the environment, because the singleton would otherwise carry
 * schemes into the next test.
 */
package com.belbetra.nv.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldChangeSegment;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldPtsChangeScheme;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldShapeCoords;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldWalkSegment;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPWPoint;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bus and subway plans and drawing the chosen scheme. */
@RunWith(RobolectricTestRunner.class)
public class CldBusLineTest {
	/**
	 * Reuses the origin and the per-kilometre offsets of CldRouteTest, so both test classes plan
	 * in the same area; for example, 8 * KX, 2 * KY is about 8 km east and 2 km north.
	 */
	static final long X = CldRouteTest.X, Y = CldRouteTest.Y, KX = CldRouteTest.KX, KY = CldRouteTest.KY;

	@Before
	public void setUp() {
		TestEnv.start();
	}

	@After
	public void tearDown() {
		// The planner is a singleton, so its schemes and selection outlive the test unless they
		// are cleared here, before the environment goes down.
		CldBusLine.getInstance().clearRoute();
		TestEnv.stop();
	}

	/** Plans from (X,Y) to dx,dy away and waits; returns 0 or the failure code. */
	static int plan(long dx, long dy, int mode) {
		CldBusLine.BusRoutePlanParam p = new CldBusLine.BusRoutePlanParam();
		p.setStart(CldRouteTest.pos(X, Y, "甲"));
		p.setDestination(CldRouteTest.pos(X + dx, Y + dy, "乙"));
		p.setPlanMode(mode);
		p.setDistrict(440304);
		final CountDownLatch done = new CountDownLatch(1);
		// Starts at 1, not 0, so a plan that never calls back is not read as success; the
		// one-element array lets the anonymous listener write the result.
		final int[] res = { 1 };
		CldBusLine.getInstance().planoute(p, new CldRoute.IRoutePlanListener() {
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
			}
		});
		// Only success and failure count the latch down, so a cancelled or silent plan leaves res
		// at 1 once the wait ends.
		TestEnv.await(done, 10);
		return res[0];
	}

	static void assertAt(CldShapeCoords c, long x, long y) {
		assertEquals(x, c.getX());
		assertEquals(y, c.getY());
	}

	@Test
	public void walkRideWalkSchemes() {
		CldBusLine bus = CldBusLine.getInstance();
		// About 8 km east and 2 km north, far enough that the recommended plan must offer two or
		// more schemes.
		assertEquals(0, plan(8 * KX, 2 * KY, CldBusLine.BusPlanMode.MODE_RECOMMEND));
		List<CldPtsChangeScheme> all = bus.getAllBusLine();
		assertTrue(all.size() >= 2);
		// After a plan, the first scheme is the selected one.
		assertSame(all.get(0), bus.getSelectBusLine());
		assertTrue(bus.isPlannedRoute());
		for (CldPtsChangeScheme s : all) {
			List<CldWalkSegment> walks = s.getListOfWScheme();
			List<CldShapeCoords> first = walks.get(0).getListOfShapeCoords();
			List<CldShapeCoords> last = walks.get(walks.size() - 1).getListOfShapeCoords();
			// Every scheme starts and ends on foot: the first walk begins at the start and the
			// last walk ends at the destination.
			assertAt(first.get(0), X, Y);
			assertAt(last.get(last.size() - 1), X + 8 * KX, Y + 2 * KY);
			// Walks and rides alternate, so n rides need n + 1 walks; for example, 2 rides take 3
			// walks.
			assertEquals(s.getNumOfChangeScheme() + 1, s.getNumOfWalkScheme());
			for (CldChangeSegment ride : s.getListOfCScheme()) {
				assertEquals(2, ride.getType());
				assertTrue(ride.getDistance() > 1000);
				assertTrue(ride.getListOfStation().size() >= 2);
			}
		}
		// The order of the schemes is fixed for this trip: the first has two rides and the second
		// has one.
		assertEquals(2, all.get(0).getNumOfChangeScheme());
		assertEquals(1, all.get(1).getNumOfChangeScheme());
		bus.setSelectBusLine(all.get(1));
		assertSame(all.get(1), bus.getSelectBusLine());

		// KX / 10 is about 100 m, too short to plan; the failed plan also drops the earlier
		// schemes, so isPlannedRoute turns false.
		assertTrue(plan(KX / 10, 0, CldBusLine.BusPlanMode.MODE_RECOMMEND) != 0);
		assertFalse(bus.isPlannedRoute());
		assertEquals(0, plan(3 * KX, 0, CldBusLine.BusPlanMode.MODE_BUS_ONLY));
		bus.clearRoute();
		// clearRoute empties both the scheme list and the selection.
		assertTrue(bus.getAllBusLine().isEmpty());
		assertNull(bus.getSelectBusLine());
	}

	@Test
	public void aPlanStillPendingAtDestroyEndsAsCancelled() throws Exception {
		CldBusLine bus = CldBusLine.getInstance();
		CldBusLine.BusRoutePlanParam p = new CldBusLine.BusRoutePlanParam();
		p.setStart(CldRouteTest.pos(X, Y, "甲"));
		p.setDestination(CldRouteTest.pos(X + 3 * KX, Y, "乙"));
		final CountDownLatch cancelled = new CountDownLatch(1);
		// Reads the private syncLock by reflection, so the test can hold the same monitor that the
		// planner's answer needs.
		Field lock = CldBusLine.class.getDeclaredField("syncLock");
		lock.setAccessible(true);
		// The answer waits for the lock, so it comes after destroy.
		synchronized (lock.get(bus)) {
			bus.planoute(p, new CldRoute.IRoutePlanListener() {
				public void onRoutePlanStart() {
				}

				public void onRoutePlanSucess() {
				}

				public void onRoutePlanFail(int code) {
				}

				public void onRoutePlanCancle() {
					cancelled.countDown();
				}
			});
			// destroy runs while the plan is still pending, so the listener must end it with
			// onRoutePlanCancle.
			bus.destroy();
		}
		// Only the cancel callback counts this latch down, so success or failure alone does not
		// end the wait.
		TestEnv.await(cancelled, 10);
	}

	@Test
	public void redrawShowsTheSelectedScheme() {
		// Centres the map on (X + 1.5 km, Y), halfway along the 3 km trip, at zoom level 6.
		CldMapApi.setNMapCenter(new HPWPoint(X + 3 * KX / 2, Y));
		CldMapApi.setZoomLevel(6);
		assertEquals(0, plan(3 * KX, 0, CldBusLine.BusPlanMode.MODE_BUS_ONLY));
		CldChangeSegment ride = CldBusLine.getInstance().getSelectBusLine().getListOfCScheme().get(0);
		// The boarding label that the map should draw: the first station name, then "上车；", then
		// the line name.
		String board = ride.getListOfStation().get(0).getName() + "上车；" + ride.getPathLineName();
		// Forces a redraw, so the display list of the master view holds the selected scheme.
		CldMapController.getInstatnce().updateMap(true);
		List<String> dl = CldNvBaseEnv.getHpSysEnv().getGraphicAPI().getDisplayList(HPMapView.MASTER_VSN);
		// Joins the whole display list into one string, so each check can find a fragment anywhere
		// and print the full list when it fails.
		String all = dl.toString();
		assertTrue(all, all.contains("worldpolylinepng n=2 uid=1850000"));
		assertTrue(all, all.contains("width=10"));
		assertTrue(all, all.contains("text \"" + board + "\""));
		assertTrue(all, all.contains("下车\""));
		assertTrue(all, all.contains("uid=1426000"));
		assertTrue(all, all.contains("uid=1428000"));
	}
}
