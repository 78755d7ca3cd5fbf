// Stand-in for the navigation engine's address book (hmi native library): favourite items and named groups, kept in AddrParams.cld in the params folder.
package hmi.packages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * The book holds items in insertion order and named groups. search() sets the current result,
 * sort() orders it (insertion order for both flags, which is also the order the icons are drawn
 * in), and every position argument refers to that result.
 */
public class HPAddressBookAPI {

	/** Side of an icon's square on screen, in pixels. */
	static final int ICON_SIZE = 32;

	private static final String FILE_NAME = "AddrParams.cld";

	private final HPSysEnv env;
	private final Object lock = new Object();
	private final List<HPAddressBookItem> book = new ArrayList<HPAddressBookItem>();
	private final List<String> groups = new ArrayList<String>();
	private final List<HPAddressBookItem> result = new ArrayList<HPAddressBookItem>();

	public HPAddressBookAPI(HPSysEnv env) {
		this.env = env;
	}

	/** An address book entry: display name, original name, address, point and groups. */
	public static class HPAddressBookItem {
		private String name = "";
		private String userName = "";
		private String address = "";
		private HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		private short[] groupIndex = new short[0];
		private int b10GroupNum = 0;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getUserName() { return userName; }
		public void setUserName(String userName) { this.userName = userName; }
		public String getAddress() { return address; }
		public void setAddress(String address) { this.address = address; }
		public HPDefine.HPWPoint getPoint() { return point; }
		public void setPoint(HPDefine.HPWPoint point) {
			this.point = point == null ? new HPDefine.HPWPoint() : point;
		}
		/** Never null: an ungrouped item has an empty array. */
		public short[] getGroupIndex() { return groupIndex; }
		public void setGroupIndex(short[] groupIndex) {
			this.groupIndex = groupIndex == null ? new short[0] : groupIndex;
		}
		public void setB10GroupNum(int num) { this.b10GroupNum = num; }

		void copyFrom(HPAddressBookItem o) {
			name = o.name;
			userName = o.userName;
			address = o.address;
			point = new HPDefine.HPWPoint();
			point.setX(o.point.getX());
			point.setY(o.point.getY());
			int n = Math.min(o.groupIndex.length, Math.max(o.b10GroupNum, 0));
			groupIndex = new short[n];
			System.arraycopy(o.groupIndex, 0, groupIndex, 0, n);
			b10GroupNum = n;
		}

		boolean inGroup(int g) {
			for (short s : groupIndex) {
				if (s == g) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Makes the items of a group the current result: -1 every item, -2 the ungrouped ones, else the
	 * members of group {@code group}. Returns the count.
	 */
	public int search(int group, String keyword, int type, Object param) {
		synchronized (lock) {
			result.clear();
			for (HPAddressBookItem item : book) {
				if (group == -1 || (group == -2 && item.groupIndex.length == 0)
						|| (group >= 0 && item.inGroup(group))) {
					result.add(item);
				}
			}
			return result.size();
		}
	}

	/**
	 * Orders the current result. search() already gives insertion order, which is the drawn order
	 * and the order for both flags, so nothing moves.
	 */
	public int sort(int type, boolean asc) {
		return 0;
	}

	/** Copies the item at a position of the current result into {@code out}. */
	public int getItem(int pos, HPAddressBookItem out) {
		synchronized (lock) {
			if (out == null || pos < 0 || pos >= result.size()) {
				return -1;
			}
			out.copyFrom(result.get(pos));
			return 0;
		}
	}

	/** Replaces the item at a position of the current result with a copy of {@code in}. */
	public int setItem(int pos, HPAddressBookItem in) {
		synchronized (lock) {
			if (in == null || pos < 0 || pos >= result.size()) {
				return -1;
			}
			HPAddressBookItem target = result.get(pos);
			HPAddressBookItem copy = new HPAddressBookItem();
			copy.copyFrom(in);
			int maxInGroup = env.getInitParams().getMaxGroupOfItem();
			for (short g : copy.groupIndex) {
				if (g < 0 || g >= groups.size()) {
					return -1;
				}
				if (maxInGroup > 0 && !target.inGroup(g) && countIn(g) >= maxInGroup) {
					return -1;
				}
			}
			target.copyFrom(copy);
			return 0;
		}
	}

	private int countIn(int g) {
		int n = 0;
		for (HPAddressBookItem item : book) {
			if (item.inGroup(g)) {
				n++;
			}
		}
		return n;
	}

	/** Adds a copy of the item; fails when the book is full or the name is taken. */
	public int add(HPAddressBookItem in) {
		synchronized (lock) {
			int max = env.getInitParams().getMaxOfAddressBookItems();
			if (in == null || in.getName() == null || in.getName().length() == 0
					|| (max > 0 && book.size() >= max) || indexOfName(book, in.getName()) >= 0) {
				return -1;
			}
			HPAddressBookItem copy = new HPAddressBookItem();
			copy.copyFrom(in);
			book.add(copy);
			return 0;
		}
	}

	/** Deletes the item at a position of the current result from the book. */
	public int delete(int pos) {
		synchronized (lock) {
			if (pos < 0 || pos >= result.size()) {
				return -1;
			}
			book.remove(result.remove(pos));
			return 0;
		}
	}

	/** Position in the current result of the first item with exactly this name, or -1. */
	public int isSameName(String name, int exclude) {
		synchronized (lock) {
			return indexOfName(result, name);
		}
	}

	private static int indexOfName(List<HPAddressBookItem> list, String name) {
		for (int i = 0; name != null && i < list.size(); i++) {
			if (name.equals(list.get(i).name)) {
				return i;
			}
		}
		return -1;
	}

	/** Position in the current result of the first item at this point, or -1. */
	public int isSamePosition(HPDefine.HPWPoint p, int exclude) {
		synchronized (lock) {
			for (int i = 0; p != null && i < result.size(); i++) {
				HPDefine.HPWPoint q = result.get(i).point;
				if (q.getX() == p.getX() && q.getY() == p.getY()) {
					return i;
				}
			}
			return -1;
		}
	}

	public int getGroupCount() {
		synchronized (lock) {
			return groups.size();
		}
	}

	/** Puts group {@code g}'s name (a String) into {@code out}. */
	public int getGroupInfo(int g, HPDefine.HPStringResult out, int maxLen, Object param) {
		synchronized (lock) {
			if (out == null || g < 0 || g >= groups.size()) {
				return -1;
			}
			out.setArrayList(groups.get(g));
			return 0;
		}
	}

	/** Adds a group at the last index; fails when full or the name is empty or taken. */
	public int addGroup(String name, Object param) {
		synchronized (lock) {
			int max = env.getInitParams().getMaxOfAddressBookGroups();
			if (name == null || name.length() == 0 || groups.contains(name)
					|| (max > 0 && groups.size() >= max)) {
				return -1;
			}
			groups.add(name);
			return 0;
		}
	}

	public int renameGroup(int g, String name) {
		synchronized (lock) {
			if (g < 0 || g >= groups.size() || name == null || name.length() == 0
					|| (groups.contains(name) && !name.equals(groups.get(g)))) {
				return -1;
			}
			groups.set(g, name);
			return 0;
		}
	}

	/**
	 * Deletes group {@code g} (-1: every group). Later groups move down one and every item's group
	 * array is rewritten to match.
	 */
	public int deleteGroup(int g) {
		synchronized (lock) {
			if (g < -1 || g >= groups.size()) {
				return -1;
			}
			if (g == -1) {
				groups.clear();
			} else {
				groups.remove(g);
			}
			for (HPAddressBookItem item : book) {
				short[] tmp = new short[item.groupIndex.length];
				int n = 0;
				for (short s : item.groupIndex) {
					if (g != -1 && s != g) {
						tmp[n++] = (short) (s > g ? s - 1 : s);
					}
				}
				item.groupIndex = new short[n];
				System.arraycopy(tmp, 0, item.groupIndex, 0, n);
				item.b10GroupNum = n;
			}
			return 0;
		}
	}

	/** Index of the group with this name, or -1. */
	public int isSameGroupName(String name) {
		synchronized (lock) {
			return groups.indexOf(name);
		}
	}

	/**
	 * Icons under a screen point, nearest first: {@code idx[i]} gets the drawn (whole book, sorted)
	 * position and {@code rects[i]} the icon's screen rectangle. Returns the hit count.
	 */
	public int hittest(HPDefine.HPLPoint screen, HPDefine.HPLongResult[] idx, HPDefine.HPLRect[] rects,
			int max) {
		final List<long[]> hits = new ArrayList<long[]>();
		synchronized (lock) {
			for (int i = 0; i < book.size(); i++) {
				HPDefine.HPWPoint p = book.get(i).point;
				HPDefine.HPLPoint s = new HPDefine.HPLPoint();
				env.getMapView().world2Screen(p.getX(), p.getY(), s);
				long dx = s.getX() - screen.getX();
				long dy = s.getY() - screen.getY();
				if (Math.abs(dx) <= ICON_SIZE / 2 && Math.abs(dy) <= ICON_SIZE / 2) {
					hits.add(new long[] { dx * dx + dy * dy, i, s.getX(), s.getY() });
				}
			}
		}
		Collections.sort(hits, new Comparator<long[]>() {
			public int compare(long[] a, long[] b) {
				return a[0] < b[0] ? -1 : (a[0] > b[0] ? 1 : (int) (a[1] - b[1]));
			}
		});
		int n = Math.min(Math.min(hits.size(), max), Math.min(idx.length, rects.length));
		for (int i = 0; i < n; i++) {
			long[] h = hits.get(i);
			idx[i].setData((int) h[1]);
			rects[i].setLeft((int) h[2] - ICON_SIZE / 2);
			rects[i].setTop((int) h[3] - ICON_SIZE / 2);
			rects[i].setRight((int) h[2] + ICON_SIZE / 2 - 1);
			rects[i].setBottom((int) h[3] + ICON_SIZE / 2 - 1);
		}
		return n;
	}

	/** Writes the book to AddrParams.cld in the params folder. */
	public int save() {
		synchronized (lock) {
			return write(HPListFiles.paramsFile(env, FILE_NAME)) ? 0 : -1;
		}
	}

	/** Re-reads AddrParams.cld from the params folder (an absent file gives an empty book). */
	public int reload() {
		synchronized (lock) {
			book.clear();
			groups.clear();
			result.clear();
			return merge(HPListFiles.paramsFile(env, FILE_NAME), Collections.<String>emptySet(),
					Collections.<String>emptySet()) ? 0 : -1;
		}
	}

	/**
	 * Merges another AddrParams.cld in: groups by name, items not already held with the same name
	 * (another item of that name at another point is skipped as well, names being unique).
	 */
	public int update(String path, int flag) {
		synchronized (lock) {
			return merge(path == null ? null : new File(path), Collections.<String>emptySet(),
					Collections.<String>emptySet()) ? 0 : -1;
		}
	}

	/**
	 * Cloud merge three ways (HPKCloud), of group names and of items by all that the book saves of
	 * them (key): the group names and items of the kept set that this book or the server no longer
	 * holds leave the book, and the server's other groups and items are merged in as update does.
	 * A renamed group, or any change to an item (its groups too), is a delete and an add.
	 */
	int syncCloud(File server, File kept) {
		synchronized (lock) {
			HPAddressBookAPI k = read(kept);
			HPAddressBookAPI s = read(server);
			Set<String> goneGroups = HPKCloud.gone(k.groups, groups, s.groups);
			final Set<String> gone = HPKCloud.gone(k.keys(), keys(), s.keys());
			book.removeIf(item -> gone.contains(key(item, groups)));
			for (String g : goneGroups) {
				if (groups.contains(g)) {
					deleteGroup(groups.indexOf(g));
				}
			}
			result.retainAll(book);
			return !server.isFile() || merge(server, gone, goneGroups) ? 0 : -1;
		}
	}

	private HPAddressBookAPI read(File f) {
		HPAddressBookAPI other = new HPAddressBookAPI(env);
		other.merge(f, Collections.<String>emptySet(), Collections.<String>emptySet());
		return other;
	}

	private List<String> keys() {
		return HPKCloud.keys(book, item -> key(item, groups));
	}

	/** All that the book saves of an item, its groups by name in name order. */
	private static String key(HPAddressBookItem item, List<String> names) {
		List<String> in = new ArrayList<String>();
		for (short s : item.groupIndex) {
			in.add(s >= 0 && s < names.size() ? names.get(s) : "");
		}
		Collections.sort(in);
		return item.name + "\n" + item.userName + "\n" + item.address + "\n" + item.point.getX() + ","
				+ item.point.getY() + "\n" + in;
	}

	private boolean write(File f) {
		if (f == null) {
			return false;
		}
		try {
			DataOutputStream out = HPListFiles.openWrite(f);
			try {
				out.writeInt(groups.size());
				for (String g : groups) {
					out.writeUTF(g);
				}
				out.writeInt(book.size());
				for (HPAddressBookItem item : book) {
					out.writeUTF(item.name == null ? "" : item.name);
					out.writeUTF(item.userName == null ? "" : item.userName);
					out.writeUTF(item.address == null ? "" : item.address);
					out.writeLong(item.point.getX());
					out.writeLong(item.point.getY());
					out.writeInt(item.groupIndex.length);
					for (short s : item.groupIndex) {
						out.writeShort(s);
					}
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Merges a file's groups and items in, but for the items keyed and the groups named in skip. */
	private boolean merge(File f, Set<String> skip, Set<String> skipGroups) {
		if (f == null || !f.isFile()) {
			return false;
		}
		try {
			DataInputStream in = HPListFiles.openRead(f);
			try {
				int ng = in.readInt();
				short[] map = new short[ng];
				List<String> names = new ArrayList<String>();
				int maxGroups = env.getInitParams().getMaxOfAddressBookGroups();
				for (int i = 0; i < ng; i++) {
					String g = in.readUTF();
					names.add(g);
					if (!groups.contains(g) && !skipGroups.contains(g)
							&& (maxGroups <= 0 || groups.size() < maxGroups)) {
						groups.add(g);
					}
					map[i] = (short) groups.indexOf(g);
				}
				int n = in.readInt();
				int max = env.getInitParams().getMaxOfAddressBookItems();
				for (int i = 0; i < n; i++) {
					HPAddressBookItem item = new HPAddressBookItem();
					item.name = in.readUTF();
					item.userName = in.readUTF();
					item.address = in.readUTF();
					item.point.setX(in.readLong());
					item.point.setY(in.readLong());
					int k = in.readInt();
					item.groupIndex = new short[k];
					for (int j = 0; j < k; j++) {
						item.groupIndex[j] = in.readShort();
					}
					String key = key(item, names);
					short[] tmp = new short[k];
					int m = 0;
					for (short s : item.groupIndex) {
						if (s >= 0 && s < ng && map[s] >= 0) {
							tmp[m++] = map[s];
						}
					}
					item.groupIndex = new short[m];
					System.arraycopy(tmp, 0, item.groupIndex, 0, m);
					item.b10GroupNum = m;
					if (indexOfName(book, item.name) < 0 && !skip.contains(key)
							&& (max <= 0 || book.size() < max)) {
						book.add(item);
					}
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
