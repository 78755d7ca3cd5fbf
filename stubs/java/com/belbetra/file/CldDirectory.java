// Stand-in for the maker's directory library: making and copying folders with java.io.
package com.belbetra.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 目录操作
 */
public class CldDirectory {

	public static boolean makeDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Copies every file and sub-folder of src into dst (made when missing), replacing files. */
	public static boolean copyDir(String src, String dst) {
		File from = new File(src);
		if (!from.isDirectory()) {
			return false;
		}
		makeDir(dst);
		File[] list = from.listFiles();
		if (list == null) {
			return false;
		}
		boolean ok = true;
		for (File f : list) {
			String to = dst + "/" + f.getName();
			if (f.isDirectory()) {
				ok &= copyDir(f.getPath(), to);
			} else {
				ok &= copyFile(f, new File(to));
			}
		}
		return ok;
	}

	private static boolean copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
			try { if (out != null) out.close(); } catch (IOException e) { }
		}
	}
}
