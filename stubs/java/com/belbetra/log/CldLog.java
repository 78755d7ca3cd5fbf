// Stand-in for the maker's log library: writes to android.util.Log, and appends text to files.
package com.belbetra.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：android.util.Log，以及写文件
 */
public class CldLog {

	private static final String TAG = "CldLog";

	/** True when the tag "CldLog" is loggable at DEBUG (setprop log.tag.CldLog DEBUG). */
	public static boolean isLogOpen() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void d(String msg) { d(TAG, msg); }
	public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
	public static void i(String msg) { i(TAG, msg); }
	public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
	public static void e(String msg) { e(TAG, msg); }
	public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
	public static void w(String msg) { w(TAG, msg); }
	public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
	public static void v(String msg) { v(TAG, msg); }
	public static void v(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }
	/** Print-style debug line. */
	public static void p(String msg) { Log.d(TAG, String.valueOf(msg)); }
	/** A line that also matters for field logs (kept at INFO). */
	public static void f(String msg) { Log.i(TAG, String.valueOf(msg)); }

	/** Appends a time-stamped line to the file. */
	public static void logToFile(String path, String text) {
		logToFile(path, text, true);
	}

	/**
	 * Appends text to the file, creating it and its folder; with bTime false the text is written
	 * as it is (no time stamp, no line end), which is how data files such as mapver.cld are made.
	 */
	public static synchronized void logToFile(String path, String text, boolean bTime) {
		if (path == null || text == null) {
			return;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		String line = text;
		if (bTime) {
			line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text + "\n";
		}
		Writer w = null;
		try {
			w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			w.write(line);
		} catch (IOException e) {
			Log.w(TAG, "logToFile " + path + ": " + e);
		} finally {
			if (w != null) {
				try { w.close(); } catch (IOException e) { }
			}
		}
	}
}
