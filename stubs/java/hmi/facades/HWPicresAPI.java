// Stand-in for the navigation engine's picture resources (hmi native library): each UID gives a plain solid placeholder picture of a fixed size.
package hmi.facades;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HWPicresAPI {

	public static class HWPRImage {
		private final int width;
		private final int height;

		public HWPRImage(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public static class HWResourceMapping {
		private int privateIndex;
		private int commonIndex;

		public void setPrivateIndex(int v) {
			privateIndex = v;
		}

		public int getPrivateIndex() {
			return privateIndex;
		}

		public void setCommonIndex(int v) {
			commonIndex = v;
		}

		public int getCommonIndex() {
			return commonIndex;
		}
	}

	private final List<String> resourceFiles = new ArrayList<String>();
	private String symbolFile;
	private HWResourceMapping[] mappings;

	/** 0 when the symbol file exists, -1 otherwise. */
	public int initSymbol(String file) {
		symbolFile = file;
		return file != null && new File(file).isFile() ? 0 : -1;
	}

	/** Starts the resource list with a file: 0 when it exists, -1 otherwise. */
	public int initResource(int shortSide, int longSide, String file, int flag) {
		synchronized (resourceFiles) {
			resourceFiles.clear();
			resourceFiles.add(file);
		}
		return file != null && new File(file).isFile() ? 0 : -1;
	}

	public int addResourceFile(String file) {
		synchronized (resourceFiles) {
			resourceFiles.add(file);
		}
		return 0;
	}

	public int setResourceMappings(HWResourceMapping[] map, int count) {
		mappings = map;
		return 0;
	}

	/**
	 * Size of the picture of a UID (resource number x 100): a square of 16 to 44 pixels fixed by
	 * the number; null for UIDs below 100.
	 */
	public HWPRImage getImageInfoByUId(int uid) {
		if (uid < 100)
			return null;
		int side = 16 + (uid / 100) % 8 * 4;
		return new HWPRImage(side, side);
	}

	/** A fresh solid placeholder picture of the UID (callers may recycle it); null if none. */
	public BitmapDrawable loadImageByUId(int uid) {
		HWPRImage info = getImageInfoByUId(uid);
		if (info == null)
			return null;
		Bitmap b = Bitmap.createBitmap(info.getWidth(), info.getHeight(), Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF000000 | (uid / 100) * 0x9E3779 & 0xFFFFFF);
		return new BitmapDrawable(Resources.getSystem(), b);
	}
}
