// Stand-in for the navigation engine's (hmi native library) GL map warper: a plain stand-in with nothing to release.
package hmi.packages;

public class HPMapWarperGL {

	/** Drops the GL warper state at shutdown. */
	public static void reset() {
	}
}
