// Stand-in for the navigation engine's (hmi native library) traffic (TMC) layer: its settings, and the hit test of event icons.
package hmi.packages;

import java.util.List;

import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;

import hmi.mapctrls.HPMapView;

/**
 * Keeps the TMC settings. On creation it registers its engine with the kclan library, whose
 * traffic service (CldKtmc) places its data on this engine's route. hittestEvent finds the
 * events held by CldKtmc whose icon (at the event's start) lies within HIT_PIXELS of a screen
 * point in the map view; none while the layer is closed or event icons are off.
 */
public class HPTMCAPI {

	/** Hit tolerance, screen pixels. */
	public static final int HIT_PIXELS = 24;

	public static class HPTMCSysSettings {
		private byte iconViewType;
		private byte numOfIcons;

		public byte getIconViewType() {
			return iconViewType;
		}

		public void setIconViewType(byte iconViewType) {
			this.iconViewType = iconViewType;
		}

		public byte getNumOfIcons() {
			return numOfIcons;
		}

		public void setNumOfIcons(byte numOfIcons) {
			this.numOfIcons = numOfIcons;
		}
	}

	public static class HPTMCUserSettings {
		private boolean closed;
		private boolean displayEIcon;
		private boolean blDisplayREIcon;
		private short updateRouteIntervalS;
		private short updateRoamIntervalS;

		public boolean isClosed() {
			return closed;
		}

		public void setClosed(boolean closed) {
			this.closed = closed;
		}

		public boolean isDisplayEIcon() {
			return displayEIcon;
		}

		public void setDisplayEIcon(boolean displayEIcon) {
			this.displayEIcon = displayEIcon;
		}

		public boolean isBlDisplayREIcon() {
			return blDisplayREIcon;
		}

		public void setBlDisplayREIcon(boolean blDisplayREIcon) {
			this.blDisplayREIcon = blDisplayREIcon;
		}

		public short getUpdateRouteIntervalS() {
			return updateRouteIntervalS;
		}

		public void setUpdateRouteIntervalS(short updateRouteIntervalS) {
			this.updateRouteIntervalS = updateRouteIntervalS;
		}

		public short getUpdateRoamIntervalS() {
			return updateRoamIntervalS;
		}

		public void setUpdateRoamIntervalS(short updateRoamIntervalS) {
			this.updateRoamIntervalS = updateRoamIntervalS;
		}
	}

	private final HPSysEnv env;
	private final Object lock = new Object();
	private final HPTMCSysSettings sys = new HPTMCSysSettings();
	private final HPTMCUserSettings user = new HPTMCUserSettings();

	public HPTMCAPI(HPSysEnv env) {
		this.env = env;
		CldKclanEnv.getInstanc().setEngine(env);
	}

	public int getSysSettings(HPTMCSysSettings out) {
		synchronized (lock) {
			out.setIconViewType(sys.getIconViewType());
			out.setNumOfIcons(sys.getNumOfIcons());
		}
		return 0;
	}

	public int setSysSettings(HPTMCSysSettings in) {
		synchronized (lock) {
			sys.setIconViewType(in.getIconViewType());
			sys.setNumOfIcons(in.getNumOfIcons());
		}
		return 0;
	}

	public int getUserSettings(HPTMCUserSettings out) {
		synchronized (lock) {
			out.setClosed(user.isClosed());
			out.setDisplayEIcon(user.isDisplayEIcon());
			out.setBlDisplayREIcon(user.isBlDisplayREIcon());
			out.setUpdateRouteIntervalS(user.getUpdateRouteIntervalS());
			out.setUpdateRoamIntervalS(user.getUpdateRoamIntervalS());
		}
		return 0;
	}

	public int setUserSettings(HPTMCUserSettings in) {
		synchronized (lock) {
			user.setClosed(in.isClosed());
			user.setDisplayEIcon(in.isDisplayEIcon());
			user.setBlDisplayREIcon(in.isBlDisplayREIcon());
			user.setUpdateRouteIntervalS(in.getUpdateRouteIntervalS());
			user.setUpdateRoamIntervalS(in.getUpdateRoamIntervalS());
		}
		return 0;
	}

	/**
	 * IDs of the events near the screen point, nearest first; capInCountOut gives the room in
	 * and the number found out. User-reported events (Source 0) count only with their icons on.
	 */
	public int hittestEvent(HPDefine.HPPoint screenPt, HPDefine.HPLongResult[] outIds,
			HPDefine.HPLongResult capInCountOut) {
		boolean reported;
		synchronized (lock) {
			if (user.isClosed() || !user.isDisplayEIcon()) {
				capInCountOut.setData(0);
				return 0;
			}
			reported = user.isBlDisplayREIcon();
		}
		int cap = Math.min(capInCountOut.getData(), outIds.length);
		HPMapView view = env.getMapView();
		List<CldEventInfo> events = CldKtmc.getInstance().allEvents();
		long[] ids = new long[events.size()];
		double[] dists = new double[events.size()];
		int n = 0;
		HPDefine.HPLPoint s = new HPDefine.HPLPoint();
		for (CldEventInfo e : events) {
			if (e.Source == 0 && !reported) {
				continue;
			}
			view.world2Screen(e.Start.getX(), e.Start.getY(), s);
			double d = Math.hypot(s.getX() - screenPt.getX(), s.getY() - screenPt.getY());
			if (d <= HIT_PIXELS) {
				int k = n++;
				while (k > 0 && dists[k - 1] > d) {
					ids[k] = ids[k - 1];
					dists[k] = dists[k - 1];
					k--;
				}
				ids[k] = e.ID;
				dists[k] = d;
			}
		}
		n = Math.min(n, cap);
		for (int i = 0; i < n; i++) {
			outIds[i].setData((int) ids[i]);
		}
		capInCountOut.setData(n);
		return 0;
	}
}
