// Stand-in for the online message service client: area messages ("eggs") dropped in the map area.
package com.belbetra.ols.api;

/** No message server is stood in for: dropAreaEggs finds none and answers 0. */
public class CldKMessageAPI {

	private static CldKMessageAPI mInstance = new CldKMessageAPI();

	public static CldKMessageAPI getInstance() {
		return mInstance;
	}

	public int dropAreaEggs(boolean force) {
		return 0;
	}
}
