// Stand-in for the online config service client: server domains and rates, from a file in the services' data folder.
package com.belbetra.ols.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.belbetra.ols.base.CldOlsEnv;

/**
 * Domains by id (7 navi, 10 position, 14 cloud, 15 traffic, 18 statistics) and rates by id
 * (0 GPS interval s, 1 upload period s, 2 cloud sync period s). {@code <dataPath>/config.txt}
 * (properties: {@code domain.<id>=..}, {@code rate.<id>=..}) overrides the defaults; read by
 * reload (CldOlsBase.updateBaseEnv) or on first use. A rate is never 0: a missing or non-positive
 * value gives the default.
 */
public class CldKConfigAPI {

	public static final String FILE = "config.txt";

	private static CldKConfigAPI mInstance = new CldKConfigAPI();

	private Map<Integer, String> mDomains;
	private Map<Integer, Integer> mRates;

	public static CldKConfigAPI getInstance() {
		return mInstance;
	}

	public synchronized void reload() {
		Map<Integer, String> domains = new HashMap<Integer, String>();
		domains.put(7, "http://localhost/navi");
		domains.put(10, "http://localhost/kposition");
		domains.put(14, "http://localhost/kcloud");
		domains.put(15, "http://localhost/krti");
		domains.put(18, "http://localhost/statistic");
		Map<Integer, Integer> rates = new HashMap<Integer, Integer>();
		rates.put(0, 5);
		rates.put(1, 60);
		rates.put(2, 30);
		Properties p = new Properties();
		File f = new File(CldOlsEnv.getInstance().getDataPath(), FILE);
		if (f.exists()) {
			try {
				InputStreamReader in = new InputStreamReader(new FileInputStream(f), "UTF-8");
				try {
					p.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				p.clear();
			}
		}
		for (String key : p.stringPropertyNames()) {
			String v = p.getProperty(key).trim();
			try {
				if (key.startsWith("domain.")) {
					domains.put(Integer.parseInt(key.substring(7)), v);
				} else if (key.startsWith("rate.") && Integer.parseInt(v) > 0) {
					rates.put(Integer.parseInt(key.substring(5)), Integer.parseInt(v));
				}
			} catch (NumberFormatException e) {
				// a bad line keeps the default
			}
		}
		mDomains = domains;
		mRates = rates;
	}

	public synchronized String getSvrDomain(int id) {
		if (mDomains == null) {
			reload();
		}
		String d = mDomains.get(id);
		return d != null ? d : "";
	}

	public synchronized int getSvrRate(int id) {
		if (mRates == null) {
			reload();
		}
		Integer r = mRates.get(id);
		return r != null ? r : 60;
	}
}
