// Stand-in for the navigation engine's cloud sync (KCloud, hmi native library): merges the user's lists with a local folder standing for the cloud server, one folder per user id.
package hmi.packages;

import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.base.CldOlsEnv;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

/**
 * Kinds: 1 address book, 4 destinations sent to a car (history entries of type 3), 16 often-used
 * places, 32 itineraries. A sync merges the server's file at {@code <CldOlsEnv data
 * path>/kcloud/<userId>/} and the list three ways, against the set both held after this user's
 * last sync of that kind, kept as {@code kcloud<userId>_<file>} in the params folder: an item of
 * that set that one side no longer holds was deleted there and leaves both, an item new on either
 * side goes to both (with no kept set, before the user's first sync, every item goes to both). The
 * list is saved and put back on the server, and the kept set becomes the server's file, so the
 * three then hold the same set. HPCommonAPI.updateKCloud and getKCloudUpdatingStatus delegate here.
 */
public final class HPKCloud {

	/** Status while a transfer runs (read as the download status). */
	static final int RUNNING = 41;
	/** Status of a transfer that failed. */
	static final int FAILED = -1;
	/** Engine message sent when a transfer ends: (kind, 32). */
	static final int MSG_KCLOUD = 1036;
	/** Time a transfer takes, in ms. */
	static final long TRANSFER_MS = 200;

	private static final Map<HPSysEnv, Map<Integer, Integer>> STATUS = new WeakHashMap<HPSysEnv, Map<Integer, Integer>>();
	/** Held while a merge runs, so that transfers never read the files another one writes. */
	private static final Object MERGING = new Object();

	private HPKCloud() {
	}

	/**
	 * Starts the sync of one kind on another thread. Returns 0 when started, non-zero when nobody
	 * is logged in or the kind is unknown. When done, the status is set and message 1036 (kind, 32)
	 * is sent.
	 */
	public static int update(final HPSysEnv env, final int kind) {
		CldKAccountAPI account = CldKAccountAPI.getInstance();
		if (!account.isLogined() || fileOf(kind) == null) {
			return -1;
		}
		final File server = new File(CldOlsEnv.getInstance().getDataPath() + "/kcloud/"
				+ account.getKuid(), fileOf(kind));
		final String kept = "kcloud" + account.getKuid() + "_" + fileOf(kind);
		setStatus(env, kind, RUNNING);
		Thread t = new Thread(new Runnable() {
			public void run() {
				int status = 0;
				try {
					Thread.sleep(TRANSFER_MS);
					synchronized (MERGING) {
						merge(env, kind, server, HPListFiles.paramsFile(env, kept));
					}
				} catch (Exception e) {
					status = FAILED;
				}
				setStatus(env, kind, status);
				env.getOSEXAPI().sendMessage(MSG_KCLOUD, kind, 32);
			}
		}, "kcloud-" + kind);
		t.setDaemon(true);
		t.start();
		return 0;
	}

	/** 0 after a good sync (and before any), RUNNING while one runs, else a failure. */
	public static int getStatus(HPSysEnv env, int kind) {
		synchronized (STATUS) {
			Map<Integer, Integer> m = STATUS.get(env);
			Integer s = m == null ? null : m.get(kind);
			return s == null ? 0 : s;
		}
	}

	private static void setStatus(HPSysEnv env, int kind, int status) {
		synchronized (STATUS) {
			Map<Integer, Integer> m = STATUS.get(env);
			if (m == null) {
				m = new HashMap<Integer, Integer>();
				STATUS.put(env, m);
			}
			m.put(kind, status);
		}
	}

	private static String fileOf(int kind) {
		switch (kind) {
		case 1:
			return "AddrParams.cld";
		case 4:
			return HPHistoryPositionAPI.FILE_NAME;
		case 16:
			return "OffenUsedParams.cld";
		case 32:
			return HPItineraryAPI.FILE_NAME;
		default:
			return null;
		}
	}

	/**
	 * The items of the kept set that the list or the server no longer holds: deleted on one side
	 * since the last sync. Lists are item keys; an absent kept set is an empty one.
	 */
	static Set<String> gone(List<String> kept, List<String> list, List<String> server) {
		List<String> both = new ArrayList<String>(list);
		both.retainAll(server);
		Set<String> gone = new HashSet<String>(kept);
		gone.removeAll(both);
		return gone;
	}

	/** Removes from list the items that gone finds by their key; returns the keys gone. */
	static <T> Set<String> dropGone(List<T> list, List<T> kept, List<T> server, Function<T, String> key) {
		final Set<String> gone = gone(keys(kept, key), keys(list, key), keys(server, key));
		list.removeIf(t -> gone.contains(key.apply(t)));
		return gone;
	}

	static <T> List<String> keys(List<T> items, Function<T, String> key) {
		List<String> keys = new ArrayList<String>();
		for (T t : items) {
			keys.add(key.apply(t));
		}
		return keys;
	}

	private static void merge(HPSysEnv env, int kind, File server, File kept) throws Exception {
		if (kind == 4) {
			env.getHistoryPositionAPI().syncCloud(server, kept);
			HPListFiles.copy(server, kept);
			return;
		}
		int r = 0;
		if (kind == 1) {
			r = env.getAddrBookAPI().syncCloud(server, kept);
		} else if (kind == 16) {
			r = env.getOffenUsedAPI().syncCloud(server, kept);
		} else {
			r = env.getItineraryAPI().syncCloud(server, kept);
		}
		if (kind == 1) {
			env.getAddrBookAPI().save();
		} else if (kind == 16) {
			env.getOffenUsedAPI().save();
		} else {
			env.getItineraryAPI().save();
		}
		File local = HPListFiles.paramsFile(env, fileOf(kind));
		if (r != 0 || local == null || !local.isFile()) {
			throw new Exception("kind " + kind + " not saved");
		}
		HPListFiles.copy(local, server);
		HPListFiles.copy(server, kept);
	}
}
