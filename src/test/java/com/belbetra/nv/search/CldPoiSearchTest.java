/*
 * Tests place search through CldPoiSearch and CldPoiNearSearch against a small place table that
 * setUp writes twice: once in world units for offline data, and once divided by 3.6 under ols for
 * the online service. setUp also writes an offline pack file covering 深圳市 only. Every search
 * answers through a listener: run installs a fresh Got, starts the call and blocks until one
 * answer arrives. The network is switched on and off through the Robolectric shadow of
 * ConnectivityManager, which decides whether default-pattern searches go online or offline. The
 * search classes are singletons bound to an engine, so setUp drops them by reflection after each
 * new environment start.
 */
package com.belbetra.nv.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.api.search.CldNvSearchInitOption;
import com.belbetra.nv.api.search.exception.IllegalSearchArgumentException;
import com.belbetra.nv.api.search.poi.*;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.api.CldKPoiSearchAPI;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldShapeCoords;
import com.belbetra.ols.search.bean.Search;
import com.belbetra.ols.search.bean.Spec;

import hmi.packages.HPDefine.HPWPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Place search online and offline, on a small table written by each test. */
@RunWith(RobolectricTestRunner.class)
public class CldPoiSearchTest {

	/**
	 * The map centre in world units; the table is laid out around it, with distances such as ~100
	 * m given for 3500 east.
	 */
	private static final long CX = 410817200, CY = 81362500;
	/** world units: one district (province, cities, county) or place a line */
	private static final String[] TABLE = {
			"D|1|广东省|0|" + (CX - 3600000) + "|" + (CY - 3600000) + "|" + (CX + 3600000) + "|" + (CY + 3600000),
			"D|10|深圳市|1|" + (CX - 720000) + "|" + (CY - 720000) + "|" + (CX + 720000) + "|" + (CY + 720000),
			"D|100|福田区|10|" + (CX - 36000) + "|" + (CY - 36000) + "|" + (CX + 36000) + "|" + (CY + 36000),
			"D|20|东莞市|1|" + (CX + 800000) + "|" + (CY - 720000) + "|" + (CX + 1500000) + "|" + (CY + 720000),
			"D|200|南城区|20|" + (CX + 1000000) + "|" + (CY - 100000) + "|" + (CX + 1100000) + "|" + (CY + 100000),
			"P|1001|星巴克咖啡A|1601|" + (CX + 3500) + "|" + CY + "|100", // ~100 m east
			"P|1002|咖啡馆B|1601|" + (CX + 7000) + "|" + CY + "|100", // ~200 m
			"P|1003|咖啡C|1602|" + (CX + 35000) + "|" + CY + "|100", // ~1 km
			"P|1004|加油站X|1101|" + CX + "|" + (CY + 19400) + "|100", // ~600 m north
			"P|2001|东莞咖啡|1601|" + (CX + 1050000) + "|" + CY + "|200",
			"R|5001|深南大道|100|" + (CX - 35000) + "," + (CY + 500) + ";" + (CX + 35000) + "," + (CY + 500) };

	/**
	 * The data directory of this test; the fallback tests delete ols/places.txt from it.
	 */
	private String path;

	@Before
	public void setUp() throws Exception {
		path = TestEnv.newDataDir().getAbsolutePath();
		// 1.0 keeps the offline copy in world units; 3.6 writes the online copy, e.g. 410817200
		// becomes 114115889.
		writeTable(new File(path), 1.0);
		writeTable(new File(path + "/ols"), 3.6);
		// an offline map pack covering the city, so the nearby search may go offline
		try (Writer w = new FileWriter(new File(path, "data3.ndz"))) {
			// The pack covers the same box as 深圳市 (district 10), so searches there can run
			// offline, while 东莞市 lies outside it.
			w.write("district=10\nbox=" + (CX - 720000) + "," + (CY - 720000) + "," + (CX + 720000) + "," + (CY + 720000));
		}
		TestEnv.start(path);
		// A new SDK start, as in a new process: the search singletons are made again on the new engine.
		clearSingleton(CldPoiSearch.class, "mCldPoiSearch");
		clearSingleton(CldPoiNearSearch.class, "mCldNearSearch");
		// Both centres are set, so offline searches take the city from the map centre.
		CldMapApi.setNMapCenter(new HPWPoint(CX, CY));
		CldMapApi.setMapCenter(new HPWPoint(CX, CY));
		// The network is on by default, so the default pattern searches online.
		setNetwork(true);
		CldPoiSearch.getInstance().init(new CldNvSearchInitOption());
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	@Test
	public void keywordSearchOnlineAndOfflineWithPaging() throws Exception {
		CldPoiSearch s = CldPoiSearch.getInstance();
		CldPoiSearchOption opt = new CldPoiSearchOption();
		opt.keyword = "咖啡";
		opt.pageCapacity = 2;
		// With two results a page, four 咖啡 places across both cities are found online, so the
		// first page holds two of them and more remain.
		Got g = run(l -> s.setOnPoiSearchListner(l), () -> s.search(opt));
		assertEquals(0, g.err);
		assertEquals(Arrays.asList("星巴克咖啡A", "咖啡馆B"), names(g.result));
		assertEquals(SearchType.ONLINE, s.getCurrentSearchType());
		assertEquals(4, s.getTotalCount());
		assertTrue(s.isHaveMore());
		Spec.PoiSpec first = g.result.getPois().get(0);
		// Online coordinates come back from the 3.6-scaled table, so they are checked within 4
		// world units.
		assertNear(CX + 3500, first.getXy().getX(), 4);
		assertEquals("广东省深圳市福田区", first.getAddress());
		// The next page is requested by passing back the page number that the search reports.
		opt.pageNum = s.getPageNum();
		g = run(l -> s.setOnPoiSearchListner(l), () -> s.search(opt));
		assertEquals(Arrays.asList("咖啡C", "东莞咖啡"), names(g.result));
		assertFalse(s.isHaveMore());

		// offline: in the city of the map centre
		CldPoiSearchOption off = new CldPoiSearchOption();
		off.keyword = "咖啡";
		off.pageCapacity = 2;
		off.searchPattern = SearchPattern.SEARCH_OFFLINE;
		g = run(l -> s.setOnPoiSearchListner(l), () -> s.searchJustPOI(off));
		assertEquals(0, g.err);
		assertEquals(SearchType.OFFLINE, s.getCurrentSearchType());
		assertEquals(Arrays.asList("星巴克咖啡A", "咖啡馆B"), names(g.result));
		// Offline keeps only 深圳市, so 东莞咖啡 drops out and the total is 3; the coordinates are exact
		// and the address starts at the city.
		assertEquals(3, g.result.getTotalCount());
		assertEquals(CX + 3500, g.result.getPois().get(0).getXy().getX());
		assertEquals("深圳市福田区", g.result.getPois().get(0).getAddress());
		off.pageNum = s.getPageNum();
		g = run(l -> s.setOnPoiSearchListner(l), () -> s.searchJustPOI(off));
		assertEquals(Arrays.asList("咖啡C"), names(g.result));
		assertFalse(s.isHaveMore());
	}

	@Test
	public void citySearchKeepsOnlyThatCity() throws Exception {
		CldPoiSearch s = CldPoiSearch.getInstance();
		CldPoiCitySearchOption opt = new CldPoiCitySearchOption();
		// District 20 is 东莞市 in TABLE, so only its one café remains.
		opt.cityid = 20;
		opt.keyword = "咖啡";
		Got g = run(l -> s.setOnPoiSearchListner(l), () -> s.searchInCity(opt));
		assertEquals(0, g.err);
		assertEquals(Arrays.asList("东莞咖啡"), names(g.result));
		assertEquals(1, g.result.getTotalCount());
	}

	@Test
	public void noNetworkDefaultPatternSearchesTheCityOffline() throws Exception {
		// With no active network, each of the four default-pattern calls below must run offline
		// and stay in 深圳市.
		setNetwork(false);
		CldPoiSearch s = CldPoiSearch.getInstance();
		CldPoiSearchOption opt = new CldPoiSearchOption();
		opt.keyword = "咖啡";
		CldPoiCitySearchOption city = new CldPoiCitySearchOption();
		city.cityid = 10;
		city.keyword = "咖啡";
		CldPoiSmartSearchOption smart = new CldPoiSmartSearchOption();
		smart.keyword = "咖啡";
		smart.latLngBounds = new CldLatLngBounds(new HPWPoint(CX - 1000, CY - 1000), new HPWPoint(CX + 10000, CY + 1000));
		CldPoiBoundSearchOption bound = new CldPoiBoundSearchOption();
		bound.keyword = "咖啡";
		bound.lstOfPoint.add(new CldShapeCoords(CX - 1000, CY - 1000));
		bound.lstOfPoint.add(new CldShapeCoords(CX + 5000, CY + 1000));
		// searchInBound declares a checked exception, so its lambda rethrows it as an
		// AssertionError.
		List<Runnable> calls = Arrays.asList(() -> s.search(opt), () -> s.searchInCity(city), () -> s.searchSmart(smart), () -> {
			try {
				s.searchInBound(bound);
			} catch (IllegalSearchArgumentException e) {
				throw new AssertionError(e);
			}
		});
		for (Runnable call : calls) {
			Got g = run(l -> s.setOnPoiSearchListner(l), call);
			assertEquals(0, g.err);
			assertEquals(SearchType.OFFLINE, s.getCurrentSearchType());
			assertTrue(names(g.result).contains("星巴克咖啡A"));
			assertFalse(names(g.result).contains("东莞咖啡"));
		}
	}

	@Test
	public void smartSearchKeepsTheRectangle() throws Exception {
		CldPoiSearch s = CldPoiSearch.getInstance();
		CldPoiSmartSearchOption opt = new CldPoiSmartSearchOption();
		opt.keyword = "咖啡";
		// The rectangle reaches CX + 10000, so A (3500) and B (7000) fall inside and C (35000)
		// does not.
		opt.latLngBounds = new CldLatLngBounds(new HPWPoint(CX - 1000, CY - 1000), new HPWPoint(CX + 10000, CY + 1000));
		Got g = run(l -> s.setOnPoiSearchListner(l), () -> s.searchSmart(opt));
		assertEquals(0, g.err);
		assertEquals(Arrays.asList("星巴克咖啡A", "咖啡馆B"), names(g.result));
		assertEquals(Search.SearchResultType.RESULT_SEARCH, g.result.resultType);
	}

	@Test
	public void boundSearchKeepsThePolygonAndNeedsTwoPoints() throws Exception {
		CldPoiSearch s = CldPoiSearch.getInstance();
		CldPoiBoundSearchOption opt = new CldPoiBoundSearchOption();
		opt.keyword = "咖啡";
		opt.lstOfPoint.add(new CldShapeCoords(CX - 1000, CY - 1000));
		try {
			// A single point is refused with IllegalSearchArgumentException, thrown by the call
			// itself.
			s.searchInBound(opt);
			fail("one point is not an area");
		} catch (IllegalSearchArgumentException e) {
			// expected
		}
		opt.lstOfPoint.add(new CldShapeCoords(CX + 5000, CY + 1000));
		Got g = run(l -> s.setOnPoiSearchListner(l), () -> {
			try {
				s.searchInBound(opt);
			} catch (IllegalSearchArgumentException e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(0, g.err);
		// The two corners are widened in the caller's own list into a four-point box, so the
		// option object is changed.
		assertEquals(4, opt.lstOfPoint.size());
		// The box ends at CX + 5000, so only A, at 3500, is inside.
		assertEquals(Arrays.asList("星巴克咖啡A"), names(g.result));
	}

	@Test
	public void kcodeGivesItsPlaceOnlineAndOffline() throws Exception {
		CldPoiSearch s = CldPoiSearch.getInstance();
		CldPoiSearchOption opt = new CldPoiSearchOption();
		String kcode = CldKPoiSearchAPI.encodeKcode(CX + 3500, CY + 300);
		// The kcode of a point 300 north of A is split by a space after six characters, and the
		// search must still read it as one code.
		opt.keyword = kcode.substring(0, 6) + " " + kcode.substring(6);
		Got g = run(l -> s.setOnPoiSearchListner(l), () -> s.search(opt));
		assertEquals(0, g.err);
		// A kcode is answered as a reverse geocode at that exact point: the name is the road and
		// the address the nearest place.
		assertEquals(Search.SearchResultType.RESULT_RGEO, g.result.resultType);
		Spec.PoiSpec p = g.result.getPois().get(0);
		assertEquals("广东省深圳市福田区深南大道", p.getName());
		assertEquals("在星巴克咖啡A附近", p.getAddress());
		assertEquals(CX + 3500, p.getXy().getX());
		assertEquals(CY + 300, p.getXy().getY());

		setNetwork(false);
		// Offline, the same query names only the road, without province and city.
		g = run(l -> s.setOnPoiSearchListner(l), () -> s.search(opt));
		assertEquals(0, g.err);
		p = g.result.getPois().get(0);
		assertEquals("深南大道", p.getName());
		assertEquals("在星巴克咖啡A附近", p.getAddress());
		assertEquals(CY + 300, p.getXy().getY());
	}

	@Test
	public void detailById() throws Exception {
		CldPoiSearch s = CldPoiSearch.getInstance();
		CldPoiDetailOption opt = new CldPoiDetailOption();
		opt.poiId = 1002;
		Got g = new Got();
		s.setOnPoiDetailSearchListner(g);
		s.getDetail(opt);
		g.await();
		assertEquals(0, g.err);
		assertEquals("咖啡馆B", g.poi.getName());
		assertEquals("广东省深圳市福田区", g.poi.getAddress());
		assertNear(CX + 7000, g.poi.getXy().getX(), 4);
	}

	@Test
	public void recommendNearAPoint() throws Exception {
		CldPoiRecommandOption opt = new CldPoiRecommandOption();
		opt.x = CX;
		opt.y = CY;
		opt.pageCapacity = 3;
		Got g = new Got();
		// Got is passed to the call directly instead of through a setter.
		CldPoiSearch.getInstance().searchRecommend(opt, g);
		g.await();
		assertEquals(0, g.err);
		// Ordered by distance: 100 m, 200 m, then 600 m; C at 1 km is the fourth of the four
		// places in 深圳市.
		assertEquals(Arrays.asList("星巴克咖啡A", "咖啡馆B", "加油站X"), names(g.result));
		assertEquals(4, g.result.getTotalCount());
		assertNear(CY + 19400, g.result.getPois().get(2).getXy().getY(), 4);
	}

	@Test
	public void nearbySearchOnlineAndOfflineByDistanceWithinRadius() throws Exception {
		CldPoiNearSearch s = CldPoiNearSearch.getInstance();
		// Radius 500 with one result a page: A (~100 m) and B (~200 m) qualify, while C (~1 km)
		// does not, so the total is 2.
		CldPoiNearSearchOption opt = nearCoffee();
		Got g = run(l -> s.setPoiSearchListner(l), () -> s.searchNearby(opt));
		assertEquals(0, g.err);
		assertEquals(Arrays.asList("星巴克咖啡A"), names(g.result));
		assertEquals(2, s.getTotalCount());
		assertTrue(s.isHaveMore());
		opt.pageNum = s.getPageNum();
		g = run(l -> s.setPoiSearchListner(l), () -> s.searchNearby(opt));
		assertEquals(Arrays.asList("咖啡馆B"), names(g.result));
		assertFalse(s.isHaveMore());

		// offline: the engine answers with message 1034, then later pages come from getLoadData
		setNetwork(false);
		CldPoiNearSearchOption off = nearCoffee();
		g = run(l -> s.setPoiSearchListner(l), () -> s.searchNearby(off));
		assertEquals(0, g.err);
		assertEquals(SearchType.OFFLINE, s.getCurrentSearchType());
		assertEquals(Arrays.asList("星巴克咖啡A"), names(g.result));
		assertEquals(2, s.getTotalCount());
		// Offline results carry their distance from the query point: about 100 for A and about 200
		// for B.
		assertNear(100, g.result.getPois().get(0).getDistance(), 5);
		// Loads the next page of the offline result through getLoadData.
		g = run(l -> s.setPoiSearchListner(l), () -> s.getLoadData(1, 2));
		assertEquals(Arrays.asList("咖啡馆B"), names(g.result));
		assertNear(200, g.result.getPois().get(0).getDistance(), 10);
	}

	@Test
	public void failedOnlineSearchFallsBackOfflineAndNoDataGivesMinusOne() throws Exception {
		// With the online copy gone, the online search fails and the default pattern answers from
		// the offline table, which lacks 东莞咖啡.
		new File(path + "/ols/places.txt").delete();
		CldPoiSearch s = CldPoiSearch.getInstance();
		CldPoiSearchOption opt = new CldPoiSearchOption();
		opt.keyword = "咖啡";
		Got g = run(l -> s.setOnPoiSearchListner(l), () -> s.search(opt));
		assertEquals(0, g.err);
		assertEquals(Arrays.asList("星巴克咖啡A", "咖啡馆B", "咖啡C"), names(g.result));

		setNetwork(false);
		CldPoiNearSearchOption near = new CldPoiNearSearchOption();
		near.x = CX + 1050000; // outside the offline pack
		near.y = CY;
		g = run(l -> CldPoiNearSearch.getInstance().setPoiSearchListner(l),
				() -> CldPoiNearSearch.getInstance().searchNearby(near));
		// An offline nearby search with no data still answers, with -1 and an empty list.
		assertEquals(-1, g.err);
		assertTrue(g.result.getPois().isEmpty());
	}

	@Test
	public void failedOnlineOnlySearchAndFailedLaterNearbyPageReachTheListener() throws Exception {
		CldPoiNearSearch n = CldPoiNearSearch.getInstance();
		CldPoiNearSearchOption near = nearCoffee();
		assertEquals(0, run(l -> n.setPoiSearchListner(l), () -> n.searchNearby(near)).err);
		// The second page is requested after the online table is gone, so its failure must still
		// reach the listener.
		new File(path + "/ols/places.txt").delete();
		near.pageNum = n.getPageNum();
		Got g = run(l -> n.setPoiSearchListner(l), () -> n.searchNearby(near));
		assertTrue(g.err != 0);

		CldPoiSearch s = CldPoiSearch.getInstance();
		CldPoiSearchOption opt = new CldPoiSearchOption();
		opt.keyword = "咖啡";
		// SEARCH_ONLINE does not fall back offline, so the error arrives with an empty result.
		opt.searchPattern = SearchPattern.SEARCH_ONLINE;
		g = run(l -> s.setOnPoiSearchListner(l), () -> s.search(opt));
		assertTrue(g.err != 0);
		assertTrue(g.result.getPois().isEmpty());
	}

	/** Coffee within 500 m of the centre, one a page. */
	private static CldPoiNearSearchOption nearCoffee() {
		CldPoiNearSearchOption o = new CldPoiNearSearchOption();
		o.keyword = "咖啡";
		o.x = CX;
		o.y = CY;
		o.radius = 500;
		o.pageCapacity = 1;
		return o;
	}

	/** Receives one answer. */
	private static class Got implements OnPoiSearchResultListener, OnPoiDetailSearchResultListener {
		private final CountDownLatch latch = new CountDownLatch(1);
		/**
		 * 99 until an answer arrives.
		 */
		volatile int err = 99;
		volatile CldPoiResult result;
		volatile Spec.PoiSpec poi;

		public void onGetPoiSearchResult(int errCode, CldPoiResult r) {
			err = errCode;
			result = r;
			latch.countDown();
		}

		public void onGetPoiDetailResult(int errCode, Spec.PoiSpec p) {
			err = errCode;
			poi = p;
			latch.countDown();
		}

		Got await() throws InterruptedException {
			// Fails after 10 seconds without an answer instead of hanging.
			assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	private interface Setter {
		void set(Got g);
	}

	/**
	 * The listener is set before the call, so an answer delivered during call.run() is not missed.
	 */
	private static Got run(Setter setter, Runnable call) throws InterruptedException {
		Got g = new Got();
		setter.set(g);
		call.run();
		return g.await();
	}

	private static void assertNear(long expected, long actual, long delta) {
		assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) <= delta);
	}

	private static List<String> names(CldPoiResult r) {
		List<String> names = new ArrayList<String>();
		for (Spec.PoiSpec p : r.getPois()) {
			names.add(p.getName());
		}
		return names;
	}

	/** Writes the table, coordinates divided by unit (3.6 gives online units). */
	private static void writeTable(File dir, double unit) throws Exception {
		dir.mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "places.txt")), "UTF-8")) {
			for (String line : TABLE) {
				StringBuilder b = new StringBuilder();
				// Splits around each |, comma and semicolon while keeping them; only fields of six
				// or more digits, the coordinates in TABLE, are divided by unit and rounded, while
				// ids such as 1001 and the text stay unchanged.
				for (String f : line.split("(?<=[|,;])|(?=[|,;])")) {
					b.append(f.matches("\\d{6,}") ? String.valueOf(Math.round(Long.parseLong(f) / unit)) : f);
				}
				w.write(b + "\n");
			}
		}
	}

	private static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to the search.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Drops a search singleton and its engine listener, so the next one binds the new engine. */
	private static void clearSingleton(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(null);
		// Nothing to drop while no instance exists yet.
		if (old != null) {
			// Removes the old instance's listener from the engine, so the old instance no longer
			// receives engine messages.
			Field l = c.getDeclaredField("mEngineMsgListener");
			l.setAccessible(true);
			CldEngine.getInstance().removeEngineListener((ICldEngineMsgListener) l.get(old));
			f.set(null, null);
		}
	}
}
