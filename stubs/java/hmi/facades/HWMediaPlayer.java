// Stand-in for the navigation engine's (hmi native library) sound player: a plain stand-in that records what it was asked to play.
package hmi.facades;

import java.util.ArrayList;
import java.util.List;

public class HWMediaPlayer {
	private final List<String> played = new ArrayList<String>();

	/** Plays a wave file, mixed with other sound or not. */
	public synchronized void play(String fileName, boolean bMixing) {
		played.add(fileName);
	}

	/** The files asked to play so far, in order. */
	public synchronized List<String> getPlayed() {
		return new ArrayList<String>(played);
	}

	public synchronized void release() {
		played.clear();
	}
}
