// Stand-in for the navigation engine's driven-track history (hmi native library); the SDK only asks it to reload after a user-data folder switch.
package hmi.packages;

public class HPHistoryTrackAPI {

	private final HPSysEnv env;

	public HPHistoryTrackAPI(HPSysEnv env) {
		this.env = env;
	}

	/** Re-reads the tracks of the current params folder; this stand-in records none, so 0. */
	public int reload() {
		return env.getFilePath().getParamsFilePath() == null ? -1 : 0;
	}
}
