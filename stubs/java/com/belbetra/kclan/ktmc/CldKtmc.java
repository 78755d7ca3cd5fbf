// Stand-in for the traffic (TMC) online library: events and road states read from a file, placed on the engine's current route.
package com.belbetra.kclan.ktmc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.ols.base.CldOlsEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

/**
 * The service's data is {@code <CldOlsEnv data path>/ktmc.txt}, UTF-8, one item a line, fields
 * split by '|' (lines starting with '#' are comments):
 * <pre>
 * V|version
 * E|id|type|reason|level|source|truck(0/1)|x1,y1|x2,y2|uid;uid..|city|road|start|end|text
 * S|roadUid|status|eventType|degree|x1,y1|x2,y2|city|road|start|end|guide
 * </pre>
 * Points are world units. An event with no UIDs (or a state with UID 0) lies on the route roads
 * nearest to its start and end. update reads the file again (dropping truck events when
 * FilterTruckEvt is 1) and answers OnUpdateResult(0, or -1 if unreadable, 0, property), then
 * OnTMCDataChanged when the data changed, on another thread. Queries place the items on the
 * engine's current route: on it when the start lies within 50 m of it, Distance = metres along
 * the route to the start, Length = metres to the end. Route queries give those on the route in
 * order of distance. Counts are written into the caller's Integer, as the native library does.
 */
public class CldKtmc {

	public static final String FILE = "ktmc.txt";
	/** How far (m) an item's start may lie off the route and still be on it. */
	private static final int ON_ROUTE_RADIUS = 50;

	private static CldKtmc mInstance = new CldKtmc();

	private final Object mLock = new Object();
	private final Object mAnswerLock = new Object();
	private ICldKtmcListener mListener;
	private CldKtmcInitParam mParam;
	private List<Event> mEvents = new ArrayList<Event>();
	private List<CldRoadStatus> mStates = new ArrayList<CldRoadStatus>();
	private String mContent;
	private long mUpdateTime;
	/** 0 never updated, 1 updating, 2 last update done, 3 last update failed. */
	private int mUpdateStatus;

	private static class Event {
		CldEventInfo info = new CldEventInfo();
		int[] uids = new int[0];
		boolean truck;
	}

	public static CldKtmc getInstance() {
		return mInstance;
	}

	public int init(CldKtmcInitParam param) {
		synchronized (mLock) {
			mParam = param != null ? param : new CldKtmcInitParam();
		}
		return 0;
	}

	/** Drops the data and the listener. */
	public int uninit() {
		synchronized (mLock) {
			mParam = null;
			mListener = null;
			mEvents = new ArrayList<Event>();
			mStates = new ArrayList<CldRoadStatus>();
			mContent = null;
			mUpdateStatus = 0;
		}
		return 0;
	}

	public void setKtmcListener(ICldKtmcListener listener) {
		synchronized (mLock) {
			mListener = listener;
		}
	}

	/** Starts an update; -1 before init. a, b and the scale do not change what is read. */
	public int update(final int property, int a, int b, int scale) {
		synchronized (mLock) {
			if (mParam == null) {
				return -1;
			}
			mUpdateStatus = 1;
		}
		answer(new Runnable() {
			@Override
			public void run() {
				boolean changed = false;
				int code;
				String content = readFile();
				ICldKtmcListener l;
				synchronized (mLock) {
					if (content == null) {
						code = -1;
						mUpdateStatus = 3;
					} else {
						code = 0;
						changed = !content.equals(mContent);
						if (changed) {
							parse(content, mParam != null && mParam.FilterTruckEvt == 1);
						}
						mContent = content;
						mUpdateTime = System.currentTimeMillis();
						mUpdateStatus = 2;
					}
					l = mListener;
				}
				if (l != null) {
					l.OnUpdateResult(code, 0, property);
					if (changed) {
						l.OnTMCDataChanged();
					}
				}
			}
		});
		return 0;
	}

	/** Places the held data again for the current route and view, without reading. */
	public int localUpdate(int scale) {
		answer(new Runnable() {
			@Override
			public void run() {
				ICldKtmcListener l;
				synchronized (mLock) {
					l = mListener;
				}
				if (l != null) {
					l.OnTMCDataChanged();
				}
			}
		});
		return 0;
	}

	public int getUpdateStatus(int property) {
		synchronized (mLock) {
			return mUpdateStatus;
		}
	}

	/** The number of road states held. */
	public int getRoadStatusDepth() {
		synchronized (mLock) {
			return mStates.size();
		}
	}

	/** kind 1: events on the route; otherwise all events held. */
	public int getEventCount(int kind) {
		return kind == 1 ? routeEvents().size() : allEvents().size();
	}

	public int getAllEventInfos(int kind, CldEventInfo[] out, Integer outCount) {
		List<CldEventInfo> list = kind == 1 ? routeEvents() : allEvents();
		int n = 0;
		for (; out != null && n < out.length && n < list.size(); n++) {
			list.get(n).copyTo(out[n]);
		}
		writeCount(outCount, n);
		return 0;
	}

	public int getRoadStatusCount() {
		return routeStates().size();
	}

	public int getAllRoadStatus(CldRoadStatus[] out, Integer outCount) {
		List<CldRoadStatus> list = routeStates();
		int n = 0;
		for (; out != null && n < out.length && n < list.size(); n++) {
			list.get(n).copyTo(out[n]);
		}
		writeCount(outCount, n);
		return 0;
	}

	/** Events lying on the road. */
	public int getRDEvents(int roadId, CldEventInfo[] out, Integer outCount) {
		HPSysEnv env = CldKclanEnv.getInstanc().getEngine();
		int n = 0;
		for (Event e : snapshot()) {
			if (out == null || n >= out.length) {
				break;
			}
			CldEventInfo info = place(env, e);
			if (contains(uidsOf(env, e), roadId)) {
				info.copyTo(out[n++]);
			}
		}
		writeCount(outCount, n);
		return 0;
	}

	/** Road states of the road. */
	public int getRDStatus(int roadId, CldRoadStatus[] out, Integer outCount) {
		HPSysEnv env = CldKclanEnv.getInstanc().getEngine();
		List<CldRoadStatus> states;
		synchronized (mLock) {
			states = mStates;
		}
		int n = 0;
		for (CldRoadStatus s : states) {
			if (out == null || n >= out.length) {
				break;
			}
			CldRoadStatus p = place(env, s);
			if (p.RoadUID == roadId) {
				p.copyTo(out[n++]);
			}
		}
		writeCount(outCount, n);
		return 0;
	}

	/** 0 and the event copied into out, or -1 for an unknown id. */
	public int getEventByID(long id, CldEventInfo out) {
		Event e = find(id);
		if (e == null) {
			return -1;
		}
		place(CldKclanEnv.getInstanc().getEngine(), e).copyTo(out);
		return 0;
	}

	public int getEventUID(long id, CldRoadUID[] out, Integer outCount) {
		Event e = find(id);
		if (e == null) {
			writeCount(outCount, 0);
			return -1;
		}
		int[] uids = uidsOf(CldKclanEnv.getInstanc().getEngine(), e);
		int n = 0;
		for (; out != null && n < out.length && n < uids.length; n++) {
			out[n].mUID = uids[n];
		}
		writeCount(outCount, n);
		return 0;
	}

	/** 0 and the detail filled, or -1 for an unknown id. */
	public int getEventDetail(long id, CldEventDetail out) {
		Event e = find(id);
		if (e == null) {
			return -1;
		}
		HPSysEnv env = CldKclanEnv.getInstanc().getEngine();
		CldEventInfo info = place(env, e);
		info.copyTo(out.EventInfo);
		out.RoadUIDs = uidsOf(env, e);
		CldEventDesc d = info.eventDesc;
		out.Detail = d.RoadDesc + " " + d.StartDesc + "-" + d.EndDesc + " " + d.EventDesc;
		synchronized (mLock) {
			out.UpdateTime = mUpdateTime;
		}
		return 0;
	}

	/** All events held, placed on the current route where they lie on it (for the engine's hit test). */
	public List<CldEventInfo> allEvents() {
		HPSysEnv env = CldKclanEnv.getInstanc().getEngine();
		List<CldEventInfo> list = new ArrayList<CldEventInfo>();
		for (Event e : snapshot()) {
			list.add(place(env, e));
		}
		return list;
	}

	/** The version line of the service's file, "" when none. */
	public static String readVersion() {
		String content = readFile();
		if (content != null) {
			for (String line : content.split("\n")) {
				if (line.startsWith("V|")) {
					return line.substring(2).trim();
				}
			}
		}
		return "";
	}

	// ---- placing ----

	private List<CldEventInfo> routeEvents() {
		HPSysEnv env = CldKclanEnv.getInstanc().getEngine();
		List<CldEventInfo> list = new ArrayList<CldEventInfo>();
		for (Event e : snapshot()) {
			CldEventInfo info = place(env, e);
			if (info.IsOnRoad == 1) {
				list.add(info);
			}
		}
		Collections.sort(list, new Comparator<CldEventInfo>() {
			@Override
			public int compare(CldEventInfo a, CldEventInfo b) {
				return a.Distance < b.Distance ? -1 : (a.Distance == b.Distance ? 0 : 1);
			}
		});
		return list;
	}

	private List<CldRoadStatus> routeStates() {
		HPSysEnv env = CldKclanEnv.getInstanc().getEngine();
		List<CldRoadStatus> states;
		synchronized (mLock) {
			states = mStates;
		}
		List<CldRoadStatus> list = new ArrayList<CldRoadStatus>();
		for (CldRoadStatus s : states) {
			int[] at = along(env, s.Start, s.End);
			if (at != null) {
				CldRoadStatus p = place(env, s);
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<CldRoadStatus>() {
			@Override
			public int compare(CldRoadStatus a, CldRoadStatus b) {
				return a.Distance < b.Distance ? -1 : (a.Distance == b.Distance ? 0 : 1);
			}
		});
		return list;
	}

	/** {distance of start, length} along the route, or null when the start is not on it. */
	private static int[] along(HPSysEnv env, CldTmcPoint start, CldTmcPoint end) {
		if (env == null) {
			return null;
		}
		HPRoutePlanAPI rp = env.getRoutePlanAPI();
		HPDefine.HPLongResult d = new HPDefine.HPLongResult();
		HPDefine.HPLongResult perp = new HPDefine.HPLongResult();
		if (rp.getPointToStartDistance(new HPDefine.HPWPoint(start.x, start.y), ON_ROUTE_RADIUS, d, perp) != 0) {
			return null;
		}
		int from = d.getData();
		int len = 0;
		if (rp.getPointToStartDistance(new HPDefine.HPWPoint(end.x, end.y), ON_ROUTE_RADIUS, d, perp) == 0) {
			len = Math.max(0, d.getData() - from);
		}
		return new int[] { from, len };
	}

	private static int nearestRoad(HPSysEnv env, CldTmcPoint p) {
		if (env == null) {
			return 0;
		}
		HPRoutePlanAPI.HPRoadUID uid = new HPRoutePlanAPI.HPRoadUID();
		if (env.getRoutePlanAPI().getNearestRoadUIDByPoint(new HPDefine.HPWPoint(p.x, p.y),
				ON_ROUTE_RADIUS, uid) != 0) {
			return 0;
		}
		return uid.getUID();
	}

	/** The event's roads: its own list, or the route roads at its start and end. */
	private static int[] uidsOf(HPSysEnv env, Event e) {
		if (e.uids.length > 0) {
			return e.uids;
		}
		int a = nearestRoad(env, e.info.Start);
		int b = nearestRoad(env, e.info.End);
		if (a == 0 && b == 0) {
			return new int[0];
		}
		if (a == 0 || b == 0 || a == b) {
			return new int[] { a != 0 ? a : b };
		}
		return new int[] { a, b };
	}

	private static CldEventInfo place(HPSysEnv env, Event e) {
		CldEventInfo info = new CldEventInfo();
		e.info.copyTo(info);
		int[] at = along(env, info.Start, info.End);
		info.IsOnRoad = at != null ? 1 : 0;
		info.Distance = at != null ? at[0] : 0;
		info.Length = at != null ? at[1] : 0;
		info.eventDesc.Distance = info.Length;
		info.UIDNum = uidsOf(env, e).length;
		return info;
	}

	private static CldRoadStatus place(HPSysEnv env, CldRoadStatus s) {
		CldRoadStatus p = new CldRoadStatus();
		s.copyTo(p);
		int[] at = along(env, p.Start, p.End);
		p.Distance = at != null ? at[0] : 0;
		p.Length = at != null ? at[1] : 0;
		if (p.RoadUID == 0) {
			p.RoadUID = nearestRoad(env, p.Start);
		}
		return p;
	}

	private static boolean contains(int[] a, int v) {
		for (int x : a) {
			if (x == v) {
				return true;
			}
		}
		return false;
	}

	private List<Event> snapshot() {
		synchronized (mLock) {
			return mEvents;
		}
	}

	private Event find(long id) {
		for (Event e : snapshot()) {
			if (e.info.ID == id) {
				return e;
			}
		}
		return null;
	}

	// ---- reading ----

	private static String readFile() {
		File f = new File(CldOlsEnv.getInstance().getDataPath(), FILE);
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				byte[] b = new byte[(int) f.length()];
				int n = 0;
				while (n < b.length) {
					int r = in.read(b, n, b.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				return new String(b, 0, n, "UTF-8").replace("\r", "");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Replaces the held data with the file's (caller holds mLock); bad lines are left out. */
	private void parse(String content, boolean filterTruck) {
		List<Event> events = new ArrayList<Event>();
		List<CldRoadStatus> states = new ArrayList<CldRoadStatus>();
		for (String line : content.split("\n")) {
			String[] p = line.split("\\|", -1);
			try {
				if (p[0].equals("E") && p.length >= 15) {
					Event e = new Event();
					CldEventInfo i = e.info;
					i.ID = Integer.parseInt(p[1].trim());
					i.Type = Integer.parseInt(p[2].trim());
					i.Reason = Integer.parseInt(p[3].trim());
					i.Level = Integer.parseInt(p[4].trim());
					i.Source = Integer.parseInt(p[5].trim());
					e.truck = p[6].trim().equals("1");
					i.Start = point(p[7]);
					i.End = point(p[8]);
					String[] u = p[9].trim().length() > 0 ? p[9].split(";") : new String[0];
					e.uids = new int[u.length];
					for (int k = 0; k < u.length; k++) {
						e.uids[k] = Integer.parseInt(u[k].trim());
					}
					i.eventDesc.EventID = i.ID;
					i.eventDesc.DistDesc = p[10];
					i.eventDesc.RoadDesc = p[11];
					i.eventDesc.StartDesc = p[12];
					i.eventDesc.EndDesc = p[13];
					i.eventDesc.EventDesc = p[14];
					if (!(filterTruck && e.truck)) {
						events.add(e);
					}
				} else if (p[0].equals("S") && p.length >= 12) {
					CldRoadStatus s = new CldRoadStatus();
					s.RoadUID = Integer.parseInt(p[1].trim());
					s.Status = Integer.parseInt(p[2].trim());
					s.EventType = Integer.parseInt(p[3].trim());
					s.Degree = Integer.parseInt(p[4].trim());
					s.Start = point(p[5]);
					s.End = point(p[6]);
					s.CityName = p[7];
					s.RoadName = p[8];
					s.StartDesc = p[9];
					s.EndDesc = p[10];
					s.GuideDesc = p[11];
					states.add(s);
				}
			} catch (NumberFormatException ex) {
				// a bad line is left out
			}
		}
		mEvents = events;
		mStates = states;
	}

	private static CldTmcPoint point(String s) {
		String[] xy = s.split(",");
		return new CldTmcPoint(Long.parseLong(xy[0].trim()), Long.parseLong(xy[1].trim()));
	}

	/** Answers in order, on a daemon thread. */
	private void answer(final Runnable r) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (mAnswerLock) {
					r.run();
				}
			}
		}, "CldKtmc");
		t.setDaemon(true);
		t.start();
	}

	// ---- the caller's Integer ----

	private static Object sUnsafe;
	private static Method sPutInt;
	private static long sValueOffset;

	/**
	 * Writes n into the caller's Integer, as the native library does through JNI. A cached
	 * instance (Integer.valueOf) is never written, for it is shared by the whole VM.
	 */
	static void writeCount(Integer box, int n) {
		if (box == null || box == Integer.valueOf(box.intValue())) {
			return;
		}
		try {
			synchronized (CldKtmc.class) {
				if (sPutInt == null) {
					Class<?> c = Class.forName("sun.misc.Unsafe");
					Field f = c.getDeclaredField("theUnsafe");
					f.setAccessible(true);
					sUnsafe = f.get(null);
					sValueOffset = (Long) c.getMethod("objectFieldOffset", Field.class).invoke(sUnsafe,
							Integer.class.getDeclaredField("value"));
					sPutInt = c.getMethod("putInt", Object.class, long.class, int.class);
				}
			}
			sPutInt.invoke(sUnsafe, box, sValueOffset, n);
		} catch (Exception e) {
			throw new IllegalStateException("cannot write the count", e);
		}
	}
}
