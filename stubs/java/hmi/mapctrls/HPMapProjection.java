// Stand-in for the navigation engine's map projection (hmi native library): world <-> screen of a view surface, through HPMapView.
package hmi.mapctrls;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

public class HPMapProjection {
	private final HPSysEnv env;

	public HPMapProjection(HPSysEnv env) {
		this.env = env;
	}

	/** World point -> pixel of surface hVSN; -1 for a null point. */
	public int worldToWinByVsn(int hVSN, HPDefine.HPWPoint in, HPDefine.HPPoint out) {
		if (in == null || out == null)
			return -1;
		int[] s = env.getMapView().toScreen(in.getX(), in.getY());
		out.setX((short) s[0]);
		out.setY((short) s[1]);
		return 0;
	}

	/** Pixel of surface hVSN -> world point; -1 for a null point. */
	public int winToWorldByVsn(int hVSN, HPDefine.HPLPoint in, HPDefine.HPWPoint out) {
		if (in == null || out == null)
			return -1;
		long[] w = env.getMapView().toWorld(in.getX(), in.getY());
		out.setX(w[0]);
		out.setY(w[1]);
		return 0;
	}
}
