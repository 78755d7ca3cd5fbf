// Stand-in for the online position service's beans: a fellow (another user's device) and its place.
package com.belbetra.ols.sap.bean;

public class CldSapKPParm {

	/** A fellow: device id, name, world position, the road it is on, and a distance (m) set by the caller. */
	public static class CldKFellow {
		private long duid;
		private String kuName = "";
		private long x;
		private long y;
		private int roadUid;
		private int dis;

		public long getDuid() {
			return duid;
		}

		public void setDuid(long duid) {
			this.duid = duid;
		}

		public String getKuName() {
			return kuName;
		}

		public void setKuName(String kuName) {
			this.kuName = kuName;
		}

		public long getX() {
			return x;
		}

		public void setX(long x) {
			this.x = x;
		}

		public long getY() {
			return y;
		}

		public void setY(long y) {
			this.y = y;
		}

		public int getRoadUid() {
			return roadUid;
		}

		public void setRoadUid(int roadUid) {
			this.roadUid = roadUid;
		}

		public int getDis() {
			return dis;
		}

		public void setDis(int dis) {
			this.dis = dis;
		}
	}
}
