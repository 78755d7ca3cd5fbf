// Stand-in for the navigation engine's often-used places store (hmi native library): a fixed
// number of slots (HPInitParams.MaxOfOffenUsedItems, 8) kept in memory, saved to and read from
// OffenUsedParams.cld in the params folder (java.io data stream), and hit-tested on the map view.
package hmi.packages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HPOffenUsedAPI {

	/** File name of the store in the params folder. */
	public static final String FILE_NAME = "OffenUsedParams.cld";
	/** Half the side of an often-used icon on screen, in pixels. */
	private static final int ICON_HALF = 16;

	/** 常用地址项 */
	public static class HPOffenUsedItem {
		private String name = "";
		private String typeName = "";
		private HPDefine.HPWPoint point = new HPDefine.HPWPoint();

		public String getName() { return name; }
		public void setName(String name) { this.name = name == null ? "" : name; }
		/** The original (POI) name. */
		public String getTypeName() { return typeName; }
		public void setTypeName(String typeName) { this.typeName = typeName == null ? "" : typeName; }
		public HPDefine.HPWPoint getPoint() { return point; }
		public void setPoint(HPDefine.HPWPoint p) {
			point = new HPDefine.HPWPoint();
			if (p != null) {
				point.setX(p.getX());
				point.setY(p.getY());
			}
		}

		private boolean isEmpty() { return name.length() == 0; }

		private void copyTo(HPOffenUsedItem out) {
			out.setName(name);
			out.setTypeName(typeName);
			out.setPoint(point);
		}
	}

	private final HPSysEnv env;
	private final Object lock = new Object();
	private HPOffenUsedItem[] slots;

	public HPOffenUsedAPI(HPSysEnv env) {
		this.env = env;
		slots = newSlots();
	}

	private HPOffenUsedItem[] newSlots() {
		int max = env.getInitParams().getMaxOfOffenUsedItems();
		HPOffenUsedItem[] s = new HPOffenUsedItem[max > 0 ? max : 8];
		for (int i = 0; i < s.length; i++) {
			s[i] = new HPOffenUsedItem();
		}
		return s;
	}

	private String filePath() {
		return env.getFilePath().getParamsFilePath() + "/" + FILE_NAME;
	}

	/** Copies slot index into out; -1 (out untouched) when index is outside the slots. */
	public int getItem(int index, HPOffenUsedItem out) {
		synchronized (lock) {
			if (index < 0 || index >= slots.length || out == null) {
				return -1;
			}
			slots[index].copyTo(out);
			return 0;
		}
	}

	/** Stores a copy of item in slot index; an item without a name clears the slot. */
	public int setItem(int index, HPOffenUsedItem item) {
		synchronized (lock) {
			if (index < 0 || index >= slots.length) {
				return -1;
			}
			HPOffenUsedItem copy = new HPOffenUsedItem();
			if (item != null) {
				item.copyTo(copy);
			}
			slots[index] = copy;
			return 0;
		}
	}

	/** Writes the slots to the params folder. */
	public int save() {
		synchronized (lock) {
			return write(filePath(), slots);
		}
	}

	/** Reads the slots again from the params folder (all empty when there is no file). */
	public int reload() {
		synchronized (lock) {
			slots = newSlots();
			return read(filePath(), slots);
		}
	}

	/**
	 * Merges another store file into the slots: slots 0 and 1 (fixed places) are taken when empty
	 * here, other places fill the empty slots from 2 on; a place already held (same name and
	 * point) is skipped.
	 * @return 0, or -1 when the file cannot be read
	 */
	public int update(String path, int flag) {
		synchronized (lock) {
			HPOffenUsedItem[] other = newSlots();
			if (!new File(path).exists() || read(path, other) != 0) {
				return -1;
			}
			merge(other);
			return 0;
		}
	}

	/**
	 * Cloud merge three ways (HPKCloud), places by name and point: the places of the kept set that
	 * these slots or the server no longer hold leave their slots, and the server's other places are
	 * merged in as update does.
	 */
	int syncCloud(File server, File kept) {
		synchronized (lock) {
			HPOffenUsedItem[] base = newSlots();
			HPOffenUsedItem[] other = newSlots();
			if (read(kept.getPath(), base) != 0 || read(server.getPath(), other) != 0) {
				return -1;
			}
			Set<String> gone = HPKCloud.gone(keys(base), keys(slots), keys(other));
			for (HPOffenUsedItem[] list : new HPOffenUsedItem[][] { slots, other }) {
				for (int i = 0; i < list.length; i++) {
					if (gone.contains(key(list[i]))) {
						list[i] = new HPOffenUsedItem();
					}
				}
			}
			merge(other);
			return 0;
		}
	}

	private static String key(HPOffenUsedItem it) {
		return it.name + "|" + it.point.getX() + "|" + it.point.getY();
	}

	private static List<String> keys(HPOffenUsedItem[] items) {
		List<String> keys = new ArrayList<String>();
		for (HPOffenUsedItem it : items) {
			if (!it.isEmpty()) {
				keys.add(key(it));
			}
		}
		return keys;
	}

	/** Puts the places of another store into the empty slots, as update describes. */
	private void merge(HPOffenUsedItem[] other) {
		for (int i = 0; i < other.length; i++) {
			HPOffenUsedItem it = other[i];
			if (it.isEmpty() || indexOf(it) >= 0) {
				continue;
			}
			if (i < 2) {
				if (slots[i].isEmpty()) {
					slots[i] = it;
				}
				continue;
			}
			for (int j = 2; j < slots.length; j++) {
				if (slots[j].isEmpty()) {
					slots[j] = it;
					break;
				}
			}
		}
	}

	private int indexOf(HPOffenUsedItem it) {
		for (int i = 0; i < slots.length; i++) {
			HPOffenUsedItem s = slots[i];
			if (s.name.equals(it.name) && s.point.getX() == it.point.getX() && s.point.getY() == it.point.getY()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The places whose icon (a square centred on the place's screen point) holds the screen
	 * point p, nearest first: slot numbers into indices, icon rectangles into rects.
	 * @return how many were found (at most max)
	 */
	public int hittest(HPDefine.HPLPoint p, HPDefine.HPLongResult[] indices, HPDefine.HPLRect[] rects, int max) {
		List<long[]> hits = new ArrayList<long[]>();
		synchronized (lock) {
			for (int i = 0; i < slots.length; i++) {
				HPOffenUsedItem s = slots[i];
				if (s.isEmpty()) {
					continue;
				}
				HPDefine.HPLPoint sp = new HPDefine.HPLPoint();
				env.getMapView().world2Screen(s.point.getX(), s.point.getY(), sp);
				long dx = p.getX() - sp.getX();
				long dy = p.getY() - sp.getY();
				if (Math.abs(dx) <= ICON_HALF && Math.abs(dy) <= ICON_HALF) {
					hits.add(new long[] { dx * dx + dy * dy, i, sp.getX(), sp.getY() });
				}
			}
		}
		java.util.Collections.sort(hits, new java.util.Comparator<long[]>() {
			public int compare(long[] a, long[] b) {
				return a[0] < b[0] ? -1 : (a[0] > b[0] ? 1 : (int) (a[1] - b[1]));
			}
		});
		int n = 0;
		for (long[] h : hits) {
			if (n >= max || indices == null || n >= indices.length) {
				break;
			}
			indices[n].setData((int) h[1]);
			if (rects != null && n < rects.length && rects[n] != null) {
				rects[n].setLeft((int) h[2] - ICON_HALF);
				rects[n].setTop((int) h[3] - ICON_HALF);
				rects[n].setRight((int) h[2] + ICON_HALF);
				rects[n].setBottom((int) h[3] + ICON_HALF);
			}
			n++;
		}
		return n;
	}

	private static int write(String path, HPOffenUsedItem[] items) {
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(f));
			out.writeInt(items.length);
			for (HPOffenUsedItem it : items) {
				out.writeUTF(it.name);
				out.writeUTF(it.typeName);
				out.writeLong(it.point.getX());
				out.writeLong(it.point.getY());
			}
			return 0;
		} catch (IOException e) {
			return -1;
		} finally {
			try { if (out != null) out.close(); } catch (IOException e) { }
		}
	}

	/** Reads a store file into items (extra entries of a longer file are dropped). */
	private static int read(String path, HPOffenUsedItem[] items) {
		if (!new File(path).exists()) {
			return 0;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(path));
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				HPOffenUsedItem it = new HPOffenUsedItem();
				it.setName(in.readUTF());
				it.setTypeName(in.readUTF());
				it.point.setX(in.readLong());
				it.point.setY(in.readLong());
				if (i < items.length) {
					items[i] = it;
				}
			}
			return 0;
		} catch (IOException e) {
			return -1;
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
		}
	}
}
