/*
 * Drives the map controller through full redraws and checks the text display list the graphics
 * layer records for the master surface. Before each test the environment starts and the map is
 * centred on one fixed world point, at zoom 3 with cursor mode 0. After each test the overlays,
 * the update listener and the water position are cleared before stopping, so no state carries into
 * the next test. Overlay tests compare display entries with positions from world2Screen. The route
 * test plans an offline route and records the app's draw callbacks, and the animation tests move
 * the main looper's clock past each animation and read back the final map state.
 */
package com.belbetra.nv.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapAnimationPlanner;
import com.belbetra.nv.anim.CldMapLookChangeAnimation;
import com.belbetra.nv.anim.CldMapMoveAnimation;
import com.belbetra.nv.anim.CldMapRotateAnimation;
import com.belbetra.nv.anim.CldMapRotateScalBothAnimation;
import com.belbetra.nv.anim.CldMapScaleAnimation;
import com.belbetra.nv.anim.CldMapWater;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.route.CldRoute;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Overlays, the app's draw callbacks and map animations, after the start. */
@RunWith(RobolectricTestRunner.class)
public class MapDrawTest {
	/**
	 * The world point every test centres on; overlay, route and animation coordinates are offsets
	 * from it in the same world units.
	 */
	private static final long X = 410817200, Y = 81362500;
	private HPSysEnv env;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		env = CldNvBaseEnv.getHpSysEnv();
		// Cursor mode starts at 0 so the move animation test can see it switch to 1.
		CldMapApi.setMapCursorMode(0);
		CldMapApi.setNMapCenter(new HPDefine.HPWPoint(X, Y));
		CldMapApi.setZoomLevel(3);
	}

	@After
	public void tearDown() {
		CldMapController.getInstatnce().clearOverlays();
		CldMapController.getInstatnce().setMapUpdateListener(null);
		CldMapWater.setWaterPosition(null);
		TestEnv.stop();
	}

	/**
	 * Pairs a flat x,y,x,y argument list into points; an odd count would index past the end and
	 * throw.
	 */
	private static ArrayList<HPDefine.HPWPoint> pts(long... xy) {
		ArrayList<HPDefine.HPWPoint> l = new ArrayList<HPDefine.HPWPoint>();
		for (int i = 0; i < xy.length; i += 2)
			l.add(new HPDefine.HPWPoint(xy[i], xy[i + 1]));
		return l;
	}

	/**
	 * Forces a redraw and returns the master surface's display list; each entry begins with a kind
	 * word followed by a space, which callers cut out.
	 */
	private List<String> redraw() {
		CldMapController.getInstatnce().updateMap(true);
		return env.getGraphicAPI().getDisplayList(HPMapView.MASTER_VSN);
	}

	@Test
	public void overlaysDrawnInZIndexOrder() {
		CldMapController c = CldMapController.getInstatnce();
		MapPolygon polygon = new MapPolygon();
		polygon.setCldWorldPoints(pts(X, Y, X + 3000, Y, X, Y + 3000));
		polygon.setzIndex(6);
		MapText text = new MapText();
		text.setContent("here");
		text.setPosition(new HPDefine.HPWPoint(X, Y));
		text.setzIndex(2);
		MapMarker marker = new MapMarker();
		marker.setPosition(new HPDefine.HPWPoint(X + 500, Y));
		marker.setImageDesc(new MapMarker.MarkImageDesc(1234500));
		marker.setzIndex(4);
		CldKUMarker ku = new CldKUMarker();
		ku.setPosition(new HPDefine.HPWPoint(X, Y + 500));
		ku.setImageDesc(new MapMarker.MarkImageDesc(1234600));
		ku.setShowLevel(1);
		ku.setBorderImg(1234700);
		ku.setSpeed(120);
		ku.setzIndex(1);
		MapLine line = new MapLine();
		line.setCldWorldPoints(pts(X, Y, X + 1000, Y + 1000));
		line.setzIndex(3);
		MapPolyLine polyLine = new MapPolyLine();
		polyLine.setCldWorldPoints(pts(X, Y, X + 1000, Y, X + 1000, Y + 1000));
		polyLine.setzIndex(5);
		MapPolyLine textured = new MapPolyLine();
		textured.setCldWorldPoints(pts(X, Y, X + 1000, Y));
		Bitmap texture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		textured.setTexture(texture);
		textured.setzIndex(7);
		MapCircle circle = new MapCircle();
		circle.setPosition(new HPDefine.HPWPoint(X, Y));
		circle.setzIndex(0);
		// Collects every overlay passed to the polygon's draw listener; only the polygon registers
		// one, so no other overlay may appear here.
		final List<Overlay> hooked = new ArrayList<Overlay>();
		polygon.setOnDrawListener(new Overlay.IOverlayDrawListener() {
			public void onDrawEx(int hVSN, Overlay o) {
				assertEquals(HPMapView.MASTER_VSN, hVSN);
				hooked.add(o);
			}
		});
		MapText hidden = new MapText();
		hidden.setContent("hidden");
		hidden.setPosition(new HPDefine.HPWPoint(X, Y));
		// Invisible overlay with no z-index set; it must add no entry to the display list.
		hidden.setVisible(false);
		// Added in scrambled order, so the expected kinds can only match if the controller sorts
		// by z-index rather than by insertion order.
		for (Overlay o : Arrays.asList(textured, polygon, text, hidden, marker, ku, line, polyLine, circle))
			c.addOverlay(o);

		List<String> l = redraw();
		StringBuilder kinds = new StringBuilder();
		// Entry 0 is skipped; in each later entry the leading word up to the first space names its
		// kind.
		for (String e : l.subList(1, l.size()))
			kinds.append(e.substring(0, e.indexOf(' '))).append(' ');
		// circle 0, KU 1 (icon, border, speed), text 2, line 3, marker 4, polyline 5, polygon 6, texture 7
		assertEquals("polygon png png text text line png polyline polygon texture ", kinds.toString());
		assertEquals(Arrays.asList((Overlay) polygon), hooked);
		// Entry 1 is the circle, drawn as a polygon; substring(2) drops the "n=" prefix, so its
		// vertex count reads 31.
		assertEquals(31, Integer.parseInt(l.get(1).split(" ")[1].substring(2)));
		// Entries 2 to 4 are the KU marker's icon, border and speed label, so index 4 holds the
		// text from setSpeed(120).
		assertTrue(l.get(4).startsWith("text \"120\""));

		// the marker's image is centred on its world position
		HPDefine.HPPoint s = CldCoordinateConvert.world2Screen(X + 500, Y);
		// 12345 % 8 is 1, so side = 16 + 4 = 20 and the png's top-left corner sits 10 pixels left
		// of and above the projected point.
		int side = 16 + 12345 % 8 * 4;
		// Index 7 comes after the text "here" at 5 and the line at 6.
		assertTrue(l.get(7), l.get(7).startsWith("png " + (s.getX() - side / 2) + "," + (s.getY() - side / 2)
				+ " uid=1234500"));
		// The hit rectangle uses the side scaled by the global base scale, while the drawn entry
		// uses the unscaled side, so the two checks differ whenever that scale is not 1.
		int scaled = (int) (side * CldBaseGlobalvas.getInstance().getBaseScal());
		assertEquals(s.getX() - scaled / 2, marker.getRect().getLeft());
		assertEquals(scaled, marker.getRect().getBottom() - marker.getRect().getTop());

		// next frame: the textured line draws again, and a removed overlay is gone
		c.removeOverlay(circle);
		l = redraw();
		// The texture's z-index of 7 keeps it last; n=2 matches its two points and size=4,4 the
		// bitmap, which must stay unrecycled after being drawn.
		assertTrue(l.get(l.size() - 1).startsWith("texture n=2 size=4,4"));
		assertFalse(texture.isRecycled());
		// With the circle removed, entry 1 is now the KU icon, not the 31-vertex polygon.
		assertFalse(l.get(1).startsWith("polygon n=31"));
		// The polygon's listener fires once per redraw, so two frames give two calls.
		assertEquals(2, hooked.size());
	}

	@Test
	public void manyOverlaysSortedByZIndex() {
		// A fixed seed makes the 40 z-values repeatable; duplicates can occur, but equal z-values
		// carry equal text, so their relative order cannot fail the check.
		Random r = new Random(7);
		int[] z = new int[40];
		for (int i = 0; i < z.length; i++) {
			z[i] = r.nextInt(100);
			MapText t = new MapText();
			t.setContent(String.valueOf(z[i]));
			t.setPosition(new HPDefine.HPWPoint(X, Y));
			t.setzIndex(z[i]);
			CldMapController.getInstatnce().addOverlay(t);
		}
		List<String> l = redraw();
		// After sorting in ascending order, z[i] is the text expected at display entry i + 1.
		Arrays.sort(z);
		for (int i = 0; i < z.length; i++)
			assertTrue(l.get(i + 1), l.get(i + 1).startsWith("text \"" + z[i] + "\""));
	}

	@Test
	public void appPinCameraAndSafetyCallbacksDuringRedrawOfRoute() throws Exception {
		// cameras and safety points are map data; the second camera is off screen
		Files.write(new File(CldNvBaseEnv.getAppPath(), "places.txt").toPath(), Arrays.asList(
				"C|2|" + (X + 10000) + "|" + Y + "|60", "C|1|" + (X + 900000) + "|" + Y + "|80",
				"S|7|" + X + "|" + (Y - 10000)));
		// Released only by a successful plan; a fail or cancel callback leaves it unreleased, so
		// the await below fails after 10 seconds.
		final CountDownLatch done = new CountDownLatch(1);
		CldRoute.RoutePlanParam p = CldRoute.RoutePlanParam.newInstance();
		p.getStart().setPoint(new HPDefine.HPWPoint(X, Y));
		HPRoutePlanAPI.HPRPPosition pass = new HPRoutePlanAPI.HPRPPosition();
		pass.setPoint(new HPDefine.HPWPoint(X + 20000, Y + 10000));
		p.getPassLst().add(pass);
		p.getDestination().setPoint(new HPDefine.HPWPoint(X + 40000, Y));
		p.setPlanNetMode(CldRoute.RoutePlanNetMode.NET_MODE_OFFLINE);
		CldRoute.planRoute(p, new CldRoute.IRoutePlanListener() {
			public void onRoutePlanStart() {
			}

			public void onRoutePlanSucess() {
				done.countDown();
			}

			public void onRoutePlanFail(int iErrCode) {
			}

			public void onRoutePlanCancle() {
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));

		final List<String> pins = new ArrayList<String>();
		CldMapController.getInstatnce().setMapUpdateListener(new IMapUpdateListener() {
			// info is the pin's world point and detail its index along the route: 0 for the single
			// pass point and 1 for the destination, as the expected list shows.
			public boolean onDrawAlongRoutePinEx(Object info, Object detail, HPDefine.HPPoint pt, short hVsn) {
				HPDefine.HPWPoint w = (HPDefine.HPWPoint) info;
				pins.add(w.getX() + "," + w.getY() + " " + detail + " " + pt.getX() + "," + pt.getY() + " " + hVsn);
				// the app draws its pin on the surface it is given
				CldMapApi.drawPng(CldNvBaseEnv.getHpSysEnv(), 1234500, pt.getX(), pt.getY(), 512, hVsn, 0f, 0f);
				return true;
			}

			public boolean onDrawCamera(HPCommonAPI.HPCamera camera, HPDefine.HPPoint pt, HPDefine.HPPoint pt3D,
					byte isCustom, byte isPlaying, short hVsn) {
				pins.add("camera " + camera.getType() + " " + camera.getSpeedLimit() + " " + pt.getX() + "," + pt.getY());
				return true;
			}

			public boolean onDrawSafety(HPCommonAPI.HPSafety safety, HPDefine.HPPoint pt, byte isPlaying,
					short hVsn) {
				pins.add("safety " + safety.getType() + " " + pt.getX() + "," + pt.getY());
				return true;
			}
		});
		// Expected call order is the two route pins, then the on-screen camera, then the safety
		// point; the camera at X + 900000 lies off screen and gets no call.
		List<String> l = redraw();
		HPDefine.HPPoint sp = CldCoordinateConvert.world2Screen(X + 20000, Y + 10000);
		HPDefine.HPPoint sd = CldCoordinateConvert.world2Screen(X + 40000, Y);
		HPDefine.HPPoint sc = CldCoordinateConvert.world2Screen(X + 10000, Y);
		HPDefine.HPPoint ss = CldCoordinateConvert.world2Screen(X, Y - 10000);
		List<String> marks = Arrays.asList("camera 2 60 " + sc.getX() + "," + sc.getY(),
				"safety 7 " + ss.getX() + "," + ss.getY());
		List<String> expected = new ArrayList<String>(Arrays.asList(
				(X + 20000) + "," + (Y + 10000) + " 0 " + sp.getX() + "," + sp.getY() + " 1",
				(X + 40000) + "," + Y + " 1 " + sd.getX() + "," + sd.getY() + " 1"));
		expected.addAll(marks);
		assertEquals(expected, pins);
		assertEquals(3, l.size());
		// With the route cleared, only the camera and safety callbacks remain, because they come
		// from map data rather than from the route.
		CldRoute.clearRoute();
		pins.clear();
		redraw();
		assertEquals(marks, pins);
	}

	/** Counts start, repeat and end calls. */
	private static class Counter implements CldMapAnimation.ICldMapAnimationListener {
		/**
		 * Callback counts; onAnimationStart also checks that gestures are off while an animation
		 * runs.
		 */
		int start, repeat, end;

		public void onAnimationStart(CldMapAnimation a) {
			start++;
			assertFalse(HPGestureRecognizer.getGestureEnabled());
		}

		public void onAnimationRepeat(CldMapAnimation a) {
			repeat++;
		}

		public void onAnimationEnd(CldMapAnimation a) {
			end++;
		}
	}

	/**
	 * Runs one animation to its end: with a 600 ms duration and the main looper's clock advanced
	 * 2000 ms, all frames and the end callback are delivered, after which exactly one start, one
	 * end and re-enabled gestures are required.
	 */
	private static Counter run(CldMapAnimation a) {
		Counter c = new Counter();
		a.setmListener(c);
		a.setDuration(600);
		a.start(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(1, c.start);
		assertEquals(1, c.end);
		assertTrue(HPGestureRecognizer.getGestureEnabled());
		return c;
	}

	@Test
	public void animationsEndAtTheirTargets() {
		HPMapView view = env.getMapView();
		HPDefine.HPWPoint to = new HPDefine.HPWPoint(X + 90000, Y - 40000);
		run(new CldMapMoveAnimation(CldMapApi.getNMapCenter(), to));
		// The move leaves cursor mode at 1 (setUp set 0) and places the B map centre exactly on
		// the target.
		assertEquals(1, CldMapApi.getMapCursorMode());
		assertEquals(to.getX(), CldMapApi.getBMapCenter().getX());
		assertEquals(to.getY(), CldMapApi.getBMapCenter().getY());

		// through north: 90 -> 0 turns 90 degrees back, not past north
		CldMapApi.rotate(90 - CldMapApi.getMapRotationAngle());
		run(new CldMapRotateAnimation(90, 0));
		assertEquals(0, CldMapApi.getMapRotationAngle());
		run(new CldMapRotateAnimation(0, 300));
		assertEquals(300, CldMapApi.getMapRotationAngle());

		// Zoom goes from 3 (set in setUp) to 9; the combined animation then turns the rotation
		// from 300 to 20 and the zoom from 9 to 5 together.
		run(new CldMapScaleAnimation(3, 9));
		assertEquals(9, CldMapApi.getZoomLevel());
		run(new CldMapRotateScalBothAnimation(300, 20, 9, 5));
		assertEquals(20, CldMapApi.getMapRotationAngle());
		assertEquals(5, CldMapApi.getZoomLevel());

		run(new CldMapLookChangeAnimation((short) 10, (short) 45));
		assertEquals(45, CldMapApi.getMapLookDownAngle());
		assertEquals(45, view.getLookDownAngle());

		// the water pin: scale, drop to a world point, then slide on screen
		CldMapWater.setWaterImageId(1234500);
		run(new CldMapWater.CldMapWaterScalAnimation(0.5f, 1.5f));
		assertEquals(1.5f, CldMapWater.getWaterScal(), 0f);
		HPDefine.HPWPoint drop = new HPDefine.HPWPoint(X + 90000, Y - 40000);
		run(new CldMapWater.CldMapWaterDropAnimation(new HPDefine.HPWPoint(X + 90000, Y), drop));
		assertEquals(drop.getX(), CldMapWater.getWaterPosition().getX());
		assertEquals(drop.getY(), CldMapWater.getWaterPosition().getY());
		HPDefine.HPPoint a = new HPDefine.HPPoint(), b = new HPDefine.HPPoint();
		a.setX((short) 10);
		a.setY((short) 10);
		b.setX((short) 40);
		b.setY((short) 30);
		run(new CldMapWater.CldMapWaterTranslateAnimation(a, b));
		// The slide ends at a screen point, so the expected world position is that point's inverse
		// projection.
		HPDefine.HPWPoint at = CldCoordinateConvert.screen2World(40, 30);
		assertEquals(at.getX(), CldMapWater.getWaterPosition().getX());
		// drawn with its bottom centre on the place, at its scale
		List<String> l = redraw();
		// With side 20, the bottom-centre anchor gives x = 40 - 10 = 30 and y = (int)(30 - 25) =
		// 5; the water entry is the last one in the list.
		int side = 16 + 12345 % 8 * 4;
		String water = l.get(l.size() - 1);
		assertTrue(water, water.contains(" " + (40 - side / 2) + "," + (int) (30 - side * 1.25) + " size=" + side));
		assertTrue(water, water.endsWith("tf=-2,-2,1.5,1.5"));

		// repeats: once more, then the end
		CldMapLookChangeAnimation again = new CldMapLookChangeAnimation((short) 45, (short) 20);
		// One repeat means two passes and one onAnimationRepeat call, with still a single start
		// and a single end.
		again.setRepeatCount(1);
		assertEquals(1, run(again).repeat);
		assertEquals(20, view.getLookDownAngle());
	}

	@Test
	public void animationStartedAgainRunsAgain() {
		// The same instance is started twice; zoom is reset to 3 in between, so a second run that
		// did nothing would leave 3 and fail.
		CldMapScaleAnimation a = new CldMapScaleAnimation(3, 5);
		run(a);
		CldMapApi.setZoomLevel(3);
		run(a);
		assertEquals(5, CldMapApi.getZoomLevel());
	}

	@Test
	public void clearAllAnimationStopsThem() {
		Counter c = new Counter();
		CldMapLookChangeAnimation look = new CldMapLookChangeAnimation((short) 0, (short) 60);
		look.setmListener(c);
		CldMapScaleAnimation scale = new CldMapScaleAnimation(3, 12);
		scale.setmListener(c);
		look.start(0);
		scale.start(0);
		// 200 ms is only enough to start both animations, not to finish them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(2, c.start);
		// Clearing must stop both part-way: gestures come back on at once, and later idling fires
		// no end callback and moves neither the look-down angle nor the zoom.
		CldMapAnimationPlanner.clearAllAnimation();
		assertTrue(HPGestureRecognizer.getGestureEnabled());
		int lookAt = CldMapApi.getMapLookDownAngle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(0, c.end);
		assertEquals(lookAt, CldMapApi.getMapLookDownAngle());
		assertNotEquals(60, lookAt);
		assertEquals(3, CldMapApi.getZoomLevel());
		// Animation frames are posted through a handler on the main looper, which is why idling
		// that looper drives them.
		assertSame(Looper.getMainLooper(), CldMapAnimationPlanner.getAnimationHandler().getLooper());
	}
}
