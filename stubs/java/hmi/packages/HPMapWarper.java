// Stand-in for the navigation engine's (hmi native library) map gesture warper: whether map events are taken.
package hmi.packages;

public class HPMapWarper {
	private volatile boolean disableEvents;

	public HPMapWarper() {
	}

	/** While true, gestures on the map are ignored. */
	public void setIsDisableEvents(boolean disable) {
		disableEvents = disable;
	}

	public boolean isDisableEvents() {
		return disableEvents;
	}
}
