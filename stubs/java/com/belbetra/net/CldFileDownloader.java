// Stand-in for the maker's download library: fetches a URL with HttpURLConnection into a folder.
// setHost (a setting of this stand-in) sends every request to another host, e.g. a local test
// server, while the caller's URL path is kept.
package com.belbetra.net;

import com.belbetra.log.CldLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class CldFileDownloader {

	private static volatile String hostOverride;

	/** "host:port" that replaces the host of every URL, or null for the URL's own host. */
	public static void setHost(String hostPort) {
		hostOverride = hostPort;
	}

	/**
	 * Downloads url to targetDir/<last segment of the URL path>, replacing that file.
	 * @param bContinue unused (always a fresh download)
	 * @param listener unused (the call is synchronous)
	 * @return 0 on success, -1 on failure (no file left behind)
	 */
	public int downloadFileSync(String url, String targetDir, boolean bContinue, Object listener) {
		File out = null;
		try {
			URL u = new URL(url);
			if (hostOverride != null) {
				u = new URL(u.getProtocol() + "://" + hostOverride + u.getFile());
			}
			String path = u.getPath();
			out = new File(targetDir, path.substring(path.lastIndexOf('/') + 1));
			new File(targetDir).mkdirs();
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					CldLog.w("download " + u + ": HTTP " + conn.getResponseCode());
					return -1;
				}
				InputStream in = conn.getInputStream();
				OutputStream os = new FileOutputStream(out);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			return 0;
		} catch (IOException e) {
			CldLog.w("download " + url + ": " + e);
			if (out != null) {
				out.delete();
			}
			return -1;
		}
	}
}
