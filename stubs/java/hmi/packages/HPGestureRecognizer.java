// Stand-in for the navigation engine's gesture recognizer (hmi native library): a switch the map animations turn off while they run.
package hmi.packages;

public class HPGestureRecognizer {
	private static volatile boolean gestureEnabled = true;

	public static void setGestureEnabled(boolean enabled) {
		gestureEnabled = enabled;
	}

	public static boolean getGestureEnabled() {
		return gestureEnabled;
	}
}
