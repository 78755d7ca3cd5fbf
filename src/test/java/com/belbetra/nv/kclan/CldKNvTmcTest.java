/*
 * Drives the traffic client CldKNvTmc with traffic files placed in the test environment's data
 * folder, and watches it through a listener that records each callback name in calls and opens
 * latches. A test writes ols/ktmc.txt, may plan a 4 km route and place the car, then requests an
 * update and waits for the success latch. It then queries events ahead on the route, events on one
 * road, tap hits, sorting, event details, the engine switches or the spoken route state. Setup
 * turns traffic and reported events on and sets the listener. Teardown stops the task, drops the
 * voice listener and the route, and stops the environment.
 */
package com.belbetra.nv.kclan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.nv.TestEnv;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.CldRouteTest;
import com.belbetra.nv.route.CldRoute.RoutePlanParam;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;
import hmi.packages.HPTMCAPI;
import hmi.packages.HPVoiceAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Traffic on a 4 km route due east; each test writes its own traffic file. */
@RunWith(RobolectricTestRunner.class)
public class CldKNvTmcTest {
	/**
	 * Uses the route test's origin and its km-to-world-unit scales, so pt() and route() place
	 * points on the same grid, for example X + 4 * KX for 4 km east.
	 */
	static final long X = CldRouteTest.X, Y = CldRouteTest.Y, KX = CldRouteTest.KX, KY = CldRouteTest.KY;

	/**
	 * Data folder returned by TestEnv.start(); write() puts ols/ktmc.txt under it.
	 */
	private String path;
	/**
	 * Synchronized because listener callbacks fill it while the test thread waits on latches and
	 * then reads it as a string such as "[success, firstSuccess]".
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Opened by each map-update success; volatile so a callback thread sees the fresh latch that
	 * update() puts in place.
	 */
	private volatile CountDownLatch updated = new CountDownLatch(1);
	/**
	 * Opened once by either first-result callback, success or failure. JUnit makes a new test
	 * instance per test, so each test starts with this latch closed.
	 */
	private final CountDownLatch first = new CountDownLatch(1);

	/**
	 * Only four callbacks record anything; the network and data-changed callbacks are empty, so
	 * they never show up in calls.
	 */
	private final CldKNvTmc.ICldKNvTmcListener listener = new CldKNvTmc.ICldKNvTmcListener() {
		public void onUpdateUTmcSuccess() {
			calls.add("firstSuccess");
			first.countDown();
		}

		public void onUpdateTmcFailed() {
			calls.add("failedTip");
		}

		public void onUpdateSucessToUpdateMap() {
			calls.add("success");
			updated.countDown();
		}

		public void OnTMCDataChanged() {
		}

		public void onNetStatusExcept() {
		}

		public void onNetStatusNormal() {
		}

		public void onUpdateUTmcFailed() {
			calls.add("firstFailed");
			first.countDown();
		}
	};

	@Before
	public void setUp() {
		path = TestEnv.start();
		// Both switches start on, and tests that need one off turn it off themselves.
		CldKclanSetting.setRcEventOpen(true);
		CldKclanSetting.setTmcOpen(true);
		// getInstance() returns one shared client, so this test instance's listener is set again
		// for every test.
		CldKNvTmc.getInstance().setKNvTmcListener(listener);
	}

	@After
	public void tearDown() {
		// Stops the update task before the route and environment go, so no later callback records
		// into this test's list.
		CldKNvTmc.getInstance().stopTask();
		CldVoiceApi.setVoiceListener(null);
		CldRoute.clearRoute();
		TestEnv.stop();
	}

	static String pt(double kx, double ky) {
		// Rounds each offset to a whole world unit: pt(1.3, 0) is X + round(1.3 * KX), Y, which is
		// 1.3 km along the route line.
		return (X + Math.round(kx * KX)) + "," + (Y + Math.round(ky * KY));
	}

	static void write(String path, String... lines) {
		try {
			// FileOutputStream truncates the file, so each call replaces all earlier lines. Events
			// left out of a later write are gone on the next update.
			new File(path + "/ols").mkdirs();
			FileOutputStream out = new FileOutputStream(path + "/ols/ktmc.txt");
			for (String l : lines) {
				out.write((l + "\n").getBytes("UTF-8"));
			}
			out.close();
		} catch (IOException e) {
			// Turns the checked I/O error into a test failure.
			throw new AssertionError(e);
		}
	}

	/** A route 4 km east from (X,Y); the car at kx km along it. */
	static void route(double carKx) {
		RoutePlanParam p = RoutePlanParam.newInstance();
		p.setStart(CldRouteTest.pos(X, Y, "甲"));
		p.setDestination(CldRouteTest.pos(X + 4 * KX, Y, "乙"));
		// 0 means the plan succeeded; the route runs along y = Y from the origin to 4 km east.
		assertEquals(0, CldRouteTest.plan(p));
		HPDefine.HPWPoint car = new HPDefine.HPWPoint(X + Math.round(carKx * KX), Y);
		// The car is put on the route at carKx km and guidance is updated. With the car at 1.5 km,
		// the tests expect a state that starts at 2.2 km to lie 700 m ahead.
		CldMapApi.setNMapCenter(car);
		CldGuide.updateGuide(false);
	}

	/** The usual data: closed road at 1.3 km (behind a car at 1.5), congestion at 2.2, an accident at 3.3. */
	private void writeUsual() {
		// Tests rely on these facts of this data: the second field is the event ID; ID 12 is the
		// accident at 3.3 to 3.4 km; ID 14 lies 5 to 6 km off the route line; the two S lines are
		// road states at 0.5 to 0.8 km and 2.2 to 2.6 km.
		write(path, "V|T1",
				"E|11|1|8|1|1|0|" + pt(1.3, 0) + "|" + pt(1.5, 0) + "||深圳|深南大道|甲|乙|道路封闭",
				"E|12|2|3|2|1|0|" + pt(3.3, 0) + "|" + pt(3.4, 0) + "||深圳|深南大道|丙|丁|事故",
				"E|13|2|2|2|1|1|" + pt(2.6, 0) + "|" + pt(2.7, 0) + "||深圳|深南大道|||货车限行",
				"E|14|2|7|2|1|0|" + pt(2.5, 5) + "|" + pt(2.5, 6) + "||深圳|北环大道|||施工",
				"S|0|1|0|0|" + pt(0.5, 0) + "|" + pt(0.8, 0) + "|深圳|深南大道|a|b|",
				"S|0|2|0|0|" + pt(2.2, 0) + "|" + pt(2.6, 0) + "|深圳|深南大道|c|d|");
	}

	private void update() {
		// A new latch is needed before the request. A latch already opened by an earlier update
		// would let await return before this update finishes.
		updated = new CountDownLatch(1);
		CldKNvTmc.getInstance().update(true);
		TestEnv.await(updated, 10);
	}

	/** The first result of the process is announced once: as in a fresh process. */
	static void freshProcess() throws Exception {
		// isFirstUpdate is private, so it is set by reflection. Setting it to true lets this test
		// see the once-only first-result callback, whatever earlier tests on the shared client
		// already did.
		Field once = CldKNvTmc.class.getDeclaredField("isFirstUpdate");
		once.setAccessible(true);
		once.setBoolean(CldKNvTmc.getInstance(), true);
	}

	@Test
	public void manualUpdateReachesTheApp() throws Exception {
		freshProcess();
		writeUsual();
		// Starts the client's task before the manual update(true).
		CldKNvTmc.getInstance().startTask();
		update();
		TestEnv.await(first, 10);
		// The map-update callback arrives before the first-result one, and the static success flag
		// is set.
		assertEquals("[success, firstSuccess]", calls.toString());
		assertTrue(CldKNvTmc.isUpdateTMCTitleSuccess);
	}

	@Test
	public void updateWithoutDataFails() throws Exception {
		freshProcess();
		// No traffic file was written. The only record is firstFailed: failedTip is absent and the
		// updated latch is never opened.
		CldKNvTmc.getInstance().update(true);
		TestEnv.await(first, 10);
		assertEquals("[firstFailed]", calls.toString());
		assertFalse(CldKNvTmc.isUpdateTMCTitleSuccess);
	}

	@Test
	public void clearedListenerHearsNoMore() {
		CldKNvTmc.getInstance().setKNvTmcListener(null);
		// a result as the traffic library hands it over
		CldKNvTmc.getInstance().updateResultDealWith(0, 0, 2);
		assertEquals("[]", calls.toString());
	}

	@Test
	public void trafficAheadOnTheRoute() {
		writeUsual();
		route(1.5);
		update();
		CldEventInfo[] ahead = CldKNvTmc.getInstance().getRouteRcEvent();
		assertNotNull(ahead);
		// the closed road and the slow state are behind the car, the truck event is filtered,
		// the event off the route is not on it
		assertEquals(2, ahead.length);
		// The road state comes first as a ROUTE_RC_TYPE entry. It starts at 2.2 km, so 2.2 − 1.5 =
		// 0.7 km gives Distance 700, and 2.6 − 2.2 = 0.4 km gives Length 400, each within 30.
		assertEquals(CldKNvTmc.ROUTE_RC_TYPE, ahead[0].Type);
		assertEquals("车多拥堵", ahead[0].eventDesc.EventDesc);
		assertEquals(700, ahead[0].Distance, 30);
		assertEquals(400, ahead[0].Length, 30);
		// The accident, ID 12, starts at 3.3 km, so 3.3 − 1.5 = 1.8 km gives Distance 1800.
		assertEquals(12, ahead[1].ID);
		assertEquals(1800, ahead[1].Distance, 30);
		// Status 2 while the congested state lies ahead; once the file holds no state line it
		// drops to 0.
		assertEquals(2, CldKNvTmc.getInstance().getRouteStatus());

		// The merged list keeps the same two entries for this data.
		CldEventInfo[] merged = CldKNvTmc.getInstance().getBeHeavyRouteRcEvent();
		assertEquals(2, merged.length);

		// a new file is read on the next update: the road is clear now, with one event ahead
		write(path, "E|12|2|3|2|1|0|" + pt(3.3, 0) + "|" + pt(3.4, 0) + "||深圳|深南大道|丙|丁|事故");
		update();
		assertEquals(1, CldKNvTmc.getInstance().getRouteRcEvent().length);
		assertEquals(0, CldKNvTmc.getInstance().getRouteStatus());
	}

	@Test
	public void trafficOnOneRoad() {
		// The state at 2.2 to 2.4 km is alone on its road, while the closed-road event ID 21 and a
		// state share 3.2 to 3.4 km.
		write(path, "S|0|2|0|0|" + pt(2.2, 0) + "|" + pt(2.4, 0) + "|深圳|深南大道|c|d|",
				"E|21|1|8|1|1|0|" + pt(3.2, 0) + "|" + pt(3.4, 0) + "||深圳|深南大道|e|f|道路封闭",
				"S|0|3|0|0|" + pt(3.2, 0) + "|" + pt(3.4, 0) + "|深圳|深南大道|e|f|");
		route(0);
		update();
		// Finds the route road nearest the 2.2 km point within 50. Here 22 * KX / 10 is integer
		// division, so the point can differ from pt(2.2, 0) by less than one unit.
		HPRoadUID road = CldRoute.getNearestRoadUIDByPoint(new HPDefine.HPWPoint(X + 22 * KX / 10, Y), 50);
		CldEventInfo[] rc = CldKNvTmc.getInstance().getRcEventByRoadId(road.getUID());
		assertEquals(1, rc.length);
		assertEquals(CldKNvTmc.ROUTE_RC_TYPE, rc[0].Type);
		// The lone state appears as one route entry whose Reason 2 matches the third field of its
		// S line.
		assertEquals(2, rc[0].Reason);
		// a road closed by a type 1 event: its state is hidden behind the event
		road = CldRoute.getNearestRoadUIDByPoint(new HPDefine.HPWPoint(X + 32 * KX / 10, Y), 50);
		rc = CldKNvTmc.getInstance().getRcEventByRoadId(road.getUID());
		assertEquals(1, rc.length);
		assertEquals(21, rc[0].ID);
	}

	@Test
	public void tapOnAnEventIcon() {
		writeUsual();
		route(0);
		update();
		// Screen point of the accident at 3.3 km. The tap 3 px right and 2 px up still hits it, so
		// a hit is an area around the icon, not one pixel.
		HPDefine.HPPoint s = CldCoordinateConvert.world2Screen(X + 33 * KX / 10, Y);
		List<CldEventInfo> hit = CldKNvTmc.getInstance().getClickAreaRC(s.getX() + 3, s.getY() - 2);
		assertEquals(1, hit.size());
		assertEquals(12, hit.get(0).ID);
		assertEquals("事故", hit.get(0).eventDesc.EventDesc);
		// with the traffic layer closed nothing is hit
		CldKclanSetting.setTmcOpen(false);
		assertEquals(0, CldKNvTmc.getInstance().getClickAreaRC(s.getX(), s.getY()).size());
	}

	@Test
	public void tapResultsByReasonPriority() {
		// a reported congestion, a closed road and an accident at one place
		write(path, "E|31|2|2|2|0|0|" + pt(1, 1) + "|" + pt(1, 1) + "||深圳|a|||拥堵",
				"E|32|2|3|2|1|0|" + pt(1, 1) + "|" + pt(1, 1) + "||深圳|b|||事故",
				"E|33|2|8|1|1|0|" + pt(1, 1) + "|" + pt(1, 1) + "||深圳|c|||封闭");
		// No route is planned here; all three events sit at pt(1, 1) and are tapped at one screen
		// point.
		update();
		HPDefine.HPPoint s = CldCoordinateConvert.world2Screen(X + KX, Y + KY);
		List<CldEventInfo> hit = CldKNvTmc.getInstance().getClickAreaRC(s.getX(), s.getY());
		// Hits are ordered by reason, highest first: 33 with reason 8, then 32 with 3, then 31
		// with 2.
		assertEquals(3, hit.size());
		assertEquals(33, hit.get(0).ID);
		assertEquals(32, hit.get(1).ID);
		assertEquals(31, hit.get(2).ID);
		// reported events are left out while their icons are off
		CldKNvTmc.getInstance().setBlDisplayREIcon(false);
		// One of the three hits drops out once reported-event icons are off.
		assertEquals(2, CldKNvTmc.getInstance().getClickAreaRC(s.getX(), s.getY()).size());
	}

	@Test
	public void sortManyEvents() {
		List<CldEventInfo> l = new ArrayList<CldEventInfo>();
		for (int i = 0; i < 40; i++) {
			CldEventInfo e = new CldEventInfo();
			// i % 3 == 0 holds for 0, 3, …, 39, so 14 events get reason 8 and 26 get reason 2.
			e.Reason = i % 3 == 0 ? 8 : 2;
			e.ID = i;
			l.add(e);
		}
		CldKNvTmc.getInstance().sortEvent(l);
		// 14 closed roads first, then the congestions in their order
		assertEquals(39, l.get(13).ID);
		assertEquals(1, l.get(14).ID);
		assertEquals(38, l.get(39).ID);
	}

	@Test
	public void eventDetail() {
		writeUsual();
		update();
		// Two requests share one latch counted down by each callback, so the wait ends only after
		// both have answered.
		final CountDownLatch done = new CountDownLatch(2);
		final CldEventDetail[] got = new CldEventDetail[1];
		// Slot 0 is for ID 12 and slot 1 for ID 999.
		final int[] err = new int[2];
		CldKNvTmc.getInstance().getEventDetail(12, new CldKNvTmc.IKtmcEvDetailListener() {
			public void onGetResult(int errCode, CldEventDetail d) {
				err[0] = errCode;
				got[0] = d;
				done.countDown();
			}
		});
		CldKNvTmc.getInstance().getEventDetail(999, new CldKNvTmc.IKtmcEvDetailListener() {
			public void onGetResult(int errCode, CldEventDetail d) {
				err[1] = errCode;
				done.countDown();
			}
		});
		TestEnv.await(done, 10);
		assertEquals(0, err[0]);
		assertEquals(12, got[0].EventInfo.ID);
		// The detail joins event 12's road name, its from and to names and its description.
		assertEquals("深南大道 丙-丁 事故", got[0].Detail);
		// No line of the file has ID 999, so that request ends with a non-zero code.
		assertTrue(err[1] != 0);
	}

	@Test
	public void switchesAreStoredAndGivenToTheEngine() {
		// Reads settings straight from the engine's TMC API, to see what the setting calls handed
		// to it.
		HPTMCAPI tmc = CldNvBaseEnv.getHpSysEnv().getTMCAPI();
		HPTMCAPI.HPTMCUserSettings u = new HPTMCAPI.HPTMCUserSettings();
		HPTMCAPI.HPTMCSysSettings sys = new HPTMCAPI.HPTMCSysSettings();
		tmc.getSysSettings(sys);
		// The engine's icon count matches the count CldKNvClanBase reports.
		assertEquals(CldKNvClanBase.getInstance().getTMCIconNums(), sys.getNumOfIcons());

		CldKclanSetting.setTmcOpen(false);
		tmc.getUserSettings(u);
		assertTrue(u.isClosed());
		// The switch is also stored: reading the key with default true returns false, so a value
		// was written.
		assertFalse(CldSetting.getBoolean("cld_kclan_isTmcOpen", true));
		CldKclanSetting.setTmcOpen(true);
		tmc.getUserSettings(u);
		assertFalse(u.isClosed());

		CldKclanSetting.setRcEventOpen(false);
		tmc.getUserSettings(u);
		// Turning reported events off clears both icon flags in the engine and the stored switch.
		assertFalse(u.isDisplayEIcon());
		assertFalse(u.isBlDisplayREIcon());
		assertFalse(CldKclanSetting.isRcEventOpen());

		// Closing by conditions closes the engine and sets the long route interval. Opening again
		// reopens it with a 300 s interval and event icons shown.
		CldKNvTmc.getInstance().openOrCloseKtmcByConditions(false);
		tmc.getUserSettings(u);
		assertTrue(u.isClosed());
		assertEquals(CldKNvTmc.OFF_UPDATE_TMC_ROAD_LONG_INTERVEL, u.getUpdateRouteIntervalS());
		CldKclanSetting.setRcEventOpen(true);
		CldKNvTmc.getInstance().openOrCloseKtmcByConditions(true);
		tmc.getUserSettings(u);
		assertFalse(u.isClosed());
		assertTrue(u.isDisplayEIcon());
		assertEquals(300, u.getUpdateRouteIntervalS());

		// The voice switch reaches the guidance engine's voice settings in both directions.
		CldKNvTmc.getInstance().setIsPlayTmcVoice(true);
		HPGuidanceAPI.HPGDVoiceSettings v = new HPGuidanceAPI.HPGDVoiceSettings();
		CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().getVoiceSettings(v);
		assertTrue(v.isTmc());
		CldKNvTmc.getInstance().setIsPlayTmcVoice(false);
		CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().getVoiceSettings(v);
		assertFalse(v.isTmc());
	}

	@Test
	public void changedRouteStateIsSpokenOnce() {
		writeUsual();
		route(1.5);
		update();
		final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch stopped = new CountDownLatch(1);
		// onTextReplace sees each text passed to the voice engine, so spoken counts what was said;
		// OnStop opens the latch.
		CldVoiceApi.setVoiceListener(new CldVoiceApi.IVoiceListener() {
			public int onTextReplace(int id, String text, HPDefine.HPString out) {
				spoken.add(text);
				return 0;
			}

			public int onStart() {
				return 0;
			}

			public int OnStop() {
				stopped.countDown();
				return 0;
			}
		});
		CldKNvTmc tmc = CldKNvTmc.getInstance();
		// Route events are fetched before the status is read, the same order
		// trafficAheadOnTheRoute uses.
		tmc.getRouteRcEvent();
		CldKNvTmc.KTMCWgtSwhStatus st = CldKNvTmc.KTMCWgtSwhStatus.valueof(tmc.getRouteStatus());
		// With the car at 1.5 km and congestion ahead, status 2 maps to STATUSRED.
		assertEquals(CldKNvTmc.KTMCWgtSwhStatus.STATUSRED, st);
		tmc.playRcStatusVoice("前方拥堵", 1, 12, st);
		TestEnv.await(stopped, 10);
		HPVoiceAPI voice = CldNvBaseEnv.getHpSysEnv().getVoiceAPI();
		// Yields for at most 5 s until the engine stops playing, so the second call meets an idle
		// voice.
		for (long end = System.currentTimeMillis() + 5000; voice.isPlaying() && System.currentTimeMillis() < end;) {
			Thread.yield();
		}
		// the same state again, with the voice free: not queued
		tmc.playRcStatusVoice("前方拥堵", 1, 12, st);
		assertFalse(voice.isPlaying());
		// Only the first call was spoken: the repeated state was dropped, not queued.
		assertEquals(1, spoken.size());
		assertEquals("前方拥堵", spoken.get(0));
	}
}
