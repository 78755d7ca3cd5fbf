package com.belbetra.nv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldProgressListener;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.ols.base.CldOlsEnv;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts and stops the SDK for tests as an app does: a data folder of its own,
 * CldNvBaseEnv.init, CldEngine.init, and a wait for onSuccess.
 */
public final class TestEnv {

	private TestEnv() {
	}

	/** A new empty data folder. */
	public static File newDataDir() {
		try {
			return Files.createTempDirectory("nvtest").toFile();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the SDK on a new data folder; returns its path. */
	public static String start() {
		String path = newDataDir().getAbsolutePath();
		start(path, null);
		return path;
	}

	/** Starts the SDK on a folder the test filled first, or again on the folder of a stop. */
	public static void start(String path) {
		start(path, null);
	}

	/**
	 * Starts the SDK on the folder path and waits for onSuccess; progress goes on to listener too
	 * when given.
	 */
	public static void start(String path, final ICldProgressListener listener) {
		Context ctx = RuntimeEnvironment.getApplication();
		// The settings (SharedPreferences) are new in each test while the process lives on; the
		// map settings' cached last exit position is dropped so it is read from them again.
		resetStatic(CldMapSetting.class, "lastExitNaviPos_x");
		resetStatic(CldMapSetting.class, "lastExitNaviPos_y");
		CldNvBaseEnv.init(ctx, path);
		CldOlsEnv.getInstance().setDataPath(path + "/ols");
		final CountDownLatch done = new CountDownLatch(1);
		final String[] failure = new String[1];
		CldEngine.getInstance().init(new ICldProgressListener() {
			public void onStart() {
				if (listener != null) {
					listener.onStart();
				}
			}

			public void updateProgress(int step, int total) {
				if (listener != null) {
					listener.updateProgress(step, total);
				}
			}

			public void onSuccess() {
				if (listener != null) {
					listener.onSuccess();
				}
				done.countDown();
			}

			public void onFailure(int code, String msg) {
				if (listener != null) {
					listener.onFailure(code, msg);
				}
				failure[0] = code + " " + msg;
				done.countDown();
			}
		});
		await(done, 20);
		if (failure[0] != null) {
			throw new AssertionError("SDK start failed: " + failure[0]);
		}
	}

	/** Stops the SDK (CldEngine.unInit). */
	public static void stop() {
		CldEngine.getInstance().unInit();
	}

	/** Waits for the latch while idling the main looper; fails after the given seconds. */
	public static void await(CountDownLatch latch, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		try {
			while (!latch.await(20, TimeUnit.MILLISECONDS)) {
				shadowOf(Looper.getMainLooper()).idle();
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out after " + seconds + " s");
				}
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void resetStatic(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.setLong(null, 0L);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
