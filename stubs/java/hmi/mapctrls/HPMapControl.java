// Stand-in for the navigation engine's map control (hmi native library): world polylines projected for a draw callback, whole-route overview, rotation.
package hmi.mapctrls;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

public class HPMapControl {

	public interface HPDrawWorldPolylineInterface {
		int OnDrawWorldPolyline(Object pParams, Object ptsPoints, int hVSN);
	}

	private final HPSysEnv env;

	public HPMapControl(HPSysEnv env) {
		this.env = env;
	}

	/** Projects the first n points (nulls skipped) and hands the HPLPoint[] to cb on this thread. */
	public int drawWorldPolyline(HPDefine.HPWPoint[] pts, int n, HPDrawWorldPolylineInterface cb, Object params,
			int hVSN) {
		if (pts == null || cb == null)
			return -1;
		n = Math.min(n, pts.length);
		int count = 0;
		HPDefine.HPLPoint[] tmp = new HPDefine.HPLPoint[Math.max(n, 0)];
		for (int i = 0; i < n; i++) {
			if (pts[i] == null)
				continue;
			int[] s = env.getMapView().toScreen(pts[i].getX(), pts[i].getY());
			tmp[count] = new HPDefine.HPLPoint();
			tmp[count].setX(s[0]);
			tmp[count].setY(s[1]);
			count++;
		}
		HPDefine.HPLPoint[] out = new HPDefine.HPLPoint[count];
		System.arraycopy(tmp, 0, out, 0, count);
		return cb.OnDrawWorldPolyline(params, out, hVSN);
	}

	/**
	 * w, h > 0: fits the planned route (start, passes, destination) into the map view's client
	 * rect around its middle; (0, 0) leaves the overview. -1 when there is no route.
	 */
	public int showWholeRoute(int w, int h) {
		HPMapView view = env.getMapView();
		if (w <= 0 || h <= 0) {
			view.overview(null);
			return 0;
		}
		HPDefine.HPWPoint[] pts = env.getRoutePlanAPI().getPlannedPoints();
		if (pts == null || pts.length == 0)
			return -1;
		HPDefine.HPLRect box = new HPDefine.HPLRect();
		box.setLeft(Long.MAX_VALUE);
		box.setTop(Long.MAX_VALUE);
		box.setRight(Long.MIN_VALUE);
		box.setBottom(Long.MIN_VALUE);
		for (HPDefine.HPWPoint p : pts) {
			box.setLeft(Math.min(box.getLeft(), p.getX()));
			box.setRight(Math.max(box.getRight(), p.getX()));
			box.setTop(Math.min(box.getTop(), p.getY()));
			box.setBottom(Math.max(box.getBottom(), p.getY()));
		}
		view.overview(box);
		return 0;
	}

	/** Turns the map by delta degrees, as HPMapView.innerRotate. */
	public int rotate(int delta) {
		return env.getMapView().innerRotate(delta);
	}
}
