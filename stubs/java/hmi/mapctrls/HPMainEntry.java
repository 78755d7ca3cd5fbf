// Stand-in for the navigation engine's (hmi native library) entry point: runs the SDK's init tasks in the engine's order.
package hmi.mapctrls;

import hmi.packages.HPDefine;
import hmi.packages.HPInitAPI;
import hmi.packages.HPSysEnv;

/**
 * appInit is called twice. Each call first asks task 18 which sub-path it is (1 or 2), then
 * runs that sub-path's tasks once each: 1 runs 17, 4, 5; 2 runs 10, 11, 12, 13, 14, 15. A task
 * returning non-zero stops the call with that code.
 */
public class HPMainEntry {

	public int appInit(Object handle, HPSysEnv env, int flags, HPInitAPI.HPOnInitProgressInterface progress,
			HPInitAPI.HPOnInitTaskInterface task) {
		if (env == null || task == null) {
			return -1;
		}
		HPDefine.HPIntResult subPath = new HPDefine.HPIntResult();
		int ret = run(18, env, subPath, progress, task);
		if (ret != 0) {
			return ret;
		}
		if (subPath.getData() == 1) {
			ret = run(17, env, new HPDefine.HPStringResult(), progress, task);
			if (ret != 0) {
				return ret;
			}
			HPInitAPI.HPInitParams params = new HPInitAPI.HPInitParams();
			ret = run(4, env, params, progress, task);
			if (ret != 0) {
				return ret;
			}
			env.setInitParams(params);
			return run(5, env, null, progress, task);
		}
		if (subPath.getData() == 2) {
			HPInitAPI.HPFilePath filePath = new HPInitAPI.HPFilePath();
			ret = run(10, env, filePath, progress, task);
			if (ret != 0) {
				return ret;
			}
			env.setFilePath(filePath);
			// The lists read their files from the params folder just set.
			env.getAddrBookAPI().reload();
			env.getOffenUsedAPI().reload();
			env.getHistoryPositionAPI().reload();
			env.getItineraryAPI().reload();
			ret = run(11, env, new HPDefine.HPLong(), progress, task);
			int[] rest = { 12, 13, 14, 15 };
			for (int i = 0; i < rest.length && ret == 0; i++) {
				ret = run(rest[i], env, null, progress, task);
			}
			return ret;
		}
		return -1;
	}

	private int run(int eTask, HPSysEnv env, Object out, HPInitAPI.HPOnInitProgressInterface progress,
			HPInitAPI.HPOnInitTaskInterface task) {
		int ret = task.OnInitTask(eTask, env, out);
		if (progress != null) {
			progress.OnInitProgress(eTask, env, out);
		}
		return ret;
	}
}
