// Stand-in helper for the engine's map-data packs (.ndz). Here a pack is a plain text file of
// "key=value" lines (java.util.Properties): version, isbn, check, product, publish (the manifest
// fields; a 16-char version), district (an id) and box=minX,minY,maxX,maxY (the area it covers,
// world units of 1/3,600,000 degree). A pack without a box covers no point.
package com.belbetra.mapmgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * 地图数据包信息
 */
public class CnvPackInfo {

	/** The pack's keys; empty when the file is missing or unreadable. */
	public static Properties read(String path) {
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			p.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			p.clear();
		} catch (IllegalArgumentException e) {
			p.clear();
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
		}
		return p;
	}

	/** The box {minX,minY,maxX,maxY} of a pack, or null when it has none. */
	private static long[] box(Properties p) {
		String b = p.getProperty("box");
		if (b == null) {
			return null;
		}
		String[] s = b.split(",");
		if (s.length != 4) {
			return null;
		}
		try {
			long[] r = new long[4];
			for (int i = 0; i < 4; i++) {
				r[i] = Long.parseLong(s[i].trim());
			}
			return r;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Counts the packs whose box covers (x,y), edges included; districtOut[0] (when given) gets the
	 * district of the first of them.
	 */
	public static int fallin(List<String> packs, long x, long y, long[] districtOut) {
		int n = 0;
		for (String path : packs) {
			Properties p = read(path);
			long[] b = box(p);
			if (b != null && x >= b[0] && y >= b[1] && x <= b[2] && y <= b[3]) {
				if (n == 0 && districtOut != null && districtOut.length > 0) {
					try {
						districtOut[0] = Long.parseLong(p.getProperty("district", "0").trim());
					} catch (NumberFormatException e) {
						districtOut[0] = 0;
					}
				}
				n++;
			}
		}
		return n;
	}

	/** Counts the packs whose district is the given id. */
	public static int ofDistrict(List<String> packs, long district) {
		int n = 0;
		for (String path : packs) {
			if (String.valueOf(district).equals(read(path).getProperty("district", "").trim())) {
				n++;
			}
		}
		return n;
	}

	/** The resource packs, which are not map data and so never give the manifest. */
	private static final List<String> RESOURCE_PACKS = Arrays.asList("symbol.ndz", "typecode.ndz", "dynmap.ndz",
			"commdata.ndz", "resdata.ndz");

	/**
	 * The keys of the last map pack in the list that names a version (the manifest); empty if none.
	 */
	public static Properties manifest(List<String> packs) {
		Properties m = new Properties();
		for (String path : packs) {
			if (RESOURCE_PACKS.contains(new File(path).getName())) {
				continue;
			}
			Properties p = read(path);
			String v = p.getProperty("version");
			if (v != null && v.trim().length() > 0) {
				m = p;
			}
		}
		return m;
	}
}
