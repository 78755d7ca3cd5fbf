// Stand-in for the navigation engine's guidance (hmi native library): distances from the car's
// place on the planned route, route-detail items (one per road) and their roads, junction views
// near a turn (a plain placeholder picture), the service areas of places.txt ahead on the route,
// voice settings, the over-speed prompt, and the arrival notifications.
package hmi.packages;

import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI.HPPlaceTable;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;
import hmi.packages.HPVoiceAPI.HPVoiceId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HPGuidanceAPI {

	/** Metres before a turn within which its junction view is shown. */
	static final int JV_DIST = 300;
	/** Size of the junction picture of getJVImageData. */
	static final int JV_W = 80;
	static final int JV_H = 60;
	/** Type code of a service area in places.txt. */
	static final int SA_TYPE = 1106;
	/** Metres off the route within which a service area is on it. */
	static final int SA_DIST = 500;
	/** Milliseconds over which the car's speed is measured. */
	static final int SPEED_WINDOW = 1000;
	/** Voice prompt id of an over-speed warning. */
	static final int VOICE_OVER_SPEED = 162;

	private final HPSysEnv env;
	private final Object lock = new Object();
	private HPGuidanceListener listener;
	private final HPGDVoiceSettings voice = new HPGDVoiceSettings();
	private final HPGDJVStatus jvStatus = new HPGDJVStatus();
	private long sampleX;
	private long sampleY;
	private long sampleTime;
	private boolean overSpeed;

	public HPGuidanceAPI(HPSysEnv env) {
		this.env = env;
		jvStatus.setNormalPic(true);
	}

	public interface HPOnNotifyInterface {
		/** what: 0 a pass point reached, 1 the destination reached; pInfo its HPRPPosition. */
		boolean onNotify(int what, Object pInfo);
	}

	public static class HPGuidanceListener {
		private HPOnNotifyInterface onNotify;

		public void setOnNotifyListener(HPOnNotifyInterface l) {
			onNotify = l;
		}
	}

	public static class HPGDPinInfo {
		byte combinedIdx;
		HPWPoint point = new HPWPoint();
		String name = "";

		public byte getCombinedIdx() {
			return combinedIdx;
		}

		public HPWPoint getPoint() {
			return point;
		}

		public String getName() {
			return name;
		}
	}

	/** Junction view state: type 0 none, 1 a junction picture; pin 0 is the junction. */
	public static class HPGDJV {
		int type;
		int fartherSAPins;
		HPGDPinInfo[] pins = { new HPGDPinInfo() };

		public HPGDPinInfo getPinInfo(int i) {
			return i >= 0 && i < pins.length ? pins[i] : new HPGDPinInfo();
		}

		public int getFartherSAPins() {
			return fartherSAPins;
		}

		public int getType() {
			return type;
		}
	}

	/** Guidance state: distances in metres. */
	public static class HPGDInfo {
		int totalDistance;
		int remDistance;
		HPGDJV jv = new HPGDJV();

		public int getTotalDistance() {
			return totalDistance;
		}

		public int getRemDistance() {
			return remDistance;
		}

		public HPGDJV getJv() {
			return jv;
		}
	}

	/** A route-detail item; length is the distance from the start to the item's beginning. */
	public static class HPGDRDInfo {
		int eRoadType;
		String name = "";
		int length;

		public int geteRoadType() {
			return eRoadType;
		}

		public String getName() {
			return name;
		}

		public int getLength() {
			return length;
		}
	}

	public static class HPGDJVStatus {
		private boolean normalPic;
		private boolean specPic;
		private boolean zv;

		public void setNormalPic(boolean b) {
			normalPic = b;
		}

		public void setSpecPic(boolean b) {
			specPic = b;
		}

		public void setZV(boolean b) {
			zv = b;
		}
	}

	/** Voice prompts: on/off flags, and speed limits (km/h) and counts. */
	public static class HPGDVoiceSettings {
		private boolean[] on = new boolean[24];
		private int highWay;
		private int expressWay;
		private int normalWay;
		private int addressBook;
		private int longDistHint;

		public void setFar1(boolean b) { on[0] = b; }
		public void setFar2(boolean b) { on[1] = b; }
		public void setMiddle(boolean b) { on[2] = b; }
		public void setNear(boolean b) { on[3] = b; }
		public void setOldRoadName(boolean b) { on[4] = b; }
		public void setSafety(boolean b) { on[5] = b; }
		public void setRedLightCamera(boolean b) { on[6] = b; }
		public void setCamera(boolean b) { on[7] = b; }
		public void setChangeRoad(boolean b) { on[8] = b; }
		public void setDistrictTips(boolean b) { on[9] = b; }
		public void setHighWay(boolean b) { on[10] = b; }
		public void setExpressWay(boolean b) { on[11] = b; }
		public void setNormalWay(boolean b) { on[12] = b; }
		public void setGpsStatus(boolean b) { on[13] = b; }
		public void setJVDemoVoice(boolean b) { on[14] = b; }
		public void setTG(boolean b) { on[15] = b; }
		public void setSA(boolean b) { on[16] = b; }
		public void setTunnel(boolean b) { on[17] = b; }
		public void setBridge(boolean b) { on[18] = b; }
		public void setTurn(boolean b) { on[19] = b; }
		public void setStraight(boolean b) { on[20] = b; }
		public void setCustomCamera(boolean b) { on[21] = b; }
		public void setFerry(boolean b) { on[22] = b; }
		public void setTmc(boolean b) { on[23] = b; }
		public void setHighWay(int kmh) { highWay = kmh; }
		public void setExpressWay(int kmh) { expressWay = kmh; }
		public void setNormalWay(int kmh) { normalWay = kmh; }
		public void setAddressBook(int n) { addressBook = n; }
		public void setLongDistHint(int n) { longDistHint = n; }

		public boolean isCamera() {
			return on[7];
		}

		public boolean isTmc() {
			return on[23];
		}

		public int getHighWay() {
			return highWay;
		}

		public int getExpressWay() {
			return expressWay;
		}

		public int getNormalWay() {
			return normalWay;
		}

		void copyTo(HPGDVoiceSettings o) {
			o.on = on.clone();
			o.highWay = highWay;
			o.expressWay = expressWay;
			o.normalWay = normalWay;
			o.addressBook = addressBook;
			o.longDistHint = longDistHint;
		}
	}

	public int setGuidanceListener(HPGuidanceListener l) {
		synchronized (lock) {
			listener = l;
		}
		return 0;
	}

	/** Called by the locator, on the refreshing thread, holding no engine lock. */
	void notifyListener(int what, Object info) {
		HPGuidanceListener l;
		synchronized (lock) {
			l = listener;
		}
		if (l != null && l.onNotify != null) {
			l.onNotify.onNotify(what, info);
		}
	}

	private HPRoutePlanAPI.Route route() {
		return env.getRoutePlanAPI().selectedRoute();
	}

	/** Index of the next turn within JV_DIST metres ahead of the car, or -1. */
	private int nearTurn(HPRoutePlanAPI.Route r, double along) {
		synchronized (lock) {
			if (!jvStatus.normalPic && !jvStatus.specPic) {
				return -1;
			}
		}
		for (int i = 0; i < r.turnAt.length; i++) {
			if (r.turnAt[i] >= along && r.turnAt[i] - along <= JV_DIST) {
				return i;
			}
		}
		return -1;
	}

	/** Never null; zero distances without a route. */
	public HPGDInfo getInfo(boolean engineRecall) {
		HPGDInfo info = new HPGDInfo();
		HPRoutePlanAPI.Route r = route();
		if (r != null) {
			double along = env.getLocAPI().along(r);
			info.totalDistance = (int) Math.round(r.total());
			info.remDistance = (int) Math.round(Math.max(0, r.total() - along));
			int t = nearTurn(r, along);
			if (t >= 0) {
				info.jv.type = 1;
				getPinItem((byte) t, info.jv.pins[0]);
			}
			info.jv.fartherSAPins = serviceAreas(r, along).size();
		}
		return info;
	}

	/** Distance (m) and time (s) of the alternative in the condition's index (0: selected). */
	public int getTotalDistanceAndTime(int condition, HPLongResult distance, HPLongResult time) {
		HPRoutePlanAPI.Route r = env.getRoutePlanAPI().route(condition);
		if (r == null) {
			return -1;
		}
		distance.setData((int) Math.round(r.total()));
		time.setData(r.time);
		return 0;
	}

	/** Item 0 the start, then one item per road, and last the destination. */
	public int getRDCount() {
		HPRoutePlanAPI.Route r = route();
		return r == null ? 0 : r.first.length + 1;
	}

	public int getRDItem(int index, HPGDRDInfo out) {
		HPRoutePlanAPI.Route r = route();
		if (r == null || index < 0 || index > r.first.length) {
			return -1;
		}
		if (index == 0) {
			out.name = r.points[0].getName();
			out.length = 0;
			out.eRoadType = 0;
		} else if (index == r.first.length) {
			out.name = r.points[r.points.length - 1].getName();
			out.length = (int) Math.round(r.total());
			out.eRoadType = 0;
		} else {
			int k = r.first[index - 1];
			out.name = r.name[k];
			out.length = (int) Math.round(r.cum[k]);
			out.eRoadType = r.type[k];
		}
		return 0;
	}

	/** The UIDs of the item's road, one per piece, as many as fit. */
	public int getRDUIDs(int index, HPRoadUID[] out, HPLongResult inOutNum) {
		HPRoutePlanAPI.Route r = route();
		if (r == null || index < 1 || index >= r.first.length) {
			inOutNum.setData(0);
			return r == null ? -1 : 0;
		}
		int n = 0;
		for (int k = r.first[index - 1]; k < r.first[index] && n < inOutNum.getData() && n < out.length; k++, n++) {
			out[n].setUID(r.uid[k]);
			out[n].setCellID(r.cell[k]);
		}
		inOutNum.setData(n);
		return 0;
	}

	/** Avoids the item's road (all its pieces) and plans again; 0 if the new route leaves it. */
	public int setAvoidedRoadByRDItem(int index) {
		HPRoutePlanAPI.Route r = route();
		if (r == null || index < 1 || index >= r.first.length) {
			return -1;
		}
		HPRoutePlanAPI rp = env.getRoutePlanAPI();
		for (int k = r.first[index - 1]; k < r.first[index]; k++) {
			rp.addAvoidRoad(r.uid[k], r.cell[k]);
		}
		return rp.replanSame();
	}

	public int getPinItem(byte index, HPGDPinInfo out) {
		HPRoutePlanAPI.Route r = route();
		if (r == null || index < 0 || index >= r.turnVertex.length) {
			return -1;
		}
		out.combinedIdx = index;
		out.point = new HPWPoint();
		out.point.setX(r.xs[r.turnVertex[index]]);
		out.point.setY(r.ys[r.turnVertex[index]]);
		return 0;
	}

	/**
	 * The places of places.txt in the map data folder with type SA_TYPE within SA_DIST metres of
	 * the route ahead of the car: {metres along the route, place}, nearest first, at most 3.
	 */
	private List<Object[]> serviceAreas(HPRoutePlanAPI.Route r, double along) {
		List<Object[]> sas = new ArrayList<Object[]>();
		for (HPPlaceTable.Place p : env.getPOISearchAPI().table().places) {
			double[] pr = p.typeCode == SA_TYPE ? r.project(p.x, p.y, 0) : null;
			if (pr != null && pr[1] <= SA_DIST && pr[0] > along) {
				sas.add(new Object[] { pr[0], p });
			}
		}
		Collections.sort(sas, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return Double.compare((Double) a[0], (Double) b[0]);
			}
		});
		return sas.subList(0, Math.min(3, sas.size()));
	}

	/** The service areas ahead (see serviceAreas): their points and names, as many as fit. */
	public int getFartherSAPins(HPGDPinInfo[] out, HPLongResult inOutNum) {
		HPRoutePlanAPI.Route r = route();
		List<Object[]> sas = r == null ? new ArrayList<Object[]>() : serviceAreas(r, env.getLocAPI().along(r));
		int n = Math.min(sas.size(), Math.min(out.length, inOutNum.getData()));
		for (int i = 0; i < n; i++) {
			HPPlaceTable.Place p = (HPPlaceTable.Place) sas.get(i)[1];
			out[i].combinedIdx = (byte) i;
			out[i].point = new HPWPoint();
			out[i].point.setX(p.x);
			out[i].point.setY(p.y);
			out[i].name = p.name;
		}
		inOutNum.setData(n);
		return 0;
	}

	public int setJVStatus(HPGDJVStatus s) {
		synchronized (lock) {
			jvStatus.normalPic = s.normalPic;
			jvStatus.specPic = s.specPic;
			jvStatus.zv = s.zv;
		}
		return 0;
	}

	private boolean jvShown() {
		HPRoutePlanAPI.Route r = route();
		return r != null && nearTurn(r, env.getLocAPI().along(r)) >= 0;
	}

	/** A plain w x h ARGB picture near a turn (mode 0 day colours); -1 elsewhere. */
	public int getJVImageDataEx(int[] buf, int mode, HPLongResult type, int w, int h) {
		if (!jvShown() || buf == null || w <= 0 || h <= 0 || buf.length < w * h) {
			type.setData(0);
			return -1;
		}
		int color = mode == 0 ? 0xFF5A8CC8 : 0xFF1E3250;
		for (int i = 0; i < w * h; i++) {
			buf[i] = color;
		}
		type.setData(1);
		return 0;
	}

	/** A plain JV_W x JV_H RGB565 picture near a turn (type 1); -1 elsewhere. */
	public int getJVImageData(byte[] buf, HPLongResult inOutSize, int action, HPLongResult day,
			HPLongResult type, HPLongResult w, HPLongResult h) {
		int size = JV_W * JV_H * 2;
		if (!jvShown() || buf == null || buf.length < size || inOutSize.getData() < size) {
			inOutSize.setData(0);
			type.setData(0);
			return -1;
		}
		int rgb565 = day.getData() != 0 ? 0x5C79 : 0x1926;
		for (int i = 0; i < size; i += 2) {
			buf[i] = (byte) rgb565;
			buf[i + 1] = (byte) (rgb565 >> 8);
		}
		inOutSize.setData(size);
		type.setData(1);
		w.setData(JV_W);
		h.setData(JV_H);
		return 0;
	}

	/**
	 * Called by the locator on each refresh with the car and the type of its road (-1 off the
	 * route or on a new one, where the measure starts again): over at least SPEED_WINDOW ms it
	 * takes the car's speed, and when that goes over the limit of the road's class (highway or
	 * normal) with that class's prompt on, plays the over-speed prompt once.
	 */
	void carMoved(long x, long y, int roadType) {
		long now = System.currentTimeMillis();
		boolean play;
		synchronized (lock) {
			boolean measured = roadType >= 0 && sampleTime > 0;
			if (measured && now - sampleTime < SPEED_WINDOW) {
				return;
			}
			double kmh = measured ? HPMathAPI.distance(sampleX, sampleY, x, y) * 3600.0 / (now - sampleTime) : 0;
			sampleX = x;
			sampleY = y;
			sampleTime = now;
			if (!measured) {
				return;
			}
			boolean highway = roadType == 2;
			int limit = highway ? voice.highWay : voice.normalWay;
			boolean was = overSpeed;
			overSpeed = roadType > 0 && limit > 0 && kmh > limit;
			play = overSpeed && !was && voice.on[highway ? 10 : 12];
		}
		if (play) {
			HPVoiceId v = new HPVoiceId();
			v.setId(VOICE_OVER_SPEED);
			v.setText("您已超速");
			env.getVoiceAPI().play(new HPVoiceId[] { v }, 1, 1);
		}
	}

	public int getVoiceSettings(HPGDVoiceSettings out) {
		synchronized (lock) {
			voice.copyTo(out);
		}
		return 0;
	}

	public int setVoiceSettings(HPGDVoiceSettings in) {
		synchronized (lock) {
			in.copyTo(voice);
		}
		return 0;
	}
}
