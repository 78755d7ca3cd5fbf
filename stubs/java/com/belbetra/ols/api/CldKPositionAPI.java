// Stand-in for the online position service client: fellows' positions, from a file in the services' data folder.
package com.belbetra.ols.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.sap.bean.CldSapKPParm;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

/**
 * {@code <dataPath>/kfellow.txt}: one fellow a line, {@code duid|name|x|y|roadUid} (world units;
 * roadUid 0 or missing: the engine's route road nearest to the point, within 50 m). Each query
 * reads the file and answers on another thread with fresh objects: 0, or -1 when the file is
 * missing or unreadable.
 */
public class CldKPositionAPI {

	public static final String FILE = "kfellow.txt";

	public interface ICldViewKFellowListener {
		void onGetViewKFellowsResult(int errCode, List<CldSapKPParm.CldKFellow> list);
	}

	public interface ICldRoadKFellowListener {
		void onGetRoadKFellowsResult(int errCode, List<CldSapKPParm.CldKFellow> list);
	}

	private static CldKPositionAPI mInstance = new CldKPositionAPI();

	public static CldKPositionAPI getInstance() {
		return mInstance;
	}

	/** Fellows inside the rectangle of the two corners (in any order). */
	public void getViewKFellows(final long x1, final long y1, final long x2, final long y2, int scale,
			int type, final ICldViewKFellowListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				List<CldSapKPParm.CldKFellow> all = read();
				List<CldSapKPParm.CldKFellow> in = new ArrayList<CldSapKPParm.CldKFellow>();
				if (all != null) {
					for (CldSapKPParm.CldKFellow f : all) {
						if (f.getX() >= Math.min(x1, x2) && f.getX() <= Math.max(x1, x2)
								&& f.getY() >= Math.min(y1, y2) && f.getY() <= Math.max(y1, y2)) {
							in.add(f);
						}
					}
				}
				if (listener != null) {
					listener.onGetViewKFellowsResult(all == null ? -1 : 0, in);
				}
			}
		});
	}

	/** Fellows on the roads of the "-"-joined UID list (at most num of them). */
	public void getRoadKFellows(final int num, final String uids, final ICldRoadKFellowListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				Set<Integer> set = new HashSet<Integer>();
				String[] parts = uids != null ? uids.split("-") : new String[0];
				for (int i = 0; i < parts.length && i < num; i++) {
					try {
						set.add(Integer.parseInt(parts[i].trim()));
					} catch (NumberFormatException e) {
						// not a road UID
					}
				}
				List<CldSapKPParm.CldKFellow> all = read();
				List<CldSapKPParm.CldKFellow> on = new ArrayList<CldSapKPParm.CldKFellow>();
				if (all != null) {
					for (CldSapKPParm.CldKFellow f : all) {
						if (set.contains(f.getRoadUid())) {
							on.add(f);
						}
					}
				}
				if (listener != null) {
					listener.onGetRoadKFellowsResult(all == null ? -1 : 0, on);
				}
			}
		});
	}

	private static void answer(Runnable r) {
		Thread t = new Thread(r, "CldKPositionAPI");
		t.setDaemon(true);
		t.start();
	}

	/** The fellows of the file, or null when it cannot be read. */
	private static List<CldSapKPParm.CldKFellow> read() {
		File f = new File(CldOlsEnv.getInstance().getDataPath(), FILE);
		List<CldSapKPParm.CldKFellow> list = new ArrayList<CldSapKPParm.CldKFellow>();
		HPSysEnv env = CldKclanEnv.getInstanc().getEngine();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					String[] p = line.split("\\|");
					if (line.trim().length() == 0 || line.startsWith("#") || p.length < 4) {
						continue;
					}
					CldSapKPParm.CldKFellow k = new CldSapKPParm.CldKFellow();
					try {
						k.setDuid(Long.parseLong(p[0].trim()));
						k.setKuName(p[1].trim());
						k.setX(Long.parseLong(p[2].trim()));
						k.setY(Long.parseLong(p[3].trim()));
						k.setRoadUid(p.length > 4 ? Integer.parseInt(p[4].trim()) : 0);
					} catch (NumberFormatException e) {
						continue;
					}
					if (k.getRoadUid() == 0 && env != null) {
						HPRoutePlanAPI.HPRoadUID uid = new HPRoutePlanAPI.HPRoadUID();
						if (env.getRoutePlanAPI().getNearestRoadUIDByPoint(
								new HPDefine.HPWPoint(k.getX(), k.getY()), 50, uid) == 0) {
							k.setRoadUid(uid.getUID());
						}
					}
					list.add(k);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		return list;
	}
}
