/*
 * Drives the map through CldMapApi and CldCoordinateConvert and reads back the engine's state: car
 * and browse centres, zoom limits and box fitting, rotation and view modes, the whole-route
 * overview, the screen–world mapping, symbol switching and the display list. Helpers plan offline
 * routes, test whether points or a world box fit the screen, and run draw calls inside a redraw.
 * Setup reads the screen size and sets cursor mode 0. Teardown cancels any whole-route view and
 * removes overlays before stopping the environment.
 */
package com.belbetra.nv.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.route.CldRoute;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.io.File;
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

/** The map view through CldMapApi and CldCoordinateConvert, after the start. */
@RunWith(RobolectricTestRunner.class)
public class CldMapApiTest {
	private HPSysEnv env;
	private int w;
	private int h;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		env = CldNvBaseEnv.getHpSysEnv();
		// Screen size in pixels, used as the map window for fitting and for the on-screen checks.
		w = Resources.getSystem().getDisplayMetrics().widthPixels;
		h = Resources.getSystem().getDisplayMetrics().heightPixels;
		// Mode 0 uses the car centre; mode 1 is browsing, where getMapCenter returns the browse
		// centre.
		CldMapApi.setMapCursorMode(0);
	}

	@After
	public void tearDown() {
		// Cancels any whole-route view, so its zoom and disabled map events don't carry into the
		// next test.
		CldMapApi.cancelWholeRoute();
		CldMapController.getInstatnce().clearOverlays();
		TestEnv.stop();
	}

	private static HPDefine.HPWPoint pt(long x, long y) {
		return new HPDefine.HPWPoint(x, y);
	}

	private static void assertPoint(HPDefine.HPWPoint e, HPDefine.HPWPoint a) {
		assertEquals(e.getX(), a.getX());
		assertEquals(e.getY(), a.getY());
	}

	private int scaleValue() {
		// World units per pixel at the current zoom index, as screenAndWorldAgree shows.
		return env.getMapView().getScaleValue(CldMapApi.getZoomLevel());
	}

	@Test
	public void centresSetAndReadBack() {
		CldMapApi.setNMapCenter(pt(410800000, 81300000));
		CldMapApi.setBMapCenter(pt(410900000, 81400000));
		assertPoint(pt(410800000, 81300000), CldMapApi.getNMapCenter());
		assertPoint(pt(410900000, 81400000), CldMapApi.getBMapCenter());
		// the map centre is the car centre, or the browse centre while browsing
		assertPoint(pt(410800000, 81300000), CldMapApi.getMapCenter());
		CldMapApi.setMapCursorMode(1);
		assertPoint(pt(410900000, 81400000), CldMapApi.getMapCenter());
		// While browsing, setMapCenter moves only the browse centre; the car centre stays.
		CldMapApi.setMapCenter(pt(411000000, 81500000));
		assertPoint(pt(411000000, 81500000), CldMapApi.getBMapCenter());
		assertPoint(pt(410800000, 81300000), CldMapApi.getNMapCenter());
	}

	@Test
	public void zoomClampedAndFittedToBox() {
		HPMapView view = env.getMapView();
		int max = view.getMaxScaleIndex();
		// Index 0 is the most detailed scale: zoomIn from 1 reaches 0 and stays there, and
		// isMaxScal is true at 0.
		CldMapApi.setZoomLevel(1);
		CldMapApi.zoomIn();
		assertEquals(0, CldMapApi.getZoomLevel());
		assertTrue(CldMapApi.isMaxScal());
		CldMapApi.zoomIn();
		assertEquals(0, CldMapApi.getZoomLevel());
		// At the largest index isMinScal is true and zoomOut stays put; one zoomIn leaves both
		// limits.
		CldMapApi.setZoomLevel(max);
		assertTrue(CldMapApi.isMinScal());
		CldMapApi.zoomOut();
		assertEquals(max, CldMapApi.getZoomLevel());
		CldMapApi.zoomIn();
		assertEquals(max - 1, CldMapApi.getZoomLevel());
		assertFalse(CldMapApi.isMinScal() || CldMapApi.isMaxScal());

		// a 3 km box with a tenth of margin each side: the most detailed index that holds it
		long minX = 410800000, maxX = 411100000, minY = 81300000, maxY = 81400000;
		// A margin of 10 on a box 300000 wide and 100000 tall adds 30000 and 10000 to each side.
		// holds() checks those widths below.
		CldMapApi.zoomProperScal(minX, maxX, minY, maxY, w, h, true, 10);
		CldMapApi.setMapCursorMode(1);
		// The fit moves the browse centre to the box centre, (410950000, 81350000).
		assertPoint(pt((minX + maxX) / 2, (minY + maxY) / 2), CldMapApi.getBMapCenter());
		int index = CldMapApi.getZoomLevel();
		assertTrue(holds(minX - 30000, maxX + 30000, minY - 10000, maxY + 10000));
		// One index more detailed no longer holds the padded box, so index is the most detailed
		// one that does.
		CldMapApi.setZoomLevel(index - 1);
		assertFalse(holds(minX - 30000, maxX + 30000, minY - 10000, maxY + 10000));

		// points: same fit, centre unchanged
		CldMapApi.setZoomLevel(0);
		// Three corners span the same box, so fitting them from index 0 gives the same index and
		// centre.
		ArrayList<HPDefine.HPWPoint> pts = new ArrayList<HPDefine.HPWPoint>(
				Arrays.asList(pt(minX, minY), pt(maxX, maxY), pt(minX, maxY)));
		CldMapApi.zoomProperScal(pts, w, h, 10);
		assertEquals(index, CldMapApi.getZoomLevel());
		assertPoint(pt((minX + maxX) / 2, (minY + maxY) / 2), CldMapApi.getBMapCenter());
	}

	@Test
	public void pointsAroundACentreAllOnScreen() {
		long qx = 411000000, qy = 81400000;
		// Points 2000000 east and west and 250000 north and south of the centre, which is also
		// passed to the fit.
		List<HPDefine.HPWPoint> pts = Arrays.asList(pt(qx - 2000000, qy), pt(qx + 2000000, qy), pt(qx, qy - 250000),
				pt(qx, qy + 250000));
		CldMapApi.zoomProperScal(pts, pt(qx, qy), w, h);
		CldMapApi.setMapCursorMode(1);
		assertTrue(inside(pts, 0, 0, w - 1, h - 1));
		// the most detailed index that shows them all
		CldMapApi.setZoomLevel(CldMapApi.getZoomLevel() - 1);
		assertFalse(inside(pts, 0, 0, w - 1, h - 1));
	}

	/** Whether every point lands in the screen box (inclusive edges). */
	private static boolean inside(List<HPDefine.HPWPoint> pts, int left, int top, int right, int bottom) {
		// Projects each point with the current centre, zoom and rotation; one point outside the
		// box makes the result false.
		for (HPDefine.HPWPoint p : pts) {
			HPDefine.HPPoint s = CldCoordinateConvert.world2Screen(p.getX(), p.getY());
			if (s.getX() < left || s.getX() > right || s.getY() < top || s.getY() > bottom)
				return false;
		}
		return true;
	}

	private boolean holds(long minX, long maxX, long minY, long maxY) {
		// r[0] holds the minimum corner and r[1] the maximum, as the comparisons below use them.
		HPDefine.HPWPoint[] r = CldMapApi.getWinWorldRect(0, 0, w - 1, h - 1);
		return r[0].getX() <= minX && r[1].getX() >= maxX && r[0].getY() <= minY && r[1].getY() >= maxY;
	}

	@Test
	public void orientationAndViewModes() {
		int start = CldMapApi.getMapRotationAngle();
		// rotate adds to the current angle modulo 360. From start + 30, turning by −60 − start
		// leaves −30, read back as 330.
		CldMapApi.rotate(30);
		assertEquals((start + 30) % 360, CldMapApi.getMapRotationAngle());
		CldMapApi.rotate(-60 - start);
		assertEquals(330, CldMapApi.getMapRotationAngle());

		// setCarDir returns 0, and the direction appears in the view's user settings.
		assertEquals(0, CldMapApi.setCarDir(1));
		HPMapAPI.HPMapUserSettings s = new HPMapAPI.HPMapUserSettings();
		env.getMapView().getUserSettings(s);
		assertEquals(1, s.getDirection());

		assertEquals(0, CldMapApi.setMapViewMode(2));
		assertEquals(2, CldMapApi.getMapViewMode());
		// 9 is not an accepted mode and returns −1.
		assertEquals(-1, CldMapApi.setMapViewMode(9));
		// setMapAngleView also sets the view mode: 3 and later 0 are read back from
		// getMapViewMode.
		CldMapApi.setMapAngleView(3);
		assertEquals(3, CldMapApi.getMapAngleView());
		assertEquals(3, CldMapApi.getMapViewMode());
		CldMapApi.setMapAngleView(0);
		assertEquals(0, CldMapApi.getMapViewMode());

		assertTrue(CldMapApi.setMapCursorMode(1));
		assertEquals(1, CldMapApi.getMapCursorMode());

		// the look-down angle reaches the engine at the next redraw
		CldMapApi.setMapLookDownAngle(40);
		CldMapController.getInstatnce().updateMap(true);
		assertEquals(40, env.getMapView().getLookDownAngle());

		// DRAW_VECTOR reaches the view as tile switch 2; the switch is then set to 3 without a
		// check.
		CldMapApi.setTitleSwitch(CldMapApi.TitleSWithWord.DRAW_VECTOR);
		assertEquals(2, env.getMapView().getTileSwitch());
		CldMapApi.setTitleSwitch(3);
	}

	/** Plans an offline route through the points (start, passes, destination) and waits for it. */
	private static void plan(HPDefine.HPWPoint... pts) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		CldRoute.RoutePlanParam p = CldRoute.RoutePlanParam.newInstance();
		// pts[0] is the start and the last point the destination; the points in between become
		// pass points in order, so two points give none.
		p.getStart().setPoint(pts[0]);
		for (int i = 1; i < pts.length - 1; i++) {
			HPRoutePlanAPI.HPRPPosition pass = new HPRoutePlanAPI.HPRPPosition();
			pass.setPoint(pts[i]);
			p.getPassLst().add(pass);
		}
		p.getDestination().setPoint(pts[pts.length - 1]);
		p.setPlanNetMode(CldRoute.RoutePlanNetMode.NET_MODE_OFFLINE);
		// planRoute must return 0. Only the success callback opens the latch, so a failure or
		// cancel makes the 10 s wait return false and the assertion fail.
		assertEquals(0, CldRoute.planRoute(p, new CldRoute.IRoutePlanListener() {
			public void onRoutePlanStart() {
			}

			public void onRoutePlanSucess() {
				done.countDown();
			}

			public void onRoutePlanFail(int iErrCode) {
			}

			public void onRoutePlanCancle() {
			}
		}));
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void wholeRouteOverview() throws Exception {
		// With no route planned there is nothing to show, so the call returns false.
		assertFalse(CldMapApi.showWholeRoute());
		plan(pt(410800000, 81300000), pt(411400000, 81700000));
		CldMapApi.setZoomLevel(0);

		assertTrue(CldMapApi.showWholeRoute());
		assertTrue(CldMapApi.isWholeRoute());
		// A second call while the overview is on returns false.
		assertFalse(CldMapApi.showWholeRoute());
		// Map events stay disabled while the overview is shown.
		assertTrue(env.getMapView().getMapWarper().isDisableEvents());
		assertTrue(holds(410800000, 411400000, 81300000, 81700000));
		// The centre is the midpoint of the two ends: (410800000 + 411400000) / 2 = 411100000 and
		// (81300000 + 81700000) / 2 = 81500000.
		assertPoint(pt(411100000, 81500000), CldMapApi.getMapCenter());

		assertTrue(CldMapApi.cancelWholeRoute());
		assertFalse(CldMapApi.isWholeRoute());
		assertFalse(env.getMapView().getMapWarper().isDisableEvents());
		// Cancel restores zoom index 0 set before the overview; a second cancel returns false.
		assertEquals(0, CldMapApi.getZoomLevel());
		assertFalse(CldMapApi.cancelWholeRoute());
		// Clears the route so the next test starts without one.
		CldRoute.clearRoute();
	}

	@Test
	public void wholeRouteInsideAWindow() throws Exception {
		List<HPDefine.HPWPoint> route = Arrays.asList(pt(410800000, 81300000), pt(411000000, 81500000),
				pt(411200000, 81400000));
		plan(route.toArray(new HPDefine.HPWPoint[0]));
		// Fits the route into the window 160 pixels wide at full height; all points land in
		// columns 0 to 159, so the right edge is excluded.
		assertTrue(CldMapApi.showWholeRoute(0, 0, 160, h));
		assertTrue(inside(route, 0, 0, 159, h - 1));
		assertTrue(CldMapApi.cancelWholeRoute());
		// After cancel, the map centre is drawn at the screen centre, not at the window's centre.
		HPDefine.HPWPoint c = CldMapApi.getMapCenter();
		HPDefine.HPPoint s = CldCoordinateConvert.world2Screen(c.getX(), c.getY());
		assertEquals((w - 1) / 2, s.getX());
		assertEquals((h - 1) / 2, s.getY());
		CldRoute.clearRoute();
	}

	@Test
	public void screenAndWorldAgree() {
		CldMapApi.setNMapCenter(pt(410817200, 81362500));
		CldMapApi.setZoomLevel(5);
		int v = scaleValue();
		HPDefine.HPPoint c = CldCoordinateConvert.world2Screen(410817200, 81362500);
		// The centre maps to ((w − 1) / 2, (h − 1) / 2) with integer division; for w = 480 that is
		// 239.
		assertEquals((w - 1) / 2, c.getX());
		assertEquals((h - 1) / 2, c.getY());
		// east is right, north is up, one pixel per scale value
		HPDefine.HPPoint e = CldCoordinateConvert.world2Screen(410817200 + 10L * v, 81362500 + 20L * v);
		// 10v east and 20v north move 10 pixels right and 20 up; screen2World returns the exact
		// world point.
		assertEquals((w - 1) / 2 + 10, e.getX());
		assertEquals((h - 1) / 2 - 20, e.getY());
		HPDefine.HPWPoint back = CldCoordinateConvert.screen2World(e.getX(), e.getY());
		assertPoint(pt(410817200 + 10L * v, 81362500 + 20L * v), back);

		HPDefine.HPWPoint[] r = CldMapApi.getWinWorldRect(0, 0, w - 1, h - 1);
		// The whole screen spans (w − 1)·v units across and (h − 1)·v up, and its minimum corner
		// is the bottom-left pixel (0, h − 1).
		assertEquals((long) (w - 1) * v, r[1].getX() - r[0].getX());
		assertEquals((long) (h - 1) * v, r[1].getY() - r[0].getY());
		assertPoint(CldCoordinateConvert.screen2World(0, h - 1), r[0]);

		// turned 90 degrees the box swaps its sides
		CldMapApi.rotate(90 - CldMapApi.getMapRotationAngle());
		r = CldMapApi.getWinWorldRect(0, 0, w - 1, h - 1);
		assertEquals((long) (h - 1) * v, r[1].getX() - r[0].getX());
		HPDefine.HPPoint q = CldCoordinateConvert.world2Screen(back.getX(), back.getY());
		// The round trip through screen pixels stays exact while rotated.
		assertPoint(back, CldCoordinateConvert.screen2World(q.getX(), q.getY()));
		// Turns back by 90 to angle 0.
		CldMapApi.rotate(-90);
	}

	@Test
	public void symbolSetFromDataFolder() throws Exception {
		assertEquals(CldMapApi.MapSymbolType.map, CldMapApi.getMapSymbol());
		try {
			// Without the symbol files in the app folder, the switch throws with −1 in its message
			// and the map set stays.
			CldMapApi.switchMapSymbol(CldMapApi.MapSymbolType.navi);
			fail("no symbol files");
		} catch (CldMapApi.MapSymbolChangeException e) {
			assertTrue(e.getMessage().contains("-1"));
		}
		assertEquals(CldMapApi.MapSymbolType.map, CldMapApi.getMapSymbol());
		String path = CldNvBaseEnv.getAppPath();
		for (String f : new String[] { "carelandnavisymbol", "carelandnavirender", "carelandnavisymbol1",
				"carelandnavirender1" }) {
			// Creates four empty files in the app folder; createNewFile returns true only if the
			// file did not exist yet.
			assertTrue(new File(path, f + ".dll").createNewFile());
		}
		assertEquals(0, CldMapApi.switchMapSymbol(CldMapApi.MapSymbolType.navi));
		assertEquals(CldMapApi.MapSymbolType.navi, CldMapApi.getMapSymbol());
		// Switching to the set already in use returns 1; switching back to map returns 0.
		assertEquals(1, CldMapApi.switchMapSymbol(CldMapApi.MapSymbolType.navi));
		assertEquals(0, CldMapApi.switchMapSymbol(CldMapApi.MapSymbolType.map));
		assertEquals(CldMapApi.MapSymbolType.map, CldMapApi.getMapSymbol());
	}

	/** Runs the draw calls inside a redraw, through an overlay's draw hook, and returns the master list. */
	private List<String> drawInRedraw(Overlay.IOverlayDrawListener hook) {
		// The hook runs with the view's handle during updateMap(true). The overlay is removed
		// right after, so later redraws run without it.
		Overlay o = new Overlay();
		o.setOnDrawListener(hook);
		CldMapController.getInstatnce().addOverlay(o);
		CldMapController.getInstatnce().updateMap(true);
		CldMapController.getInstatnce().removeOverlay(o);
		// The master display list holds this frame's draw calls in order.
		return env.getGraphicAPI().getDisplayList(HPMapView.MASTER_VSN);
	}

	private static HPDefine.HPLPoint lp(long x, long y) {
		HPDefine.HPLPoint p = new HPDefine.HPLPoint();
		p.setX(x);
		p.setY(y);
		return p;
	}

	@Test
	public void drawCallsLandInTheDisplayList() {
		CldMapApi.setNMapCenter(pt(410817200, 81362500));
		CldMapApi.setZoomLevel(3);
		// Scale at index 3, used to turn world offsets into pixel offsets in the expected list.
		final int v = scaleValue();
		final int cx = (w - 1) / 2, cy = (h - 1) / 2;
		final HPDefine.HPLPoint[] line = { lp(10, 20), lp(30, 40), lp(50, 20) };
		Overlay.IOverlayDrawListener hook = new Overlay.IOverlayDrawListener() {
			public void onDrawEx(int hVSN, Overlay overlay) {
				CldMapApi.drawLine(env, line[0], line[1], 0xFF112233, 3, hVSN);
				CldMapApi.drawPolyLine(env, line, 3, 0x80AABBCC, 2, hVSN);
				// The third world point is null but the count is 2, so only the first two points
				// are drawn.
				HPDefine.HPWPoint[] wp = { pt(410817200, 81362500), pt(410817200 + 100L * v, 81362500), null };
				CldMapApi.drawWorldPolyLine(env, wp, 2, 0xFF0000FF, 5, hVSN);
				HPDefine.HPLRect r = new HPDefine.HPLRect();
				r.setRight(8);
				r.setBottom(9);
				CldMapApi.drawRect(env, r, 1, 0xFF0000FF, 0xFF00FF00, hVSN);
				ArrayList<HPDefine.HPWPoint> poly = new ArrayList<HPDefine.HPWPoint>(Arrays.asList(
						pt(410817200, 81362500), pt(410817200 + 10L * v, 81362500), pt(410817200, 81362500 + 10L * v)));
				CldMapApi.drawWorldPolygon(env, poly, 3, 1, 0xFF112233, 0x80445566, 0, 0, 0, null, hVSN);
				CldMapApi.drawPng(env, 1234500, 100, 100, 32, hVSN, 0f, 0f);
				CldMapApi.draw2dScalPng(env, 1234600, 100, 100, 512, hVSN, 2f, 2f);
				CldMapApi.drawBitmap(env, Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888), 50, 60, 1, hVSN);
				HPDefine.HPIRect tr = new HPDefine.HPIRect();
				tr.setRight(40);
				tr.setBottom(20);
				CldMapApi.drawText(hVSN, "abc", tr, 0xFF000000, 0xFFFFFFFF, 18, 3);
				CldMapApi.drawPolyLineofPng(hVSN, line, 3, 1234700);
				CldMapApi.drawWorldPolyLineOfPng(hVSN, wp, 2, 1234800);
				CldMapApi.drawPolyLineOfTexture(hVSN, line, 3, 12349);
			}
		};
		List<String> l = drawInRedraw(hook);
		float base = CldBaseGlobalvas.getInstance().getBaseScal();
		// Expected picture side for uid 1234500: 12345 % 8 = 1, so 16 + 1 * 4 = 20.
		int side = 16 + 12345 % 8 * 4;
		// Expected side for uid 1234600: 12346 % 8 = 2, so 16 + 2 * 4 = 24.
		int side2 = 16 + 12346 % 8 * 4;
		// Entry 0 is the map centre line; the eleven draw calls follow at entries 1 to 11.
		assertTrue(l.get(0).startsWith("map center=410817200,81362500"));
		// The png lands at 100 − 20 / 2 = 90. The scaled png lands at x = 100 − 12 = 88 and y =
		// 100 − 24 * 1.5 = 64, with its scale in tf. The 6×4 bitmap moves by half its size times
		// (base − 1), so it stays at 50,60 when base is 1. The polygon's first point is repeated
		// to close it, giving n=4, and north is up, so its third point is at cy − 10.
		List<String> expected = Arrays.asList(
				"line 10,20 30,40 color=0xFF332211 border=0x00000000 width=3 bw=0",
				"polyline n=3 color=0x80CCBBAA border=0x00000000 width=2 bw=0 pts=10,20 30,40 50,20",
				"polyline n=2 color=0xFFFF0000 border=0x00000000 width=5 bw=0 pts=" + cx + "," + cy + " " + (cx + 100)
						+ "," + cy,
				"rect 0,0,8,9 bw=1 border=0xFF0000FF fill=0xFF00FF00",
				"polygon n=4 bw=1 border=0xFF332211 fill=0x80665544 pts=" + cx + "," + cy + " " + (cx + 10) + ","
						+ cy + " " + cx + "," + (cy - 10) + " " + cx + "," + cy,
				"png " + (100 - side / 2) + "," + (100 - side / 2) + " uid=1234500 size=" + side + "," + side
						+ " tf=0,0,1.0,1.0",
				"png " + (100 - side2 / 2) + "," + (int) (100 - side2 * 0.5 * 3) + " uid=1234600 size=" + side2
						+ "," + side2 + " tf=-2,-2,2.0,2.0",
				"rgb " + (int) (50 + 3 * (base - 1)) + "," + (int) (60 + 2 * (base - 1)) + " size=6,4",
				"text \"abc\" 0,0,40,20 color=0xFF000000 bg=0xFFFFFFFF size=18 align=3",
				"polylinepng n=3 uid=1234700 pts=10,20 30,40 50,20",
				"worldpolylinepng n=2 uid=1234800 pts=410817200,81362500 " + (410817200 + 100L * v) + ",81362500");
		// Colours appear with the bytes after alpha reversed, for example 0xFF112233 as 0xFF332211
		// and 0xFF0000FF as 0xFFFF0000. The rect's colours are listed as given.
		assertEquals(expected, l.subList(1, 12));
		// Only the start of the texture entry is checked; its size is left open.
		assertTrue(l.get(12).startsWith("texture n=3 size="));

		// the engine keeps drawn pictures: the next frame draws them from its cache
		l = drawInRedraw(hook);
		// On the next frame, the png and the world png line come from the engine's cache at the
		// same place and size.
		assertTrue(l.get(6), l.get(6).startsWith("piccache " + (100 - side / 2) + "," + (100 - side / 2) + " size="
				+ side + "," + side));
		assertTrue(l.get(11), l.get(11).startsWith("worldpolylinecache n=2"));

		Drawable d = CldMapApi.getPicDrawable(1234500);
		assertNotNull(d);
		// The cached picture has the same 20-pixel side the draw call used.
		assertEquals(side, d.getIntrinsicWidth());
	}

	@Test
	public void picturesDrawAgainAfterDestroyDropsTheirSizes() {
		final HPDefine.HPWPoint[] wp = { pt(410817200, 81362500), pt(410817300, 81362500) };
		Overlay.IOverlayDrawListener hook = new Overlay.IOverlayDrawListener() {
			public void onDrawEx(int hVSN, Overlay overlay) {
				CldMapApi.drawPng(env, 1234500, 100, 100, 32, hVSN, 0f, 0f);
				CldMapApi.drawWorldPolyLineOfPng(hVSN, wp, 2, 1234800);
			}
		};
		// The first frame draws both pictures, and the engine caches them.
		drawInRedraw(hook);
		// the engine still holds both pictures, but the recorded sizes are gone
		CldMapApi.destroy();
		List<String> l = drawInRedraw(hook);
		// After destroy, the next frame draws both pictures fresh instead of from the cache.
		assertTrue(l.toString(), l.get(1).startsWith("png ") && l.get(2).startsWith("worldpolylinepng n=2"));
		l = drawInRedraw(hook);
		// The frame after that takes both from the cache again.
		assertTrue(l.toString(), l.get(1).startsWith("piccache ") && l.get(2).startsWith("worldpolylinecache n=2"));
	}
}
