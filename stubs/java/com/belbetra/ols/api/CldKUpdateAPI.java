// Stand-in for the online update service client: answers the online map version held in a file of the services' data folder.
package com.belbetra.ols.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.sap.bean.CldSapKUpdateParm;

/**
 * {@code <dataPath>/mapver.txt} is a properties file with the keys ver, patchmap, patchsp,
 * onlinever, isbn, check, product, publish, symbolver, symbolmd5. getOnlineMapVersion reads it on
 * another thread and answers 0, or -1 when the file is missing or unreadable (the info is then
 * empty); getMapVerInfo gives the last answer.
 */
public class CldKUpdateAPI {

	public static final String FILE = "mapver.txt";

	public interface ICldKCheckMapVerListener {
		void onGetVersionResult(int errCode);
	}

	private static CldKUpdateAPI mInstance = new CldKUpdateAPI();

	private volatile CldSapKUpdateParm.CldVersionInfo mInfo = new CldSapKUpdateParm.CldVersionInfo();

	public static CldKUpdateAPI getInstance() {
		return mInstance;
	}

	public void getOnlineMapVersion(final ICldKCheckMapVerListener listener) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				CldSapKUpdateParm.CldVersionInfo info = new CldSapKUpdateParm.CldVersionInfo();
				int err = read(info);
				mInfo = info;
				if (listener != null) {
					listener.onGetVersionResult(err);
				}
			}
		}, "CldKUpdateAPI");
		t.setDaemon(true);
		t.start();
	}

	public CldSapKUpdateParm.CldVersionInfo getMapVerInfo() {
		return mInfo;
	}

	private static int read(CldSapKUpdateParm.CldVersionInfo info) {
		File f = new File(CldOlsEnv.getInstance().getDataPath(), FILE);
		Properties p = new Properties();
		try {
			InputStreamReader in = new InputStreamReader(new FileInputStream(f), "UTF-8");
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -1;
		}
		info.setVer(p.getProperty("ver", "").trim());
		info.setPatchMap(p.getProperty("patchmap", "").trim());
		info.setPatchSp(p.getProperty("patchsp", "").trim());
		info.setOnlinever(p.getProperty("onlinever", "").trim());
		info.setIsbn(p.getProperty("isbn", "").trim());
		info.setCheck(p.getProperty("check", "").trim());
		info.setProduct(p.getProperty("product", "").trim());
		info.setPublish(p.getProperty("publish", "").trim());
		info.setSymbolVer(p.getProperty("symbolver", "").trim());
		info.setSymbolMd5(p.getProperty("symbolmd5", "").trim());
		return 0;
	}
}
