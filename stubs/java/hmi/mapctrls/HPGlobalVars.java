// Stand-in for the navigation engine's global variables (hmi native library): holds the map control, the projection and the map listeners.
package hmi.mapctrls;

import hmi.packages.HPSysEnv;

public class HPGlobalVars {
	private final HPMapControl mapControl;
	private final HPMapProjection mapProjection;
	private volatile HPMapListener mapListener;
	private volatile HPMapListener.HPOnMapViewUpdateInterface mapViewUpdateListener;

	public HPGlobalVars(HPSysEnv env) {
		mapControl = new HPMapControl(env);
		mapProjection = new HPMapProjection(env);
	}

	public HPMapControl getMapControl() {
		return mapControl;
	}

	public HPMapProjection getMapProjection() {
		return mapProjection;
	}

	public void setMapListener(HPMapListener l) {
		mapListener = l;
	}

	public HPMapListener getMapListener() {
		return mapListener;
	}

	public void setMapViewUpdateListener(HPMapListener.HPOnMapViewUpdateInterface l) {
		mapViewUpdateListener = l;
	}

	public HPMapListener.HPOnMapViewUpdateInterface getMapViewUpdateListener() {
		return mapViewUpdateListener;
	}
}
