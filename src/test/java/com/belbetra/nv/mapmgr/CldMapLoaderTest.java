/*
 * Writes test offline packs into a temporary folder, starts the environment on that folder, and
 * checks which districts count as installed, which world points have offline data and which
 * version info is loaded. In the first test the pack names differ only in district and version
 * parts. Every test stops the environment afterwards.
 */
package com.belbetra.nv.mapmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.TestEnv;

import hmi.packages.HPDefine;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Offline packs loaded at the start. A test pack is a key=value text file: the manifest
 * fields, a district and the box it covers (world units).
 */
@RunWith(RobolectricTestRunner.class)
public class CldMapLoaderTest {

	/** Shenzhen, about 113.75..114.65 E, 22.40..22.85 N. */
	private static final String SHENZHEN = "district=440300\nbox=409500000,80640000,412740000,82260000\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/**
	 * Writes the text as UTF-8 to dir/name; an empty string gives an empty pack.
	 */
	private static void pack(File dir, String name, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static HPDefine.HPWPoint pt(long x, long y) {
		HPDefine.HPWPoint p = new HPDefine.HPWPoint();
		p.setX(x);
		p.setY(y);
		return p;
	}

	@Test
	public void startLoadsNewestPartPacks() throws Exception {
		File dir = tmp.newFolder("navi");
		pack(dir, "olbase.ndz", "");
		// Two versions, P3040 and P3050, of the same two part packs; only the newer pair may
		// remain after start.
		pack(dir, "nvdd_p-1m_000P30400B11T0S.ndz", "version=0001234P3040B11T\n");
		pack(dir, "nvdd_p440300m_000P30400B11T0S.ndz", SHENZHEN);
		pack(dir, "nvdd_p-1m_000P30500B11T0S.ndz", "version=0001234P3050B11T\nisbn=ISBN 978-7-0000-0000-1\n");
		pack(dir, "nvdd_p440300m_000P30500B11T0S.ndz", SHENZHEN);
		TestEnv.start(dir.getPath());

		assertTrue(CldMapMgrUtil.isDistrictFileExist());
		assertTrue(CldMapMgrUtil.isUsePartMapData());
		// Only the district described in a loaded pack counts as installed.
		assertTrue(CldMapLoader.isInstalled(440300));
		assertFalse(CldMapLoader.isInstalled(110000));
		assertEquals("0001234P3050B11T", CldMapLoader.getMapVerInfo().version);
		assertEquals("ISBN 978-7-0000-0000-1", CldMapLoader.getMapVerInfo().isbn);
		assertEquals("0001234P3050B11T", CldMapMgrUtil.getCurrentMapVer());
		// the older version is removed, backup folder included
		assertFalse(new File(dir, "nvdd_p440300m_000P30400B11T0S.ndz").exists());
		assertFalse(new File(dir, "nvdd_p-1m_000P30400B11T0S.ndz").exists());
		assertFalse(new File(dir, "nvdd_00").exists());

		HPDefine.HPLongResult district = new HPDefine.HPLongResult();
		// The box spans x 409500000..412740000 and y 80640000..82260000, so 410817200, 81362500
		// lies inside and its district is written to the holder; a null holder is also accepted.
		assertTrue(CldMapMgrUtil.isOfflineMapExist(pt(410817200, 81362500), district));
		assertEquals(440300, district.getData());
		assertFalse(CldMapMgrUtil.isOfflineMapExist(pt(419066640, 143655120), null));
	}

	@Test
	public void fullSetCoversEveryDistrict() throws Exception {
		File dir = tmp.newFolder("navi");
		pack(dir, "olbase.ndz", "");
		// data1 plus data3 make a full set, so district 110000, which has no box of its own, still
		// counts as installed, while points outside every box still have no offline data.
		pack(dir, "data1.ndz", "version=0001234P3050B11T\n" + SHENZHEN);
		pack(dir, "data3.ndz", "");
		TestEnv.start(dir.getPath());

		assertTrue(CldMapLoader.isInstalled(110000));
		assertTrue(CldMapMgrUtil.isOfflineMapExist(pt(410817200, 81362500), null));
		assertFalse(CldMapMgrUtil.isOfflineMapExist(pt(419066640, 143655120), null));
	}

	@Test
	public void versionInfoComesFromTheMapPacksNotTheSymbolPack() throws Exception {
		File dir = tmp.newFolder("navi");
		pack(dir, "data1.ndz", "version=0001234P3050B11T\nisbn=ISBN 1\ncheck=C1\nproduct=P1\npublish=2024-06\n" + SHENZHEN);
		pack(dir, "data3.ndz", "");
		// The symbol pack's own version line must not replace the map version.
		pack(dir, "symbol.ndz", "version=20240601001\n");
		TestEnv.start(dir.getPath());

		CldMapLoader.MapVerInfo info = CldMapLoader.getMapVerInfo();
		assertEquals(Arrays.asList("0001234P3050B11T", "ISBN 1", "C1", "P1", "2024-06"),
				Arrays.asList(info.version, info.isbn, info.check, info.product, info.publish));
	}
}
