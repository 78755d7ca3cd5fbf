// Stand-in for the navigation engine's user-defined cameras (hmi native library); the SDK only asks it to reload after a user-data folder switch.
package hmi.packages;

public class HPCustomCameraAPI {

	private final HPSysEnv env;

	public HPCustomCameraAPI(HPSysEnv env) {
		this.env = env;
	}

	/** Re-reads the cameras of the current params folder; this stand-in records none, so 0. */
	public int reload() {
		return env.getFilePath().getParamsFilePath() == null ? -1 : 0;
	}
}
