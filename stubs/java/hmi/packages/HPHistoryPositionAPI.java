// Stand-in for the navigation engine's history of positions and destinations (hmi native library), kept in HisPositionParams.cld in the params folder.
package hmi.packages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/** Entries newest first, at most getMaxOfHistoryPositionItems(); each add stamps its modify time. */
public class HPHistoryPositionAPI {

	static final String FILE_NAME = "HisPositionParams.cld";

	private final HPSysEnv env;
	private final Object lock = new Object();
	private final List<HPHistoryPositionItem> items = new ArrayList<HPHistoryPositionItem>();
	private boolean sameItemTopmost = true;
	private long lastKey = 0;

	public HPHistoryPositionAPI(HPSysEnv env) {
		this.env = env;
	}

	/** A history entry: name, point, type (3 cloud destination), source, modify time, server key. */
	public static class HPHistoryPositionItem {
		private String name = "";
		private HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		private int type = 0;
		private int sourceType = 0;
		String sLocalModifyDateTime = "";
		long key = 0;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public HPDefine.HPWPoint getPoint() { return point; }
		public void setPoint(HPDefine.HPWPoint point) {
			this.point = point == null ? new HPDefine.HPWPoint() : point;
		}
		public int getType() { return type; }
		public void setType(int type) { this.type = type; }
		public void setSourceType(int sourceType) { this.sourceType = sourceType; }
		/** Modify time as yyyyMMddHHmmss. */
		public String getsLocalModifyDateTime() { return sLocalModifyDateTime; }
		/** Server key, 0 until the entry reached the cloud. */
		public long getKey() { return key; }

		void copyFrom(HPHistoryPositionItem o) {
			name = o.name;
			point = new HPDefine.HPWPoint();
			point.setX(o.point.getX());
			point.setY(o.point.getY());
			type = o.type;
			sourceType = o.sourceType;
			sLocalModifyDateTime = o.sLocalModifyDateTime;
			key = o.key;
		}

		boolean samePlace(HPHistoryPositionItem o) {
			return name != null && name.equals(o.name) && point.getX() == o.point.getX()
					&& point.getY() == o.point.getY();
		}
	}

	public int getCount() {
		synchronized (lock) {
			return items.size();
		}
	}

	/** Copies entry {@code i} into {@code out}; out of range leaves {@code out} as it is. */
	public int getItem(int i, HPHistoryPositionItem out) {
		synchronized (lock) {
			if (out == null || i < 0 || i >= items.size()) {
				return -1;
			}
			out.copyFrom(items.get(i));
			return 0;
		}
	}

	public int delete(int i) {
		synchronized (lock) {
			if (i < 0 || i >= items.size()) {
				return -1;
			}
			items.remove(i);
			return 0;
		}
	}

	/**
	 * Adds a copy at the top, stamped now with key 0. An entry of the same name and point is moved
	 * to the top and re-stamped when same-item-topmost is on, and left as it is when off.
	 */
	public int addItem(HPHistoryPositionItem in) {
		synchronized (lock) {
			HPHistoryPositionItem copy = new HPHistoryPositionItem();
			copy.copyFrom(in);
			copy.sLocalModifyDateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			copy.key = 0;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).samePlace(copy)) {
					if (!sameItemTopmost) {
						return 0;
					}
					items.remove(i);
					break;
				}
			}
			items.add(0, copy);
			trim();
			return 0;
		}
	}

	private void trim() {
		int max = env.getInitParams().getMaxOfHistoryPositionItems();
		while (max > 0 && items.size() > max) {
			items.remove(items.size() - 1);
		}
	}

	public int setSameItemTopmost(boolean isTop) {
		synchronized (lock) {
			sameItemTopmost = isTop;
			return 0;
		}
	}

	public int save() {
		synchronized (lock) {
			return write(HPListFiles.paramsFile(env, FILE_NAME), -1) ? 0 : -1;
		}
	}

	/** Re-reads the list from the params folder. */
	public int reload() {
		synchronized (lock) {
			items.clear();
			return merge(HPListFiles.paramsFile(env, FILE_NAME), Collections.<String>emptySet()) ? 0 : -1;
		}
	}

	/** Same as reload: back to what the file holds. */
	public int reInit() {
		return reload();
	}

	/** Merges another HisPositionParams.cld in, skipping entries of the same name, point and time. */
	public int update(String path, int flag) {
		synchronized (lock) {
			return merge(path == null ? null : new File(path), Collections.<String>emptySet()) ? 0 : -1;
		}
	}

	/**
	 * Cloud merge of the destinations (type 3) with a server file, three ways (HPKCloud), entries
	 * by type, name, point and modify time: entries without a key get one, the entries of the kept
	 * set that this list or the server no longer holds leave the list, the server's other entries
	 * are merged in, the list is saved, and the server gets the type 3 entries.
	 */
	int syncCloud(File server, File kept) throws IOException {
		synchronized (lock) {
			for (HPHistoryPositionItem item : items) {
				if (item.type == 3 && item.key == 0) {
					lastKey = Math.max(lastKey + 1, System.currentTimeMillis());
					item.key = lastKey;
				}
			}
			Set<String> gone = HPKCloud.dropGone(items, itemsIn(kept), itemsIn(server), HPHistoryPositionAPI::key);
			merge(server, gone);
			save();
			if (!write(server, 3)) {
				throw new IOException("cannot write " + server);
			}
			return 0;
		}
	}

	private static String key(HPHistoryPositionItem item) {
		return item.type + "|" + item.name + "|" + item.point.getX() + "|" + item.point.getY() + "|"
				+ item.sLocalModifyDateTime;
	}

	private List<HPHistoryPositionItem> itemsIn(File f) {
		HPHistoryPositionAPI other = new HPHistoryPositionAPI(env);
		other.merge(f, Collections.<String>emptySet());
		return other.items;
	}

	private boolean write(File f, int onlyType) {
		if (f == null) {
			return false;
		}
		try {
			DataOutputStream out = HPListFiles.openWrite(f);
			try {
				List<HPHistoryPositionItem> list = new ArrayList<HPHistoryPositionItem>();
				for (HPHistoryPositionItem item : items) {
					if (onlyType < 0 || item.type == onlyType) {
						list.add(item);
					}
				}
				out.writeInt(list.size());
				for (HPHistoryPositionItem item : list) {
					out.writeUTF(item.name == null ? "" : item.name);
					out.writeLong(item.point.getX());
					out.writeLong(item.point.getY());
					out.writeInt(item.type);
					out.writeInt(item.sourceType);
					out.writeUTF(item.sLocalModifyDateTime == null ? "" : item.sLocalModifyDateTime);
					out.writeLong(item.key);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Merges a file's entries in, but for those whose key is in {@code skip}. */
	private boolean merge(File f, Set<String> skip) {
		if (f == null || !f.isFile()) {
			return false;
		}
		try {
			DataInputStream in = HPListFiles.openRead(f);
			try {
				int n = in.readInt();
				for (int i = 0; i < n; i++) {
					HPHistoryPositionItem item = new HPHistoryPositionItem();
					item.name = in.readUTF();
					item.point.setX(in.readLong());
					item.point.setY(in.readLong());
					item.type = in.readInt();
					item.sourceType = in.readInt();
					item.sLocalModifyDateTime = in.readUTF();
					item.key = in.readLong();
					if (!skip.contains(key(item))) {
						insert(item);
					}
				}
			} finally {
				in.close();
			}
			trim();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Adds a read entry in time order (newest first) unless the same one is held. */
	private void insert(HPHistoryPositionItem item) {
		int at = items.size();
		for (int i = 0; i < items.size(); i++) {
			HPHistoryPositionItem o = items.get(i);
			if (o.samePlace(item) && item.sLocalModifyDateTime.equals(o.sLocalModifyDateTime)) {
				if (o.key == 0) {
					o.key = item.key;
				}
				return;
			}
			if (at == items.size() && item.sLocalModifyDateTime.compareTo(o.sLocalModifyDateTime) > 0) {
				at = i;
			}
		}
		items.add(at, item);
	}
}
