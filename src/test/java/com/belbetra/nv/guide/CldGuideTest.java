/*
 * Runs route guidance with the car position taken from the map centre. Tests plan a route through
 * CldRouteTest, then either move the map centre by hand and call updateGuide, or let
 * CldNaviEmulator drive the route and refresh guidance on each tick. An Observer collects guidance
 * callbacks into thread-safe lists and latches that the test thread waits on. Other tests read
 * drive statistics from the CldDriveAchievement singleton, junction pictures, service areas from a
 * places file in the data folder, and engine messages. setUp starts the SDK and places the car at
 * the start point; tearDown stops the emulator before it clears the route and stops the SDK.
 */
package com.belbetra.nv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.datastruct.HudGuideInfo;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.CldRoute.RoutePlanParam;
import com.belbetra.nv.route.CldRouteTest;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPGuidanceAPI.HPGDPinInfo;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Guidance on an emulated drive, re-plan off the route, junction view, drive statistics, engine
 * messages.
 */
@RunWith(RobolectricTestRunner.class)
public class CldGuideTest {
	/**
	 * Reuses CldRouteTest's coordinates, and its KX and KY are the steps from which route offsets
	 * here are scaled.
	 */
	static final long X = CldRouteTest.X, Y = CldRouteTest.Y, KX = CldRouteTest.KX, KY = CldRouteTest.KY;

	/** Records what the guidance observer hears. */
	static class Observer implements ICldGuideObserver {
		/**
		 * Copy-on-write lists, because the test thread reads them while callbacks may still be
		 * adding.
		 */
		final List<Integer> rem = new CopyOnWriteArrayList<Integer>();
		final List<Object> passes = new CopyOnWriteArrayList<Object>();
		final CountDownLatch arrived = new CountDownLatch(1);
		final CountDownLatch yawed = new CountDownLatch(1);
		final CountDownLatch overSpeed = new CountDownLatch(1);
		/**
		 * volatile so the test thread sees the values written by callbacks.
		 */
		volatile int near;
		volatile Object dest;

		public void onArriveDest(Object o) {
			dest = o;
			arrived.countDown();
		}

		public void onArriveDestNear() {
			near++;
		}

		public void onStart() {
		}

		public void onHudUpdate(HudGuideInfo hudGuideInfo) {
		}

		public void onGuideUpdate(HPGuidanceAPI.HPGDInfo info) {
			rem.add(info.getRemDistance());
		}

		public void onCancle() {
		}

		public void onArrivePass(Object o) {
			passes.add(o);
		}

		public void onYaWingPlanStart() {
		}

		public void onYaWingPlanFail(int code) {
		}

		public void onYaWingPlanSuccess() {
			yawed.countDown();
		}

		public void onOverSpeed(int speed) {
			overSpeed.countDown();
		}
	}

	/**
	 * JUnit makes a new test instance per test, so each test gets a fresh Observer and its counts
	 * never carry over.
	 */
	private Observer observer = new Observer();
	private String dir;

	@Before
	public void setUp() {
		dir = TestEnv.start();
		// Places the car at the route start (X, Y) before any plan.
		CldMapApi.setNMapCenter(point(X, Y));
		CldGuide.setGuideObserver(observer);
	}

	@After
	public void tearDown() {
		// The emulator is stopped first, so no further tick calls updateGuide once the route is
		// cleared.
		CldNaviEmulator.getInstance().stop();
		CldGuide.setGuideObserver(null);
		CldRoute.clearRoute();
		TestEnv.stop();
	}

	static HPWPoint point(long x, long y) {
		HPWPoint p = new HPWPoint();
		p.setX(x);
		p.setY(y);
		return p;
	}

	/** start at (X,Y), a pass point dx east, the destination dy north of it. */
	static void plan(long dx, long dy) {
		RoutePlanParam p = RoutePlanParam.newInstance();
		p.setStart(CldRouteTest.pos(X, Y, "甲"));
		p.getPassLst().add(CldRouteTest.pos(X + dx, Y, "乙"));
		p.setDestination(CldRouteTest.pos(X + dx, Y + dy, "丙"));
		// CldRouteTest.plan returns 0 on success.
		assertEquals(0, CldRouteTest.plan(p));
	}

	/** Starts guidance and the emulator at the fastest level, refreshing guidance on each tick. */
	static void drive(boolean loop) {
		CldGuide.onStartGuide();
		CldNaviEmulator emu = CldNaviEmulator.getInstance();
		assertEquals(0, emu.init());
		// With loop false, the drive ends at the destination; the tick-listener test passes true
		// to keep ticking.
		emu.setLoop(loop);
		emu.setEmuLevel(CldNaviEmulator.EMU_LEVEL.FASTEST);
		assertEquals(CldNaviEmulator.EMU_LEVEL.FASTEST, emu.getCurLevel());
		emu.setEmuListener(new CldNaviEmulator.EmuListener() {
			public void onStart() {
			}

			public void onStop() {
			}

			public void onPause() {
			}

			public void onReSume() {
			}

			public void onUpdate() {
				// Each emulator tick refreshes guidance, which in turn fires the observer
				// callbacks.
				CldGuide.updateGuide(true);
			}
		});
		emu.start();
	}

	@Test
	public void emulatedDriveIsGuidedToPassAndDestination() {
		// The pass point is KX/3 east of the start, and the destination is KY/3 north of the pass
		// point.
		plan(KX / 3, KY / 3);
		drive(false);
		TestEnv.await(observer.arrived, 30);
		assertEquals(1, observer.passes.size());
		assertEquals("乙", ((HPRPPosition) observer.passes.get(0)).getName());
		assertEquals("丙", ((HPRPPosition) observer.dest).getName());
		// The near-destination callback fires exactly once in this drive.
		assertEquals(1, observer.near);
		int first = observer.rem.get(0);
		// The remaining distance starts above 500, never grows between updates, and ends below 20.
		assertTrue(first > 500);
		for (int i = 1; i < observer.rem.size(); i++) {
			assertTrue(observer.rem.get(i) <= observer.rem.get(i - 1));
		}
		assertTrue(observer.rem.get(observer.rem.size() - 1) < 20);
		HPWPoint car = CldMapApi.getNMapCenter();
		// The car ends within 20 of the destination at (X+KX/3, Y+KY/3).
		assertTrue(HPMathAPI.distance(car.getX(), car.getY(), X + KX / 3, Y + KY / 3) < 20);
	}

	@Test
	public void driveStatisticsAfterArrival() {
		plan(KX / 5, KY / 10);
		// The planned total, read before driving, is the yardstick for the statistics below.
		int total = CldGuide.getGdInfo(false).getTotalDistance();
		drive(false);
		TestEnv.await(observer.arrived, 30);
		CldDriveAchievement a = CldDriveAchievement.getInstance();
		// The step that reaches the destination ends navigation before it is counted (at most
		// one 36 m tick and the last metres); getDriveDistance adds 50.
		assertTrue(a.getDriveDistance() - 50 > total - 80);
		assertTrue(a.getDriveDistance() - 50 <= total);
		// For example, a total of 9000 gives 9000 / 90 = 100, so the drive time must lie from 99
		// to 103.
		assertTrue(a.getDriveTime() >= total / 90 - 1 && a.getDriveTime() <= total / 90 + 3);
		assertEquals(0, a.getNumOfYaWing());
	}

	@Test
	public void overSpeedIsCountedOnceEachTimeTheCarGoesOver() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Granted so the GPS fix set next can be read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Location speed is in m/s: 120 / 3.6 is about 33.3 m/s, i.e. 120 km/h.
		fix.setSpeed(120 / 3.6f);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		plan(KX / 4, KY / 4);
		// 324 km/h on a normal road (limit 60) all the way.
		drive(false);
		TestEnv.await(observer.overSpeed, 10);
		TestEnv.await(observer.arrived, 30);
		// The car is over the limit for the whole drive, yet the over-speed is counted only once.
		assertEquals(1, CldDriveAchievement.getInstance().getNumOfOverSpeed());
	}

	@Test
	public void averageSpeedStartsAfreshAfterAReset() {
		CldDriveAchievement a = CldDriveAchievement.getInstance();
		a.setSpeedAverage(100);
		// resetParams drops the earlier 100, so the average reflects 20 alone.
		a.resetParams();
		a.setSpeedAverage(20);
		assertEquals(20, a.getSpeedAverage(), 0.01);
	}

	@Test
	public void carOffTheRouteGetsARePlan() {
		// The pass point lies 2*KX east of the start on the same y, so the first leg runs along y
		// = Y.
		plan(2 * KX, KY);
		CldGuide.onStartGuide();
		// The car jumps to KY/2 north of the first leg, halfway along it, well off the route.
		long cx = X + KX, cy = Y + KY / 2;
		CldMapApi.setNMapCenter(point(cx, cy));
		CldGuide.updateGuide(true);
		TestEnv.await(observer.yawed, 10);
		// onYaWingPlanSuccess (synchronized on CldGuide) counts the yaw after telling the observer.
		synchronized (CldGuide.class) {
		}
		// The re-plan starts from the car's position.
		HPRPPosition start = CldRoute.getStart();
		assertEquals(cx, start.getPoint().getX());
		assertEquals(cy, start.getPoint().getY());
		assertEquals(1, CldDriveAchievement.getInstance().getNumOfYaWing());
		// The jump off the route is not driven distance, and the re-plan adds none.
		assertEquals(50, CldDriveAchievement.getInstance().getDriveDistance());
		CldGuide.updateGuide(true);
		// After one more update, the remaining distance equals the new plan's total, within 1.
		assertEquals(observer.rem.get(observer.rem.size() - 1), CldGuide.getGdInfo(false).getTotalDistance(), 1);
	}

	@Test
	public void junctionPictureNearATurn() {
		plan(KX, KY);
		// The car is 8/10 of the way to the turn at the pass point (X+KX), where a junction view
		// of type 1 exists.
		CldMapApi.setNMapCenter(point(X + KX * 8 / 10, Y));
		CldGuide.updateGuide(false);
		HPGuidanceAPI.HPGDInfo gd = CldGuide.getGdInfo(false);
		assertEquals(1, gd.getJv().getType());
		// An int buffer of 120*90 matches the requested width and height.
		Bitmap bm = CldGuide.getJvPicJoinTurn(0, 120, 90, new int[120 * 90]);
		assertNotNull(bm);
		assertEquals(120, bm.getWidth());
		assertEquals(X + KX, CldGuide.getLinkGuidePoint(gd).getPoint().getX());
		assertNotNull(CldGuide.getCurrentJVPic(0, 1, gd, new byte[80 * 60 * 2], 80 * 60 * 2, new int[80 * 60], 80 * 60));

		// At 3/10 of the way, the junction view type is 0 and no picture is returned.
		CldMapApi.setNMapCenter(point(X + KX * 3 / 10, Y));
		CldGuide.updateGuide(false);
		gd = CldGuide.getGdInfo(false);
		assertEquals(0, gd.getJv().getType());
		assertNull(CldGuide.getJvPicJoinTurn(0, 120, 90, new int[120 * 90]));
	}

	@Test
	public void serviceAreasAheadOnTheRoute() throws Exception {
		plan(4 * KX, KY);
		// Service areas (1106) 0.1 km off the route at 3.5, 1, 4.5 and 2.5 km along it, one behind
		// the car, one 1 km off the route; a petrol station (1101) on it.
		FileOutputStream out = new FileOutputStream(dir + "/places.txt");
		out.write(("P|1|C|1106|" + (X + 35 * KX / 10) + "|" + (Y - KY / 10) + "|0\n"
				+ "P|2|A|1106|" + (X + KX) + "|" + (Y + KY / 10) + "|0\n"
				+ "P|3|D|1106|" + (X + 41 * KX / 10) + "|" + (Y + KY / 2) + "|0\n"
				+ "P|4|B|1106|" + (X + 25 * KX / 10) + "|" + (Y + KY / 10) + "|0\n"
				+ "P|5|E|1106|" + (X + KX / 5) + "|" + Y + "|0\n"
				+ "P|6|F|1106|" + (X + 2 * KX) + "|" + (Y + KY) + "|0\n"
				+ "P|7|G|1101|" + (X + 15 * KX / 10) + "|" + Y + "|0\n").getBytes("UTF-8"));
		out.close();
		// The car is at KX/2, past E; only A, B and C come back, ordered by distance along the
		// route, and C keeps its point south of the route.
		CldMapApi.setNMapCenter(point(X + KX / 2, Y));
		CldGuide.updateGuide(false);
		List<HPGDPinInfo> sas = CldGuide.getFarSAs(CldGuide.getGdInfo(false));
		assertEquals(3, sas.size());
		assertEquals("A", sas.get(0).getName());
		assertEquals(X + KX, sas.get(0).getPoint().getX());
		assertEquals("B", sas.get(1).getName());
		assertEquals("C", sas.get(2).getName());
		assertEquals(Y - KY / 10, sas.get(2).getPoint().getY());
	}

	@Test
	public void registeredListenerHearsEmulatorTicks() {
		final CountDownLatch heard = new CountDownLatch(3);
		ICldEngineMsgListener l = new ICldEngineMsgListener() {
			public boolean isNeedHandle(int msgId) {
				// Message 1025 is heard on emulator ticks; three of them are awaited.
				return msgId == 1025;
			}

			public void onMessageReceive(int msgId, int arg1, int arg2) {
				heard.countDown();
			}
		};
		CldEngine.getInstance().registEngineListener(l);
		plan(KX, KY);
		// Looping keeps the emulator running until three messages have been heard.
		drive(true);
		TestEnv.await(heard, 10);
		CldEngine.getInstance().removeEngineListener(l);
	}
}
