// Stand-in for the navigation engine's guidance (hmi native library): distances from the car's
// place on the planned route, route-detail items and their roads, junction views near a turn
// (a plain placeholder picture), voice settings, and the arrival notifications.
package hmi.packages;

import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;

public class HPGuidanceAPI {

	/** Metres before a turn within which its junction view is shown. */
	static final int JV_DIST = 300;
	/** Size of the junction picture of getJVImageData. */
	static final int JV_W = 80;
	static final int JV_H = 60;

	private final HPSysEnv env;
	private final Object lock = new Object();
	private HPGuidanceListener listener;
	private final HPGDVoiceSettings voice = new HPGDVoiceSettings();
	private final HPGDJVStatus jvStatus = new HPGDJVStatus();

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

		public byte getCombinedIdx() {
			return combinedIdx;
		}

		public HPWPoint getPoint() {
			return point;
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
		return r == null ? 0 : r.pieces() + 2;
	}

	public int getRDItem(int index, HPGDRDInfo out) {
		HPRoutePlanAPI.Route r = route();
		if (r == null || index < 0 || index > r.pieces() + 1) {
			return -1;
		}
		if (index == 0) {
			out.name = r.points[0].getName();
			out.length = 0;
			out.eRoadType = 0;
		} else if (index == r.pieces() + 1) {
			out.name = r.points[r.points.length - 1].getName();
			out.length = (int) Math.round(r.total());
			out.eRoadType = 0;
		} else {
			out.name = r.name[index - 1];
			out.length = (int) Math.round(r.cum[index - 1]);
			out.eRoadType = r.type;
		}
		return 0;
	}

	public int getRDUIDs(int index, HPRoadUID[] out, HPLongResult inOutNum) {
		HPRoutePlanAPI.Route r = route();
		if (r == null || index < 1 || index > r.pieces() || inOutNum.getData() < 1 || out.length < 1) {
			inOutNum.setData(0);
			return r == null ? -1 : 0;
		}
		out[0].setUID(r.uid[index - 1]);
		out[0].setCellID(r.cell[index - 1]);
		inOutNum.setData(1);
		return 0;
	}

	/** Avoids the item's road and plans again; 0 if the new route leaves that road. */
	public int setAvoidedRoadByRDItem(int index) {
		HPRoutePlanAPI.Route r = route();
		if (r == null || index < 1 || index > r.pieces()) {
			return -1;
		}
		HPRoutePlanAPI rp = env.getRoutePlanAPI();
		rp.addAvoidRoad(r.uid[index - 1], r.cell[index - 1]);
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

	/** Straight roads have no service areas. */
	public int getFartherSAPins(HPGDPinInfo[] out, HPLongResult inOutNum) {
		inOutNum.setData(0);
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
