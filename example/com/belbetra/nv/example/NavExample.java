package com.belbetra.nv.example;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldProgressListener;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.CldNaviEmulator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;

/**
 * The one short example: what an app does with the SDK. Robolectric is its Android host.
 * Run: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class NavExample {

	@Test
	public void run() throws Exception {
		// 1. A private data folder for the SDK, and the SDK's environment.
		File dataDir = Files.createTempDirectory("nvdata").toFile();
		CldNvBaseEnv.init(RuntimeEnvironment.getApplication(), dataDir.getAbsolutePath());

		// 2. Start the engine; the work runs in the background and reports its progress.
		final CountDownLatch done = new CountDownLatch(1);
		CldEngine.getInstance().init(new ICldProgressListener() {
			public void onStart() {
				System.out.println("start");
			}

			public void updateProgress(int step, int total) {
				System.out.println("progress " + step + "/" + total);
			}

			public void onSuccess() {
				System.out.println("engine ready");
				done.countDown();
			}

			public void onFailure(int code, String msg) {
				System.out.println("failed " + code + " " + msg);
				done.countDown();
			}
		});
		done.await(60, TimeUnit.SECONDS);
		HPDefine.HPWPoint center = CldMapApi.getNMapCenter();
		System.out.println("map centre " + center.getX() + "," + center.getY());

		// 3. Plan a route between two points, drive it with the emulator at the fastest level.
		final CountDownLatch planned = new CountDownLatch(1), arrived = new CountDownLatch(1);
		CldRoute.RoutePlanParam rp = CldRoute.RoutePlanParam.newInstance();
		rp.getStart().setPoint(new HPDefine.HPWPoint(410817200, 81362500));
		rp.getDestination().setPoint(new HPDefine.HPWPoint(410837200, 81372500));
		CldRoute.planRoute(rp, new CldRoute.IRoutePlanListener() {
			public void onRoutePlanStart() {}
			public void onRoutePlanSucess() { planned.countDown(); }
			public void onRoutePlanFail(int code) { System.out.println("plan failed " + code); }
			public void onRoutePlanCancle() {}
		});
		planned.await(30, TimeUnit.SECONDS);
		CldGuide.onStartGuide();
		final CldNaviEmulator emu = CldNaviEmulator.getInstance();
		emu.init();
		emu.setEmuLevel(CldNaviEmulator.EMU_LEVEL.FASTEST);
		emu.setEmuListener(new CldNaviEmulator.EmuListener() {
			int ticks;
			public void onStart() {}
			public void onStop() {}
			public void onPause() {}
			public void onReSume() {}
			public void onUpdate() {
				CldGuide.updateGuide(true);
				int rem = CldGuide.getGdInfo(false).getRemDistance();
				if (++ticks % 5 == 0) System.out.println("remaining " + rem + " m");
				if (rem == 0 && arrived.getCount() > 0) { System.out.println("arrived"); emu.stop(); arrived.countDown(); }
			}
		});
		emu.start();
		arrived.await(60, TimeUnit.SECONDS);

		// 4. Stop the SDK.
		CldEngine.getInstance().unInit();
		System.out.println("stopped");
	}
}
