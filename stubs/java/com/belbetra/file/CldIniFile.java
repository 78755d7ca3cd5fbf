// Stand-in for the maker's ini-file reader: "[section]" and "key=value" lines read with java.io.
package com.belbetra.file;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * ini 文件读取
 */
public class CldIniFile {

	private final Map<String, String> values = new HashMap<String, String>();

	/** Reads the file; a missing or unreadable file reads as empty. */
	public CldIniFile(String path) {
		BufferedReader r = null;
		try {
			r = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String section = "";
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
				} else if (line.indexOf('=') > 0 && !line.startsWith(";") && !line.startsWith("#")) {
					int eq = line.indexOf('=');
					values.put(section + "\n" + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} catch (IOException e) {
			// no file: every value is its default
		} finally {
			try { if (r != null) r.close(); } catch (IOException e) { }
		}
	}

	/** The value (a String) of key in section, or def when absent. */
	public Object getValue(String section, String key, Object def) {
		String v = values.get(section + "\n" + key);
		return v == null ? def : v;
	}
}
