// Stand-in for the maker's file library: plain java.io file checks, delete and rename.
package com.belbetra.file;

import java.io.File;

/**
 * 文件操作
 */
public class CldFile {

	public static boolean isExist(String path) {
		return path != null && new File(path).exists();
	}

	/** Deletes a file; false (and no error) when it is missing. */
	public static boolean delete(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		return f.exists() && f.delete();
	}

	/** Renames (moves) a file, replacing the target; false when the source is missing. */
	public static boolean rename(String from, String to) {
		File src = new File(from);
		if (!src.exists()) {
			return false;
		}
		File dst = new File(to);
		if (dst.exists()) {
			dst.delete();
		}
		return src.renameTo(dst);
	}
}
