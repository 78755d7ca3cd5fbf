// Stand-in for the navigation engine's parameter-folder control (hmi native library).
package hmi.packages;

import java.io.File;

public class HPParamsAPI {

	private final HPSysEnv env;

	public HPParamsAPI(HPSysEnv env) {
		this.env = env;
	}

	/** Makes {@code dir} the folder every user-data list loads from and saves to. */
	public int resetPath(String dir) {
		if (dir == null || dir.length() == 0) {
			return -1;
		}
		new File(dir).mkdirs();
		env.getFilePath().setParamsFilePath(dir);
		return 0;
	}
}
