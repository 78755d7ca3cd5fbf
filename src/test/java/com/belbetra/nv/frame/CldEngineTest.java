/*
 * Checks CldEngine's life cycle through TestEnv. The tests cover the progress callbacks of a
 * start, a stop and restart on one folder that reads data back, a listener registered before start
 * that still hears engine messages after a restart, and map options set before start that shape
 * the first map view. CldEngine is a singleton, so tearDown resets the account and the map options
 * that tests change.
 */
package com.belbetra.nv.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapOptions;
import com.belbetra.ols.api.CldKAccountAPI;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPDefine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Start, stop and start again, engine messages, map options. */
@RunWith(RobolectricTestRunner.class)
public class CldEngineTest {

	@After
	public void tearDown() {
		CldKAccountAPI.getInstance().logout();
		CldEngine.getInstance().setMapOptions(new CldMapOptions());
		TestEnv.stop();
	}

	private static List<String> groups() {
		// Lists group names straight from the engine's address book API rather than through the
		// favourites layer.
		HPAddressBookAPI book = CldNvBaseEnv.getHpSysEnv().getAddrBookAPI();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < book.getGroupCount(); i++) {
			HPDefine.HPStringResult name = new HPDefine.HPStringResult();
			book.getGroupInfo(i, name, 32, null);
			names.add((String) name.getArrayList());
		}
		return names;
	}

	@Test
	public void startReportsProgressAndSucceeds() {
		final List<String> events = new ArrayList<String>();
		TestEnv.start(TestEnv.newDataDir().getAbsolutePath(), new ICldProgressListener() {
			public void onStart() {
				events.add("start");
			}

			public void updateProgress(int step, int total) {
				events.add(step + "/" + total);
			}

			public void onSuccess() {
				events.add("success");
			}

			public void onFailure(int code, String msg) {
				events.add("failure " + code);
			}
		});
		// Progress runs from 0/3 to 2/3 between onStart and onSuccess, with no failure call.
		assertEquals("[start, 0/3, 1/3, 2/3, success]", events.toString());
		assertTrue(CldEngine.getInstance().isCoreInitOK());
		List<String> expected = new ArrayList<String>();
		expected.add("吃喝玩乐");
		expected.add("加油停车");
		// A fresh folder gets these two default groups.
		assertEquals(expected, groups());
	}

	@Test
	public void stopThenStartAgain() {
		String dir = TestEnv.start();
		TestEnv.stop();
		// After stop, the core reports that it is not initialised.
		assertFalse(CldEngine.getInstance().isCoreInitOK());
		TestEnv.start(dir);
		assertTrue(CldEngine.getInstance().isCoreInitOK());
		// the default groups were read back from the data folder, not made twice
		assertEquals(2, groups().size());
	}

	@Test
	public void listenerRegisteredBeforeStartHearsEngineMessages() {
		final List<String> heard = new ArrayList<String>();
		final CountDownLatch got = new CountDownLatch(1);
		ICldEngineMsgListener l = new ICldEngineMsgListener() {
			public boolean isNeedHandle(int msgId) {
				return msgId == 1036;
			}

			public void onMessageReceive(int msgId, int p1, int p2) {
				heard.add(msgId + ":" + p1 + ":" + p2);
				got.countDown();
			}
		};
		CldEngine.getInstance().registEngineListener(l);
		String dir = TestEnv.start();
		// a restart keeps the listener
		TestEnv.stop();
		TestEnv.start(dir);
		CldKAccountAPI.getInstance().login(7, "u7");
		// Triggering a kind-1 cloud update returns 0 and ends in message 1036, whose first
		// argument is that kind.
		assertEquals(0, CldNvBaseEnv.getHpSysEnv().getCommonAPI().updateKCloud(1));
		TestEnv.await(got, 10);
		// Removed so the singleton engine no longer calls into this test's list.
		CldEngine.getInstance().removeEngineListener(l);
		assertEquals("[1036:1:32]", heard.toString());
	}

	@Test
	public void mapOptionsSetBeforeStartGiveTheFirstView() {
		CldMapOptions options = new CldMapOptions();
		options.setMapCenter(new HPDefine.HPWPoint(406800000L, 143280000L));
		options.setMapViewMode(CldMapApi.CldMapAngleView.HmiMapViewMode_north_3D);
		// Set on the singleton before start; the reads below show that the first view already uses
		// these options.
		CldEngine.getInstance().setMapOptions(options);
		TestEnv.start();
		HPDefine.HPWPoint c = CldMapApi.getNMapCenter();
		assertEquals(406800000L, c.getX());
		assertEquals(143280000L, c.getY());
		// The angle view and the view mode both read back as 3 for the chosen north 3D mode.
		assertEquals(3, CldMapApi.getMapAngleView());
		assertEquals(3, CldMapApi.getMapViewMode());
	}
}
