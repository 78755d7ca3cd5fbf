/*
 * Checks that the map view mode, scale, two icon switches and map centre set in one session come
 * back after the environment stops and starts again on the same data folder. The first start
 * returns that folder's path and the second start reuses it, so every check after the restart
 * reads what the first session left there. tearDown stops the environment after each test, also
 * after a failed assertion.
 */
package com.belbetra.nv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Map settings are kept across a stop and a new start. */
@RunWith(RobolectricTestRunner.class)
public class CldMapSettingTest {

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	@Test
	public void settingsKeptAcrossRestart() {
		String dir = TestEnv.start();
		// The angle view is set as an enum value but read back as an int, and the checks below
		// expect 2 for HmiMapViewMode_turn_3D.
		CldMapSetting.setMapAngleView(CldMapApi.CldMapAngleView.HmiMapViewMode_turn_3D);
		CldMapSetting.setMapScal(9);
		CldMapSetting.setShowCollectionIcon(true);
		CldMapSetting.setShowOffenUseIcon(true);
		CldMapApi.setNMapCenter(new HPDefine.HPWPoint(406800000L, 143280000L));
		TestEnv.stop();

		// Restarts on the folder returned by the first start rather than a new one, so the values
		// below must outlive the stop.
		TestEnv.start(dir);
		assertEquals(2, CldMapSetting.getMapAngleView());
		// the new engine shows the kept view, not only the SDK's cached value
		assertEquals(2, CldMapApi.getMapViewMode());
		assertEquals(9, CldMapSetting.getMapScal());
		assertTrue(CldMapSetting.isShowCollectionIcon());
		assertTrue(CldMapSetting.isShowOffenUseIcon());
		HPDefine.HPWPoint c = CldMapApi.getNMapCenter();
		assertEquals(406800000L, c.getX());
		assertEquals(143280000L, c.getY());
		// The centre set before the stop is also expected back as the last exit position.
		assertEquals(406800000L, CldMapSetting.getLastExitNaviPos().getX());
	}
}
