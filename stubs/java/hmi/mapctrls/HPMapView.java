// Stand-in for the navigation engine's map view (hmi native library): keeps centres, scale, rotation and modes, the client rect and its screen centre, projects world <-> screen about that centre, and runs a redraw through the map listeners.
package hmi.mapctrls;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPMapWarper;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.io.File;

public class HPMapView {
	/** Surface handles (hVSN) of the main map and of the slave view. */
	public static final int MASTER_VSN = 1;
	public static final int SLAVE_VSN = 2;

	/** World units per pixel at each scale index; index 0 is the most detailed. */
	private static final int[] SCALE_TABLE = new int[18];
	static {
		for (int i = 0; i < SCALE_TABLE.length; i++) {
			SCALE_TABLE[i] = 10 << i;
		}
	}

	private final HPSysEnv env;
	private final Object lock = new Object();
	/** Centres 0 (car/navigation), 1 (browse); 2 reads and writes the shown one. */
	private final long[][] centres = new long[2][2];
	private int scaleIndex = 2;
	private int scaleValue = SCALE_TABLE[2];
	private int rotation;
	private int lookDownAngle;
	private int tileSwitch = 3;
	private boolean displayJV;
	private final HPMapAPI.HPMapUserSettings user = new HPMapAPI.HPMapUserSettings();
	private final HPMapAPI.HPMapSysSettings sys = new HPMapAPI.HPMapSysSettings();
	private final HPMapAPI.HPMapBeforeInit beforeInit = new HPMapAPI.HPMapBeforeInit();
	private final HPMapAPI.HPMapDisCtrl disCtrl = new HPMapAPI.HPMapDisCtrl();
	private final HPMapWarper warper = new HPMapWarper();
	private String[] symbol;
	/** Transform set by sameMapToDraw for the image draws that follow: rotation, look-down, sx, sy. */
	private float[] drawTransform = { 0, 0, 1, 1 };
	/** Whole-route overview: the state to go back to, or null. */
	private int[] overviewSaved;
	/** The map window (inclusive edges) and the pixel the shown centre lands on; the caller writes them in place. */
	private final HPDefine.HPLRect clientRect = new HPDefine.HPLRect();
	private final HPDefine.HPPoint mapScreenCenter = new HPDefine.HPPoint();

	public HPMapView(HPSysEnv env) {
		this.env = env;
		disCtrl.mapScaleTable = SCALE_TABLE.clone();
		clientRect.setRight(screenWidth() - 1);
		clientRect.setBottom(screenHeight() - 1);
		mapScreenCenter.setX((screenWidth() - 1) / 2);
		mapScreenCenter.setY((screenHeight() - 1) / 2);
	}

	public HPDefine.HPLRect getClientRect() {
		return clientRect;
	}

	public HPDefine.HPPoint getMapScreenCenter() {
		return mapScreenCenter;
	}

	public int getCenter(int mode, HPDefine.HPWPoint out) {
		synchronized (lock) {
			long[] c = centre(mode);
			out.setX(c[0]);
			out.setY(c[1]);
		}
		return 0;
	}

	public int setCenter(int mode, HPDefine.HPWPoint in) {
		synchronized (lock) {
			long[] c = mode == 2 ? centre(2) : centres[mode == 1 ? 1 : 0];
			c[0] = in.getX();
			c[1] = in.getY();
			if (mode == 0 && centres[1][0] == 0 && centres[1][1] == 0) {
				centres[1][0] = in.getX();
				centres[1][1] = in.getY();
			}
		}
		return 0;
	}

	/** The shown centre is the browse centre in cursor mode 1, else the car centre. */
	private long[] centre(int mode) {
		if (mode == 2)
			return user.cursorMode == 1 ? centres[1] : centres[0];
		return centres[mode == 1 ? 1 : 0];
	}

	public int getRotationAngle() {
		synchronized (lock) {
			return rotation;
		}
	}

	public int innerRotate(int delta) {
		synchronized (lock) {
			rotation = ((rotation + delta) % 360 + 360) % 360;
		}
		return 0;
	}

	public void getUserSettings(HPMapAPI.HPMapUserSettings out) {
		synchronized (lock) {
			copy(user, out);
			out.scaleIndex = scaleIndex;
			out.getWpCurrentCenter().setX(centres[0][0]);
			out.getWpCurrentCenter().setY(centres[0][1]);
		}
	}

	public int setUserSettings(HPMapAPI.HPMapUserSettings in) {
		if (in.viewMode < 0 || in.viewMode > 3)
			return -1;
		synchronized (lock) {
			copy(in, user);
		}
		setScaleIndex(in.scaleIndex);
		HPDefine.HPWPoint c = in.getWpCurrentCenter();
		if (c.getX() > 0 && c.getY() > 0)
			setCenter(0, c);
		return 0;
	}

	private static void copy(HPMapAPI.HPMapUserSettings from, HPMapAPI.HPMapUserSettings to) {
		to.jvMode = from.jvMode; to.cursorMode = from.cursorMode; to.viewMode = from.viewMode;
		to.renderMode = from.renderMode; to.scaleIndexOf3D = from.scaleIndexOf3D; to.direction = from.direction;
		to.displayRouteMode = from.displayRouteMode; to.startHour = from.startHour; to.startMinute = from.startMinute;
		to.endHour = from.endHour; to.endMinute = from.endMinute; to.displayJV = from.displayJV;
		to.dynamicRoadName = from.dynamicRoadName;
	}

	public void getSysSettings(HPMapAPI.HPMapSysSettings out, HPMapAPI.HPMapBeforeInit outBefore) {
		synchronized (lock) {
			out.copyFrom(sys);
			if (outBefore != null)
				outBefore.copyFrom(beforeInit);
		}
	}

	public int setSysSettings(HPMapAPI.HPMapSysSettings in, HPMapAPI.HPMapBeforeInit inBefore) {
		synchronized (lock) {
			sys.copyFrom(in);
			if (inBefore != null)
				beforeInit.copyFrom(inBefore);
		}
		return 0;
	}

	public void getDisCtrl(HPMapAPI.HPMapDisCtrl out) {
		synchronized (lock) {
			out.copyFrom(disCtrl);
		}
	}

	public int setDisCtrl(HPMapAPI.HPMapDisCtrl in) {
		synchronized (lock) {
			disCtrl.copyFrom(in);
			disCtrl.mapScaleTable = SCALE_TABLE.clone();
		}
		return 0;
	}

	/** Fills the master window: the whole Display, inclusive edges. */
	public void getScreenSettings(HPMapAPI.HPMapScreenSettings out) {
		out.getMaster().setLeft(0);
		out.getMaster().setTop(0);
		out.getMaster().setRight(screenWidth() - 1);
		out.getMaster().setBottom(screenHeight() - 1);
	}

	public int setViewMode(int mode) {
		if (mode < 0 || mode > 3)
			return -1;
		synchronized (lock) {
			user.viewMode = mode;
		}
		return 0;
	}

	public int getViewMode() {
		synchronized (lock) {
			return user.viewMode;
		}
	}

	public void setCursorMode(int mode) {
		synchronized (lock) {
			user.cursorMode = mode;
		}
	}

	public int getCursorMode() {
		synchronized (lock) {
			return user.cursorMode;
		}
	}

	public void setLookDownAngle(int angle) {
		synchronized (lock) {
			lookDownAngle = angle;
		}
	}

	public int getLookDownAngle() {
		synchronized (lock) {
			return lookDownAngle;
		}
	}

	public void tileSwitch(int status) {
		synchronized (lock) {
			tileSwitch = status;
		}
	}

	public int getTileSwitch() {
		synchronized (lock) {
			return tileSwitch;
		}
	}

	public boolean isDisplayJV() {
		return displayJV;
	}

	public void setDisplayJV(boolean display) {
		displayJV = display;
	}

	public int getScaleIndex() {
		synchronized (lock) {
			return scaleIndex;
		}
	}

	/** Clamps the index to the table and shows its scale value. */
	public int setScaleIndex(int index) {
		synchronized (lock) {
			scaleIndex = Math.max(0, Math.min(getMaxScaleIndex(), index));
			scaleValue = SCALE_TABLE[scaleIndex];
		}
		return 0;
	}

	public int getMaxScaleIndex() {
		return SCALE_TABLE.length - 1;
	}

	public int getScaleValue(int index) {
		return SCALE_TABLE[Math.max(0, Math.min(getMaxScaleIndex(), index))];
	}

	/** Shows a free scale value between table entries; the index stays. */
	public void steplessScale(int value) {
		if (value <= 0)
			return;
		synchronized (lock) {
			scaleValue = value;
		}
	}

	/** Snaps to the index whose value is nearest the given one. */
	public void fitScaleIndex(int value) {
		int best = 0;
		for (int i = 1; i < SCALE_TABLE.length; i++) {
			if (Math.abs((long) SCALE_TABLE[i] - value) < Math.abs((long) SCALE_TABLE[best] - value))
				best = i;
		}
		setScaleIndex(best);
	}

	/** The most detailed index whose window of w x h pixels holds the rect. */
	public int getScaleIndexByRect(HPDefine.HPLRect rect, int w, int h) {
		if (w <= 0 || h <= 0) {
			w = screenWidth();
			h = screenHeight();
		}
		long spanX = Math.abs(rect.getRight() - rect.getLeft());
		long spanY = Math.abs(rect.getBottom() - rect.getTop());
		// pixels each side of the centre pixel, twice
		long pw = (w - 1) / 2 * 2, ph = (h - 1) / 2 * 2;
		for (int i = 0; i < SCALE_TABLE.length; i++) {
			if (spanX <= pw * SCALE_TABLE[i] && spanY <= ph * SCALE_TABLE[i])
				return i;
		}
		return getMaxScaleIndex();
	}

	public void getMapUnitsPerVSNPixel(int hVSN, HPDefine.HPLongResult h, HPDefine.HPLongResult v) {
		int units;
		synchronized (lock) {
			units = scaleValue;
		}
		h.setData(units);
		v.setData(units);
	}

	/** World box of the whole screen. */
	public void getWorldClip(HPDefine.HPLRect out) {
		int w = screenWidth() - 1, h = screenHeight() - 1;
		long[][] c = { toWorld(0, 0), toWorld(w, 0), toWorld(0, h), toWorld(w, h) };
		long minX = Long.MAX_VALUE, minY = Long.MAX_VALUE, maxX = Long.MIN_VALUE, maxY = Long.MIN_VALUE;
		for (long[] p : c) {
			minX = Math.min(minX, p[0]);
			maxX = Math.max(maxX, p[0]);
			minY = Math.min(minY, p[1]);
			maxY = Math.max(maxY, p[1]);
		}
		out.setLeft(minX);
		out.setTop(minY);
		out.setRight(maxX);
		out.setBottom(maxY);
	}

	public HPMapWarper getMapWarper() {
		return warper;
	}

	/** Loads a symbol set: 0 when both files are there, -1 when one is missing. */
	public int loadSymbol(String symbolFile, String renderFile) {
		if (symbolFile == null || renderFile == null || !new File(symbolFile).isFile()
				|| !new File(renderFile).isFile())
			return -1;
		synchronized (lock) {
			symbol = new String[] { symbolFile, renderFile };
		}
		return 0;
	}

	public void sameMapToDraw(int rotate, int lookDown, float sx, float sy) {
		synchronized (lock) {
			drawTransform = new float[] { rotate, lookDown, sx, sy };
		}
	}

	/** The transform of sameMapToDraw: rotation, look-down, x scale, y scale. */
	public float[] getDrawTransform() {
		synchronized (lock) {
			return drawTransform;
		}
	}

	/** The screen pixel of a world point in the current view. */
	public void world2Screen(long worldX, long worldY, HPDefine.HPLPoint out) {
		int[] s = toScreen(worldX, worldY);
		out.setX(s[0]);
		out.setY(s[1]);
	}

	int screenWidth() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.widthPixels > 0 ? dm.widthPixels : 480;
	}

	int screenHeight() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.heightPixels > 0 ? dm.heightPixels : 800;
	}

	/** World -> screen: the shown centre at the map screen centre, scaleValue units a pixel, turned by the rotation. */
	int[] toScreen(long x, long y) {
		double dx, dy, a;
		synchronized (lock) {
			long[] c = centre(2);
			dx = (double) (x - c[0]) / scaleValue;
			dy = (double) (c[1] - y) / scaleValue;
			a = Math.toRadians(rotation);
		}
		double sx = mapScreenCenter.getX() + dx * Math.cos(a) - dy * Math.sin(a);
		double sy = mapScreenCenter.getY() + dx * Math.sin(a) + dy * Math.cos(a);
		return new int[] { clamp(sx), clamp(sy) };
	}

	private static int clamp(double v) {
		return (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
	}

	long[] toWorld(long sx, long sy) {
		double px = sx - mapScreenCenter.getX(), py = sy - mapScreenCenter.getY();
		synchronized (lock) {
			long[] c = centre(2);
			double a = Math.toRadians(rotation);
			double dx = px * Math.cos(a) + py * Math.sin(a);
			double dy = -px * Math.sin(a) + py * Math.cos(a);
			return new long[] { c[0] + Math.round(dx * scaleValue), c[1] - Math.round(dy * scaleValue) };
		}
	}

	/** Whole-route overview: browse the box's middle at the scale that fits it into the client rect; null goes back. */
	void overview(HPDefine.HPLRect box) {
		if (box == null) {
			if (overviewSaved == null)
				return;
			int[] s = overviewSaved;
			overviewSaved = null;
			setCursorMode(s[0]);
			setScaleIndex(s[1]);
			return;
		}
		if (overviewSaved == null)
			overviewSaved = new int[] { getCursorMode(), getScaleIndex() };
		int index = getScaleIndexByRect(box, (int) (clientRect.getRight() - clientRect.getLeft() + 1),
				(int) (clientRect.getBottom() - clientRect.getTop() + 1));
		HPDefine.HPWPoint mid = new HPDefine.HPWPoint((box.getLeft() + box.getRight()) / 2,
				(box.getTop() + box.getBottom()) / 2);
		setCenter(1, mid);
		setCursorMode(1);
		setScaleIndex(index);
	}

	/**
	 * Redraws on the caller's thread: before-update, the map itself (a "map" entry opening the
	 * master display list), master after-update, one pin callback per pass point and the
	 * destination of the planned route, one camera and one safety callback per camera and safety
	 * point of places.txt inside the client rect, slave after-update, map-view-update.
	 */
	public int update() {
		HPGlobalVars gv = env.getGlobalVars();
		HPMapListener l = gv.getMapListener();
		HPDefine.HPPoint centre = new HPDefine.HPPoint();
		centre.setX(mapScreenCenter.getX());
		centre.setY(mapScreenCenter.getY());
		if (l != null && l.getOnBeforeUpdate() != null)
			l.getOnBeforeUpdate().OnBeforeUpdate(centre, MASTER_VSN);
		HPDefine.HPWPoint c = new HPDefine.HPWPoint();
		getCenter(2, c);
		env.getGraphicAPI().beginFrame(MASTER_VSN, "map center=" + c.getX() + "," + c.getY() + " scale="
				+ scaleValue + " rot=" + getRotationAngle() + " view=" + getViewMode() + " look="
				+ getLookDownAngle());
		if (l != null && l.getOnMasterAfterUpdate() != null)
			l.getOnMasterAfterUpdate().OnMasterAfterUpdate(centre, MASTER_VSN);
		HPDefine.HPWPoint[] route = env.getRoutePlanAPI().getPlannedPoints();
		if (l != null && l.getDrawAlongRoutePinEx() != null && route != null) {
			for (int i = 1; i < route.length; i++) {
				int[] s = toScreen(route[i].getX(), route[i].getY());
				HPDefine.HPPoint pt = new HPDefine.HPPoint();
				pt.setX((short) s[0]);
				pt.setY((short) s[1]);
				l.getDrawAlongRoutePinEx().OnDrawAlongRoutePinEx(route[i],
						Integer.valueOf(i == route.length - 1 ? 1 : 0), pt, (short) MASTER_VSN);
			}
		}
		HPPOISearchAPI.HPPlaceTable t = env.getPOISearchAPI().table();
		if (l != null && l.getDrawCamera() != null) {
			for (HPCommonAPI.HPCamera cam : t.cameras) {
				HPDefine.HPPoint pt = inView(cam.getPoint());
				if (pt != null)
					l.getDrawCamera().OnDrawCamera(cam, pt, pt, (byte) 0, (byte) 0, (short) MASTER_VSN);
			}
		}
		if (l != null && l.getDrawSafety() != null) {
			for (HPCommonAPI.HPSafety safety : t.safeties) {
				HPDefine.HPPoint pt = inView(safety.getPoint());
				if (pt != null)
					l.getDrawSafety().OnDrawSafety(safety, pt, (byte) 0, (short) MASTER_VSN);
			}
		}
		env.getGraphicAPI().beginFrame(SLAVE_VSN, "map");
		if (l != null && l.getOnSlaveAfterUpdate() != null)
			l.getOnSlaveAfterUpdate().OnSlaveAfterUpdate(centre, SLAVE_VSN);
		if (gv.getMapViewUpdateListener() != null)
			gv.getMapViewUpdateListener().OnMapViewUpdate(centre, MASTER_VSN);
		return 0;
	}

	/** The screen point of a world point inside the client rect, or null. */
	private HPDefine.HPPoint inView(HPDefine.HPWPoint w) {
		int[] s = toScreen(w.getX(), w.getY());
		if (s[0] < clientRect.getLeft() || s[0] > clientRect.getRight() || s[1] < clientRect.getTop()
				|| s[1] > clientRect.getBottom())
			return null;
		HPDefine.HPPoint pt = new HPDefine.HPPoint();
		pt.setX((short) s[0]);
		pt.setY((short) s[1]);
		return pt;
	}
}
