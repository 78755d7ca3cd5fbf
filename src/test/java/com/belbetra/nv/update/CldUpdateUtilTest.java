/*
 * Runs a local HTTP server that serves a symbol file at one path, points CldFileDownloader at it
 * and makes Robolectric's ConnectivityManager shadow report Wi-Fi as connected. A new data folder
 * gets an online map version file, a traffic data version file and an older symbol.ndz before the
 * environment starts. The test then polls for up to 20 seconds until symbol.ndz_new appears,
 * checks its bytes, and checks that the new map version is recorded in settings, in CldMapMgrUtil
 * and in the engine's version cache. tearDown stops the server, clears the downloader host and
 * restores the map version fields that the start changes.
 */
package com.belbetra.nv.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belbetra.net.CldFileDownloader;
import com.belbetra.nv.TestEnv;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.setting.CldSetting;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import hmi.packages.HPCommonAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The check the start sets finds a newer online map and downloads the symbol file. */
@RunWith(RobolectricTestRunner.class)
public class CldUpdateUtilTest {

	private HttpServer server;
	/**
	 * Read when the test instance is built, before any start, so tearDown can put it back.
	 */
	private final String oldMapVer = CldMapMgrUtil.getCurrentMapVer();

	@After
	public void tearDown() {
		CldFileDownloader.setHost(null);
		if (server != null) {
			server.stop(0);
		}
		TestEnv.stop();
		CldMapMgrUtil.setCurrentMapVer(oldMapVer);
		CldMapMgrUtil.setNewOffLineMapVer(false);
	}

	/**
	 * Makes the parent folders first, so paths such as ols/mapver.txt can be written into an empty
	 * data folder; the text is written as UTF-8.
	 */
	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void newerOnlineMapIsRecordedAndSymbolDownloaded() throws Exception {
		final byte[] symbol = "version=20001231000\nsymbols of the new map\n".getBytes("UTF-8");
		// MD5 of the served bytes as 32 lowercase hex digits; %032x restores the leading zeros
		// that BigInteger drops. The same value goes into mapver.txt as symbolmd5.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(symbol)));
		// Port 0 lets the system pick a free port, and the port actually bound is read back from
		// getAddress for the downloader host.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// Only this path gets the file; the folder name is the first two fields of
				// symbolver in mapver.txt joined together.
				boolean ok = ex.getRequestURI().getPath().equals("/data/20001231/symbol.ndz");
				// Any other path gets 404 with length -1, which HttpServer treats as a response
				// with no body.
				ex.sendResponseHeaders(ok ? 200 : 404, ok ? symbol.length : -1);
				OutputStream os = ex.getResponseBody();
				if (ok) {
					os.write(symbol);
				}
				os.close();
			}
		});
		server.start();
		CldFileDownloader.setHost("127.0.0.1:" + server.getAddress().getPort());
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		String path = TestEnv.newDataDir().getAbsolutePath();
		String newVer = "31200B51T0J010A1";
		// The test relies on newVer comparing as newer (1) than the current map version.
		assertEquals(1, CldMapMgrUtil.compareWithCurrentMapver(newVer));
		write(new File(path, "ols/mapver.txt"), "ver=" + newVer + "\nsymbolver=2000,1231,000\nsymbolmd5=" + md5 + "\n");
		write(new File(path, "ols/ktmc.txt"), "V|T7\n");
		// The installed symbol file has a lower version number than the served one.
		write(new File(path, "symbol.ndz"), "version=19991231001\n");
		TestEnv.start(path);
		File got = new File(path, "symbol.ndz_new");
		// Polls every 50 ms because the download finishes after start returns; on timeout the read
		// below fails on the missing file.
		for (long end = System.currentTimeMillis() + 20000; !got.exists() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertArrayEquals(symbol, Files.readAllBytes(got.toPath()));
		// Once symbol.ndz_new exists, no copy may remain under download/.
		assertFalse(new File(path, "download/symbol.ndz").exists());
		assertTrue(CldMapMgrUtil.hasNewOffLineMapVer());
		assertEquals(newVer, CldSetting.getString("ONLINE_MAP_VERSION", ""));
		assertEquals(newVer, CldMapMgrUtil.getCurrentMapVer());
		HPCommonAPI common = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
		HPCommonAPI.HPCachedVersion v = new HPCommonAPI.HPCachedVersion();
		v.setKey("OLMAPVER");
		// The engine's cache is read with type 3 and key OLMAPVER; the same call with key TMC_DATA
		// gives T7, the value after V| in ktmc.txt.
		common.getVersion(3, v);
		assertEquals(newVer, v.getVersion());
		v.setKey("TMC_DATA");
		common.getVersion(3, v);
		assertEquals("T7", v.getVersion());
	}
}
