// Stand-in for the navigation engine's drawable launcher (hmi native library): hands out the placeholder picture of a resource number.
package hmi.facades;

import android.graphics.drawable.Drawable;

public class HWDrawableLauncher {
	private final HWPicresAPI picres;

	public HWDrawableLauncher(HWPicresAPI picres) {
		this.picres = picres;
	}

	/** The picture of resource number offset (UID offset x 100), or null. */
	public Drawable SearchBitmapOffset(int offset) {
		return picres == null ? null : picres.loadImageByUId(offset * 100);
	}
}
