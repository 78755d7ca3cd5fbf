// Stand-in for the navigation engine's (hmi native library) OS-layer types: map manifest, GL layer ids, route traffic items.
package hmi.packages;

public class HPOSALDefine {

	/** The manifest of the loaded map data. */
	public static class HPManifestInfo {
		private String mapVersion2 = "";
		private String isbn = "";
		private String checkVersion = "";
		private String production = "";
		private String publish = "";

		public String getMapVersion2() {
			return mapVersion2;
		}

		public void setMapVersion2(String v) {
			mapVersion2 = v;
		}

		public String getISBN() {
			return isbn;
		}

		public void setISBN(String v) {
			isbn = v;
		}

		public String getCheckVersion() {
			return checkVersion;
		}

		public void setCheckVersion(String v) {
			checkVersion = v;
		}

		public String getProduction() {
			return production;
		}

		public void setProduction(String v) {
			production = v;
		}

		public String getPublish() {
			return publish;
		}

		public void setPublish(String v) {
			publish = v;
		}
	}

	/** Layers the GL renderer must not draw. */
	public static class CNV_GL_NODISLAYERID {
		private final int[] layerId = new int[8];
		private int numOfLayerId;

		public int[] getLayerId() {
			return layerId;
		}

		public int getNumOfLayerId() {
			return numOfLayerId;
		}

		public void setNumOfLayerId(int num) {
			numOfLayerId = num;
		}
	}

	/** One traffic state stretch of the planned route (filled by the route planner). */
	public static class NaviMdRPRoadTmcStateItem {
		private int state;
		private int length;

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		/** Length of the stretch in metres. */
		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}
	}
}
