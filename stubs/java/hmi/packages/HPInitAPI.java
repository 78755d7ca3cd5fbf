// Stand-in for the navigation engine's (hmi native library) start-up types: init parameters, file paths and the init callbacks.
package hmi.packages;

public class HPInitAPI {
	/** Called by HPMainEntry.appInit for each init task; 0 means success. */
	public interface HPOnInitTaskInterface {
		int OnInitTask(int eTask, Object sysEnv, Object out_pDataStruct);
	}

	public interface HPOnInitProgressInterface {
		void OnInitProgress(int eProgress, Object sysEnv, Object out_pDataStruct);
	}

	/** Folders the engine works in (filled by the SDK on task 10). */
	public static class HPFilePath {
		private String mapFilePath = "";
		private String paramsFilePath = "";
		private String tTSFilePath = "";
		private String locParamsFilePath = "";
		private String waveTempFilePath = "";

		public String getMapFilePath() {
			return mapFilePath;
		}

		public void setMapFilePath(String mapFilePath) {
			this.mapFilePath = mapFilePath;
		}

		public String getParamsFilePath() {
			return paramsFilePath;
		}

		public void setParamsFilePath(String paramsFilePath) {
			this.paramsFilePath = paramsFilePath;
		}

		public String getTTSFilePath() {
			return tTSFilePath;
		}

		public void setTTSFilePath(String tTSFilePath) {
			this.tTSFilePath = tTSFilePath;
		}

		public String getLocParamsFilePath() {
			return locParamsFilePath;
		}

		public void setLocParamsFilePath(String locParamsFilePath) {
			this.locParamsFilePath = locParamsFilePath;
		}

		public String getWaveTempFilePath() {
			return waveTempFilePath;
		}

		public void setWaveTempFilePath(String waveTempFilePath) {
			this.waveTempFilePath = waveTempFilePath;
		}
	}

	/** Engine start parameters (filled by the SDK on task 4); the limits bind the lists and the planner. */
	public static class HPInitParams {
		private int screenWidth;
		private int screenHeight;
		private int fBWidth;
		private int fBHeight;
		private int mapPoolSize;
		private int sizeOfDetailRouteBuff;
		private int screenColorDepth;
		private int fBColorDepth;
		private boolean singleThread;
		private int minOfMsg = 1024;
		private boolean online;
		private int maxOfAddressBookItems = 500;
		private int maxOfAddressBookGroups = 22;
		private int maxGroupOfItem = 200;
		private int maxOfHistoryTrackItems = 15;
		private int maxOfOffenUsedItems = 8;
		private boolean ignore3DCityImageFile;
		private int maxOfHistoryPositionItems = 100;
		private int maxOfCustomCameraItems = 500;
		private boolean multiRoute;
		private boolean mRDynamicMem;
		private int maxOfRpAvoided = 2;
		private int maxOfRpJamLinks = 64;
		private int maxOfRpPassed = 20;
		private int maxOfRpRS = 100;
		private int numOfRpRSPerPage = 6;
		private boolean supportedDepth;
		private boolean tMC;
		private boolean blKTmc;
		private boolean blKCloud;
		private String deviceID;
		private String license;

		public int getScreenWidth() {
			return screenWidth;
		}

		public void setScreenWidth(int screenWidth) {
			this.screenWidth = screenWidth;
		}

		public int getScreenHeight() {
			return screenHeight;
		}

		public void setScreenHeight(int screenHeight) {
			this.screenHeight = screenHeight;
		}

		public int getFBWidth() {
			return fBWidth;
		}

		public void setFBWidth(int fBWidth) {
			this.fBWidth = fBWidth;
		}

		public int getFBHeight() {
			return fBHeight;
		}

		public void setFBHeight(int fBHeight) {
			this.fBHeight = fBHeight;
		}

		public int getMapPoolSize() {
			return mapPoolSize;
		}

		public void setMapPoolSize(int mapPoolSize) {
			this.mapPoolSize = mapPoolSize;
		}

		public int getSizeOfDetailRouteBuff() {
			return sizeOfDetailRouteBuff;
		}

		public void setSizeOfDetailRouteBuff(int sizeOfDetailRouteBuff) {
			this.sizeOfDetailRouteBuff = sizeOfDetailRouteBuff;
		}

		public int getScreenColorDepth() {
			return screenColorDepth;
		}

		public void setScreenColorDepth(int screenColorDepth) {
			this.screenColorDepth = screenColorDepth;
		}

		public int getFBColorDepth() {
			return fBColorDepth;
		}

		public void setFBColorDepth(int fBColorDepth) {
			this.fBColorDepth = fBColorDepth;
		}

		public boolean isSingleThread() {
			return singleThread;
		}

		public void setSingleThread(boolean singleThread) {
			this.singleThread = singleThread;
		}

		public int getMinOfMsg() {
			return minOfMsg;
		}

		public void setMinOfMsg(int minOfMsg) {
			this.minOfMsg = minOfMsg;
		}

		public boolean isOnline() {
			return online;
		}

		public void setOnline(boolean online) {
			this.online = online;
		}

		public int getMaxOfAddressBookItems() {
			return maxOfAddressBookItems;
		}

		public void setMaxOfAddressBookItems(int maxOfAddressBookItems) {
			this.maxOfAddressBookItems = maxOfAddressBookItems;
		}

		public int getMaxOfAddressBookGroups() {
			return maxOfAddressBookGroups;
		}

		public void setMaxOfAddressBookGroups(int maxOfAddressBookGroups) {
			this.maxOfAddressBookGroups = maxOfAddressBookGroups;
		}

		public int getMaxGroupOfItem() {
			return maxGroupOfItem;
		}

		public void setMaxGroupOfItem(int maxGroupOfItem) {
			this.maxGroupOfItem = maxGroupOfItem;
		}

		public int getMaxOfHistoryTrackItems() {
			return maxOfHistoryTrackItems;
		}

		public void setMaxOfHistoryTrackItems(int maxOfHistoryTrackItems) {
			this.maxOfHistoryTrackItems = maxOfHistoryTrackItems;
		}

		public int getMaxOfOffenUsedItems() {
			return maxOfOffenUsedItems;
		}

		public void setMaxOfOffenUsedItems(int maxOfOffenUsedItems) {
			this.maxOfOffenUsedItems = maxOfOffenUsedItems;
		}

		public boolean isIgnore3DCityImageFile() {
			return ignore3DCityImageFile;
		}

		public void setIgnore3DCityImageFile(boolean ignore3DCityImageFile) {
			this.ignore3DCityImageFile = ignore3DCityImageFile;
		}

		public int getMaxOfHistoryPositionItems() {
			return maxOfHistoryPositionItems;
		}

		public void setMaxOfHistoryPositionItems(int maxOfHistoryPositionItems) {
			this.maxOfHistoryPositionItems = maxOfHistoryPositionItems;
		}

		public int getMaxOfCustomCameraItems() {
			return maxOfCustomCameraItems;
		}

		public void setMaxOfCustomCameraItems(int maxOfCustomCameraItems) {
			this.maxOfCustomCameraItems = maxOfCustomCameraItems;
		}

		public boolean isMultiRoute() {
			return multiRoute;
		}

		public void setMultiRoute(boolean multiRoute) {
			this.multiRoute = multiRoute;
		}

		public boolean isMRDynamicMem() {
			return mRDynamicMem;
		}

		public void setMRDynamicMem(boolean mRDynamicMem) {
			this.mRDynamicMem = mRDynamicMem;
		}

		public int getMaxOfRpAvoided() {
			return maxOfRpAvoided;
		}

		public void setMaxOfRpAvoided(int maxOfRpAvoided) {
			this.maxOfRpAvoided = maxOfRpAvoided;
		}

		public int getMaxOfRpJamLinks() {
			return maxOfRpJamLinks;
		}

		public void setMaxOfRpJamLinks(int maxOfRpJamLinks) {
			this.maxOfRpJamLinks = maxOfRpJamLinks;
		}

		public int getMaxOfRpPassed() {
			return maxOfRpPassed;
		}

		public void setMaxOfRpPassed(int maxOfRpPassed) {
			this.maxOfRpPassed = maxOfRpPassed;
		}

		public int getMaxOfRpRS() {
			return maxOfRpRS;
		}

		public void setMaxOfRpRS(int maxOfRpRS) {
			this.maxOfRpRS = maxOfRpRS;
		}

		public int getNumOfRpRSPerPage() {
			return numOfRpRSPerPage;
		}

		public void setNumOfRpRSPerPage(int numOfRpRSPerPage) {
			this.numOfRpRSPerPage = numOfRpRSPerPage;
		}

		public boolean isSupportedDepth() {
			return supportedDepth;
		}

		public void setSupportedDepth(boolean supportedDepth) {
			this.supportedDepth = supportedDepth;
		}

		public boolean isTMC() {
			return tMC;
		}

		public void setTMC(boolean tMC) {
			this.tMC = tMC;
		}

		public boolean isBlKTmc() {
			return blKTmc;
		}

		public void setBlKTmc(boolean blKTmc) {
			this.blKTmc = blKTmc;
		}

		public boolean isBlKCloud() {
			return blKCloud;
		}

		public void setBlKCloud(boolean blKCloud) {
			this.blKCloud = blKCloud;
		}

		public String getDeviceID() {
			return deviceID;
		}

		public void setDeviceID(String deviceID) {
			this.deviceID = deviceID;
		}

		public String getLicense() {
			return license;
		}

		public void setLicense(String license) {
			this.license = license;
		}
	}
}
