// Stand-in for the navigation engine's drive emulator (hmi native library): a daemon timer thread
// moves the car along the selected route at the level's speed and sends engine message 1025 on
// each tick; at the end it stops, or starts again when looping.
package hmi.packages;

import hmi.packages.HPDefine.HPIntResult;

public class HPEmuAPI {

	/** Engine messages: emulated position update, emulated route shown. */
	static final int MSG_UPDATE = 1025;
	static final int MSG_ROUTE = 1026;

	private final HPSysEnv env;
	private final Object lock = new Object();
	private final HPEmuSysSettings sys = new HPEmuSysSettings();
	private boolean loop;
	private int level;
	private boolean paused;
	/** Run counter: a tick thread of an older run stops. */
	private int run;
	private boolean active;
	/** The run reached the end without looping: the car stays there while its route is held. */
	private boolean ended;
	private HPRoutePlanAPI.Route route;
	private int routeVersion;
	private double along;
	private int lap;
	private long x;
	private long y;

	public HPEmuAPI(HPSysEnv env) {
		this.env = env;
	}

	/**
	 * Per level (from 0): speed in m/s, tick length in ms, step (kept); the level count and the
	 * level the emulator starts at.
	 */
	public static class HPEmuSysSettings {
		private short[] speedArray = { 5, 15, 25, 50, 90 };
		private short[] sleepTimeArray = { 2000, 1000, 500, 450, 400 };
		private short[] stepArray = { 5, 10, 15, 20, 25 };
		private int maxLevel = 5;
		private int startedLevel = 2;

		public void setSpeedArray(short[] a) {
			speedArray = a.clone();
		}

		public void setSleepTimeArray(short[] a) {
			sleepTimeArray = a.clone();
		}

		public void setStepArray(short[] a) {
			stepArray = a.clone();
		}

		public void setMaxLevel(int maxLevel) {
			this.maxLevel = maxLevel;
		}

		public void setStartedLevel(int startedLevel) {
			this.startedLevel = startedLevel;
		}

		void copyTo(HPEmuSysSettings o) {
			o.setSpeedArray(speedArray);
			o.setSleepTimeArray(sleepTimeArray);
			o.setStepArray(stepArray);
			o.maxLevel = maxLevel;
			o.startedLevel = startedLevel;
		}
	}

	public static class HPEmuUserSettings {
		private boolean loop;

		public void setLoop(boolean loop) {
			this.loop = loop;
		}
	}

	/** Also moves the current level to the started level. */
	public int setSysSettings(HPEmuSysSettings s) {
		synchronized (lock) {
			s.copyTo(sys);
			int max = Math.min(sys.maxLevel, Math.min(sys.speedArray.length, sys.sleepTimeArray.length));
			sys.maxLevel = max;
			level = Math.max(0, Math.min(max - 1, sys.startedLevel));
		}
		return 0;
	}

	public int getSysSettings(HPEmuSysSettings out) {
		synchronized (lock) {
			sys.copyTo(out);
		}
		return 0;
	}

	public int getUserSettings(HPEmuUserSettings out) {
		synchronized (lock) {
			out.loop = loop;
		}
		return 0;
	}

	public int setUserSettings(HPEmuUserSettings in) {
		synchronized (lock) {
			loop = in.loop;
		}
		return 0;
	}

	public int getLevel(HPIntResult max, HPIntResult cur) {
		synchronized (lock) {
			max.setData(sys.maxLevel);
			cur.setData(level);
		}
		return 0;
	}

	public int increaseLevel() {
		synchronized (lock) {
			level = Math.min(sys.maxLevel - 1, level + 1);
		}
		return 0;
	}

	public int decreaseLevel() {
		synchronized (lock) {
			level = Math.max(0, level - 1);
		}
		return 0;
	}

	/** Starts at the beginning of the selected route; -1 if there is none. */
	public int start() {
		HPRoutePlanAPI rp = env.getRoutePlanAPI();
		HPRoutePlanAPI.Route r = rp.selectedRoute();
		if (r == null) {
			return -1;
		}
		final int myRun;
		synchronized (lock) {
			myRun = ++run;
			route = r;
			routeVersion = rp.version();
			along = 0;
			lap = 0;
			x = r.xs[0];
			y = r.ys[0];
			paused = false;
			active = true;
			ended = false;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				env.getOSEXAPI().sendMessage(MSG_ROUTE, 0, 0);
				while (tick(myRun)) {
					env.getOSEXAPI().sendMessage(MSG_UPDATE, 0, 0);
				}
			}
		}, "HPEmuAPI");
		t.setDaemon(true);
		t.start();
		return 0;
	}

	/** Sleeps one tick and moves the car; false when this run is over. */
	private boolean tick(int myRun) {
		long sleep;
		synchronized (lock) {
			if (run != myRun) {
				return false;
			}
			sleep = sys.sleepTimeArray[level];
		}
		try {
			Thread.sleep(sleep);
		} catch (InterruptedException e) {
			return false;
		}
		synchronized (lock) {
			if (run != myRun) {
				return false;
			}
			if (paused) {
				return true;
			}
			if (along >= route.total()) {
				if (!loop) {
					run++;
					ended = true;
					return false;
				}
				along = 0;
				lap++;
			} else {
				along = Math.min(route.total(), along + sys.speedArray[level] * sleep / 1000.0);
			}
			long[] p = route.at(along);
			x = p[0];
			y = p[1];
			return true;
		}
	}

	public int stop() {
		synchronized (lock) {
			run++;
			active = false;
		}
		return 0;
	}

	public int pause(boolean pause) {
		synchronized (lock) {
			paused = pause;
		}
		return 0;
	}

	/** Continues a paused run. */
	public int continueWith() {
		return pause(false);
	}

	/** {x, y, metres along, route version, lap} of the emulated car, or null when not emulating. */
	double[] state() {
		int ver = env.getRoutePlanAPI().version();
		synchronized (lock) {
			return active && !(ended && ver != routeVersion) ? new double[] { x, y, along, routeVersion, lap } : null;
		}
	}
}
