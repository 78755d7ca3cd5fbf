// Stand-in for the navigation engine's saved routes (itineraries, hmi native library), kept in RPRouteSchemeParams.cld in the params folder.
package hmi.packages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Saved routes: a name, a start, a destination and pass points. */
public class HPItineraryAPI {

	static final String FILE_NAME = "RPRouteSchemeParams.cld";

	private final HPSysEnv env;
	private final Object lock = new Object();
	private final List<HPItineraryItem> items = new ArrayList<HPItineraryItem>();

	public HPItineraryAPI(HPSysEnv env) {
		this.env = env;
	}

	/** A named point of a saved route (its point is kept in the file). */
	public static class HPItineraryPosition {
		private String uiName = "";
		private final HPDefine.HPWPoint point = new HPDefine.HPWPoint();

		public String getUiName() { return uiName; }
		public void setUiName(String uiName) { this.uiName = uiName; }

		HPItineraryPosition copy() {
			HPItineraryPosition c = new HPItineraryPosition();
			c.uiName = uiName;
			c.point.setX(point.getX());
			c.point.setY(point.getY());
			return c;
		}
	}

	/** A saved route. */
	public static class HPItineraryItem {
		private String uiName = "";
		private HPItineraryPosition tStart = new HPItineraryPosition();
		private HPItineraryPosition tDest = new HPItineraryPosition();
		private HPItineraryPosition[] ptPass = null;

		public String getUiName() { return uiName; }
		public void setUiName(String uiName) { this.uiName = uiName; }
		public HPItineraryPosition gettStart() { return tStart; }
		public void settStart(HPItineraryPosition p) { tStart = p == null ? new HPItineraryPosition() : p; }
		public HPItineraryPosition gettDest() { return tDest; }
		public void settDest(HPItineraryPosition p) { tDest = p == null ? new HPItineraryPosition() : p; }
		public HPItineraryPosition[] getPtPass() { return ptPass; }
		public void setPtPass(HPItineraryPosition[] ptPass) { this.ptPass = ptPass; }

		void copyFrom(HPItineraryItem o) {
			uiName = o.uiName;
			tStart = o.tStart.copy();
			tDest = o.tDest.copy();
			ptPass = null;
			if (o.ptPass != null) {
				ptPass = new HPItineraryPosition[o.ptPass.length];
				for (int i = 0; i < ptPass.length; i++) {
					ptPass[i] = o.ptPass[i] == null ? new HPItineraryPosition() : o.ptPass[i].copy();
				}
			}
		}
	}

	public int getCount() {
		synchronized (lock) {
			return items.size();
		}
	}

	public int getItem(short i, HPItineraryItem out) {
		synchronized (lock) {
			if (out == null || i < 0 || i >= items.size()) {
				return -1;
			}
			out.copyFrom(items.get(i));
			return 0;
		}
	}

	public int setItem(short i, HPItineraryItem in) {
		synchronized (lock) {
			if (in == null || i < 0 || i >= items.size()) {
				return -1;
			}
			items.get(i).copyFrom(in);
			return 0;
		}
	}

	public int save() {
		synchronized (lock) {
			File f = HPListFiles.paramsFile(env, FILE_NAME);
			if (f == null) {
				return -1;
			}
			try {
				DataOutputStream out = HPListFiles.openWrite(f);
				try {
					out.writeInt(items.size());
					for (HPItineraryItem item : items) {
						out.writeUTF(item.uiName == null ? "" : item.uiName);
						writePos(out, item.tStart);
						writePos(out, item.tDest);
						int n = item.ptPass == null ? 0 : item.ptPass.length;
						out.writeInt(n);
						for (int i = 0; i < n; i++) {
							writePos(out, item.ptPass[i] == null ? new HPItineraryPosition() : item.ptPass[i]);
						}
					}
				} finally {
					out.close();
				}
				return 0;
			} catch (IOException e) {
				return -1;
			}
		}
	}

	public int reload() {
		synchronized (lock) {
			items.clear();
			return merge(HPListFiles.paramsFile(env, FILE_NAME), Collections.<String>emptySet()) ? 0 : -1;
		}
	}

	/** Merges another RPRouteSchemeParams.cld in, skipping routes of the same name. */
	public int update(String path, int flag) {
		synchronized (lock) {
			return merge(path == null ? null : new File(path), Collections.<String>emptySet()) ? 0 : -1;
		}
	}

	/**
	 * Cloud merge three ways (HPKCloud), routes by name: the routes of the kept set that this list
	 * or the server no longer holds leave the list, and the server's other routes are merged in as
	 * update does.
	 */
	int syncCloud(File server, File kept) {
		synchronized (lock) {
			Set<String> gone = HPKCloud.dropGone(items, itemsIn(kept), itemsIn(server), item -> item.uiName);
			return !server.isFile() || merge(server, gone) ? 0 : -1;
		}
	}

	private List<HPItineraryItem> itemsIn(File f) {
		HPItineraryAPI other = new HPItineraryAPI(env);
		other.merge(f, Collections.<String>emptySet());
		return other.items;
	}

	private static void writePos(DataOutputStream out, HPItineraryPosition p) throws IOException {
		out.writeUTF(p.uiName == null ? "" : p.uiName);
		out.writeLong(p.point.getX());
		out.writeLong(p.point.getY());
	}

	private static HPItineraryPosition readPos(DataInputStream in) throws IOException {
		HPItineraryPosition p = new HPItineraryPosition();
		p.uiName = in.readUTF();
		p.point.setX(in.readLong());
		p.point.setY(in.readLong());
		return p;
	}

	/** Merges a file's routes in, but for the routes named in {@code skip}. */
	private boolean merge(File f, Set<String> skip) {
		if (f == null || !f.isFile()) {
			return false;
		}
		try {
			DataInputStream in = HPListFiles.openRead(f);
			try {
				int n = in.readInt();
				for (int i = 0; i < n; i++) {
					HPItineraryItem item = new HPItineraryItem();
					item.uiName = in.readUTF();
					item.tStart = readPos(in);
					item.tDest = readPos(in);
					int k = in.readInt();
					item.ptPass = k == 0 ? null : new HPItineraryPosition[k];
					for (int j = 0; j < k; j++) {
						item.ptPass[j] = readPos(in);
					}
					boolean held = false;
					for (HPItineraryItem o : items) {
						held |= o.uiName.equals(item.uiName);
					}
					if (!held && !skip.contains(item.uiName)) {
						items.add(item);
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
