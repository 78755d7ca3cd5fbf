/*
 * Plans a 4 km route east, puts the car 1.5 km along it and writes four fellows into
 * ols/kfellow.txt. It then starts the user task and waits for both data-changed callbacks, mode 1
 * for the view and mode 2 for the route. The route list must hold just the two fellows ahead,
 * nearest first, with distances along the route. The view list must include the fellow placed in
 * the view box and the two on the route.
 */
package com.belbetra.nv.kclan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.CldRouteTest;
import com.belbetra.nv.route.CldRoute.RoutePlanParam;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.ols.sap.bean.CldSapKPParm;

import hmi.packages.HPDefine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fellows in the view and ahead on the route, from the position service's file. */
@RunWith(RobolectricTestRunner.class)
public class CldKNvUserTest {
	/**
	 * Origin and km scale shared with the route test, so 4 * KX is 4 km east.
	 */
	static final long X = CldRouteTest.X, Y = CldRouteTest.Y, KX = CldRouteTest.KX;

	@After
	public void tearDown() {
		// Stops the fellow task before the route is cleared and the environment stops.
		CldKNvUser.getInstance().stopTask();
		CldRoute.clearRoute();
		TestEnv.stop();
	}

	@Test
	public void fellowsInViewAndOnTheRoute() throws IOException {
		String path = TestEnv.start();
		RoutePlanParam p = RoutePlanParam.newInstance();
		p.setStart(CldRouteTest.pos(X, Y, "甲"));
		p.setDestination(CldRouteTest.pos(X + 4 * KX, Y, "乙"));
		assertEquals(0, CldRouteTest.plan(p));
		// the car 1.5 km along; the view around it
		HPDefine.HPWPoint car = new HPDefine.HPWPoint(X + 15 * KX / 10, Y);
		CldMapApi.setNMapCenter(car);
		CldGuide.updateGuide(false);
		// World box of the 101-pixel square at the screen's top-left corner; vx, vy is its centre
		// moved 7 units along y.
		HPDefine.HPWPoint[] view = CldMapApi.getWinWorldRect(0, 0, 100, 100);
		long vx = (view[0].getX() + view[1].getX()) / 2, vy = (view[0].getY() + view[1].getY()) / 2 + 7;

		new File(path + "/ols").mkdirs();
		FileOutputStream out = new FileOutputStream(path + "/ols/kfellow.txt");
		// Each line is ID, name, x, y and a final 0. Fellow 1 is at 3.2 km and fellow 2 at 1.7 km,
		// both ahead of the car; fellow 3 at 0.5 km is behind it.
		out.write(("1|远|" + (X + 32 * KX / 10) + "|" + Y + "|0\n"
				+ "2|近|" + (X + 17 * KX / 10) + "|" + Y + "|0\n"
				+ "3|后|" + (X + 5 * KX / 10) + "|" + Y + "|0\n"
				+ "4|旁|" + vx + "|" + vy + "|0\n").getBytes("UTF-8"));
		out.close();

		final CountDownLatch viewed = new CountDownLatch(1);
		final CountDownLatch routed = new CountDownLatch(1);
		CldKclanSetting.setKFellowOpen(true);
		CldKNvUser.getInstance().setKNvUserListener(new CldKNvUser.ICldKNvUserListener() {
			public void onKuserDataChanged(int mode) {
				// Mode 1 signals the view list and mode 2 the route list; both must arrive within
				// the waits below.
				if (mode == 1) {
					viewed.countDown();
				} else if (mode == 2) {
					routed.countDown();
				}
			}
		});
		CldKNvUser.getInstance().startTask();
		TestEnv.await(viewed, 20);
		TestEnv.await(routed, 20);

		List<CldSapKPParm.CldKFellow> ahead = CldKNvUser.getInstance().getRouteKFellow();
		// Fellow 3 is behind, so two remain, nearest first: 1.7 − 1.5 = 0.2 km gives 200 m, and
		// 3.2 − 1.5 = 1.7 km gives 1700 m, each within 30.
		assertEquals(2, ahead.size());
		assertEquals("近", ahead.get(0).getKuName());
		assertEquals(200, ahead.get(0).getDis(), 30);
		assertEquals("远", ahead.get(1).getKuName());
		assertEquals(1700, ahead.get(1).getDis(), 30);

		// Only inclusion is checked, so other fellows may also be listed.
		Set<Long> shown = new HashSet<Long>();
		for (CldSapKPParm.CldKFellow k : CldKNvUser.getInstance().getViewKFellow()) {
			shown.add(k.getDuid());
		}
		assertTrue(shown.contains(4L));
		assertTrue(shown.contains(1L));
		assertTrue(shown.contains(2L));
	}
}
