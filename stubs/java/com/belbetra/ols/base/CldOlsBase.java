// Stand-in for the online services' base: on an env update it makes the config and the device id, then tells the listener.
package com.belbetra.ols.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKConfigAPI;

/**
 * updateBaseEnv reloads the config (CldKConfigAPI) from the data folder, then gives the device a
 * duid (kept in {@code <dataPath>/duid.txt}, made once) and calls the listener's onUpdateConfig
 * and onInitDuid, on the caller's thread.
 */
public class CldOlsBase {

	public static class CldOlsUpdateParam {
		public String appver;
		public String mapver;
	}

	public interface ICldOlsBaseInitListener {
		void onUpdateConfig();

		void onInitDuid();
	}

	private static CldOlsBase mInstance = new CldOlsBase();

	private CldOlsUpdateParam mParam;

	public static CldOlsBase getInstance() {
		return mInstance;
	}

	public void updateBaseEnv(CldOlsUpdateParam param, ICldOlsBaseInitListener listener) {
		synchronized (this) {
			mParam = param;
		}
		CldKConfigAPI.getInstance().reload();
		if (listener != null) {
			listener.onUpdateConfig();
		}
		CldKAccountAPI.getInstance().setDuid(loadDuid());
		if (listener != null) {
			listener.onInitDuid();
		}
	}

	public synchronized CldOlsUpdateParam getUpdateParam() {
		return mParam;
	}

	private static long loadDuid() {
		File f = new File(CldOlsEnv.getInstance().getDataPath(), "duid.txt");
		try {
			if (f.exists()) {
				FileInputStream in = new FileInputStream(f);
				try {
					byte[] b = new byte[(int) f.length()];
					int n = in.read(b);
					return Long.parseLong(new String(b, 0, Math.max(n, 0), "UTF-8").trim());
				} finally {
					in.close();
				}
			}
			long duid = 100000000L + new Random().nextInt(900000000);
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(String.valueOf(duid).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return duid;
		} catch (IOException e) {
			return 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
