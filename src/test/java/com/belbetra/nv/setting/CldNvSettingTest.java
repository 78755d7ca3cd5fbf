/*
 * Checks that voice settings changed through CldNvSetting reach the engine's guidance voice
 * settings at once and again after a restart on the same data folder. engine() asks the running
 * engine to fill a new HPGDVoiceSettings on each call, so each check sees the engine's state at
 * that moment rather than an earlier copy. The second test sets only the voice mode, and after a
 * restart the switches it left alone are expected to take that mode's values.
 */
package com.belbetra.nv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPGuidanceAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Navigation voice settings reach the engine and come back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CldNvSettingTest {

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	private static HPGuidanceAPI.HPGDVoiceSettings engine() {
		HPGuidanceAPI.HPGDVoiceSettings vs = new HPGuidanceAPI.HPGDVoiceSettings();
		CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().getVoiceSettings(vs);
		return vs;
	}

	@Test
	public void settingsKeptAcrossRestart() throws Exception {
		String path = TestEnv.start();
		// TMC voice starts on and is off right after concise mode is chosen, so picking the mode
		// changes that switch in the engine.
		assertTrue(engine().isTmc());
		CldNvSetting.setNaviVoicePlayMod(CldNvSetting.NAVI_VOICE_PLAY_MODE.Mod_concise);
		assertFalse(engine().isTmc());
		CldNvSetting.setCameraVoiceSwitch(false);
		// TMC is switched back on after the concise preset turned it off, and after the restart it
		// is expected on, so an explicit choice outlasts the preset.
		CldNvSetting.setTmcVoiceSwitch(true);
		CldNvSetting.setHighWayLimitSpeed(100);
		CldNvSetting.setFastLimitSpeed(80);
		CldNvSetting.setNormalLimitSpeed(50);
		CldNvSetting.setNaviDayNightMode(CldNvSetting.NAVI_DAY_NIGHT_MODE.mod_night);
		// Muting makes isPlayVoice false, and both are checked again after the restart.
		CldNvSetting.setMute(true);
		assertFalse(CldNvSetting.isPlayVoice());
		assertFalse(engine().isCamera());
		assertEquals(100, engine().getHighWay());

		TestEnv.stop();
		TestEnv.start(path);
		HPGuidanceAPI.HPGDVoiceSettings vs = engine();
		assertFalse(vs.isCamera());
		assertTrue(vs.isTmc());
		assertEquals(100, vs.getHighWay());
		// The fast and normal limits set above come back from the engine as the expressway and
		// normal-road limits, 80 and 50.
		assertEquals(80, vs.getExpressWay());
		assertEquals(50, vs.getNormalWay());
		assertFalse(CldNvSetting.isCameraVoiceSwitch());
		assertTrue(CldNvSetting.isTmcVoiceSwitch());
		assertEquals(CldNvSetting.NAVI_VOICE_PLAY_MODE.Mod_concise, CldNvSetting.getNaviVoicePlayMod());
		assertEquals(CldNvSetting.NAVI_DAY_NIGHT_MODE.mod_night, CldNvSetting.getNaviDayNightMode());
		assertTrue(CldNvSetting.isMute());
		assertFalse(CldNvSetting.isPlayVoice());
	}

	@Test
	public void voiceModePresetDecidesUntouchedSwitches() throws Exception {
		String path = TestEnv.start();
		CldNvSetting.setNaviVoicePlayMod(CldNvSetting.NAVI_VOICE_PLAY_MODE.Mod_concise);
		TestEnv.stop();
		TestEnv.start(path);
		// With only concise mode chosen, TMC is off while the camera switch stays on and the
		// highway limit is 120; voice still plays because nothing muted it.
		assertFalse(engine().isTmc());
		assertTrue(engine().isCamera());
		assertEquals(120, engine().getHighWay());
		assertTrue(CldNvSetting.isPlayVoice());
	}
}
