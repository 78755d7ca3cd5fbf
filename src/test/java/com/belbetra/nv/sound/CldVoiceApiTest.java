/*
 * Checks that PlayVoice drives the app's voice listener through start, text replace and stop, and
 * that the media player records a sound only while voice is not muted. play() arms a new one-count
 * latch before each call and waits on it through TestEnv.await with a limit of 10, and only the
 * listener's OnStop counts it down. Each check therefore runs once that utterance has stopped.
 */
package com.belbetra.nv.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.setting.CldNvSetting;

import hmi.facades.HWMediaPlayer;
import hmi.packages.HPDefine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Voice reaches the app's listener; the player gets the sound only while voice plays. */
@RunWith(RobolectricTestRunner.class)
public class CldVoiceApiTest {

	private final List<String> events = new ArrayList<String>();
	/**
	 * volatile so that the new latch set by play() is seen by OnStop if the listener runs on a
	 * thread other than the test's.
	 */
	private volatile CountDownLatch stopped;

	@After
	public void tearDown() {
		// The listener and mute flag are set through static calls, so they are reset here before
		// stopping to keep them out of the next test.
		CldVoiceApi.setVoiceListener(null);
		CldNvSetting.setMute(false);
		TestEnv.stop();
	}

	private void play(String text) {
		stopped = new CountDownLatch(1);
		CldVoiceApi.PlayVoice(text, 1);
		TestEnv.await(stopped, 10);
	}

	@Test
	public void voiceReachesListenerAndPlayer() {
		TestEnv.start();
		CldVoiceApi.setVoiceListener(new CldVoiceApi.IVoiceListener() {
			public int onTextReplace(int id, String text, HPDefine.HPString out) {
				events.add("replace " + text);
				return 0;
			}

			public int onStart() {
				events.add("start");
				return 0;
			}

			public int OnStop() {
				events.add("stop");
				stopped.countDown();
				return 0;
			}
		});
		HWMediaPlayer player = CldBaseGlobalvas.getInstance().getMediaPlayer();

		play("前方路口左转");
		// The replace callback comes between start and stop and receives the exact text passed to
		// PlayVoice.
		assertEquals("[start, replace 前方路口左转, stop]", events.toString());
		assertEquals(1, player.getPlayed().size());
		assertTrue(new File(player.getPlayed().get(0)).length() > 44);

		CldNvSetting.setMute(true);
		// The listener still reports a stop while muted, since play waits for it, but the player
		// count staying at 1 shows the muted speech never reached the player.
		play("前方路口右转");
		assertEquals(1, player.getPlayed().size());

		CldNvSetting.setMute(false);
		// After unmuting, the third utterance is played and the count becomes 2.
		play("到达目的地");
		assertEquals(2, player.getPlayed().size());
	}
}
