/*
 * Loads offline map packages (.ndz) from the app directory into the engine through
 * HPOSEXAPI.addPack. When data3.ndz exists, loadData adds a fixed full-data set. Otherwise it
 * picks the newest nvdd_p base version, moves older base packs to nvdd_00, deletes superseded
 * files, and loads that version's packs with their nvdd_e patches. It then adds the symbol,
 * typecode and dynmap packs. Loaded pack indices go into mLoadMap for isInstalled, and the
 * district and part-data flags are set in CldMapMgrUtil.
 */
package com.belbetra.nv.mapmgr;

import android.text.TextUtils;

import com.belbetra.file.CldDirectory;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.sap.bean.CldSapKUpdateParm;

import hmi.packages.HPOSALDefine;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPSysEnv;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class CldMapLoader {

	/**
	 * Returns the code of the last addPack call, the one for dynmap.ndz, so failures of earlier
	 * packs show only in the log.
	 */
	public static int  loadData(HPSysEnv sysEnv){

		int iLoadPackNum = 0;
		int hml_err_code = 0;
		HPOSEXAPI osexAPI = null;
		String zipFilePath = null;
		String exePath = CldNvBaseEnv.getAppPath() + "/";
		osexAPI = sysEnv.getOSEXAPI();
		zipFilePath = exePath + "olbase.ndz";
		hml_err_code = osexAPI.addPack(zipFilePath);

		CldMapMgrUtil.setDistrictFileExist(false);

		// data3.ndz selects the full-data layout; when it is present the nvdd_p partial packs are
		// not examined at all.
		if (CldFile.isExist(exePath + "data3.ndz")) {
			String[] partfileNamePath = new String[] {
					exePath + "data1.ndz",
					exePath + "data2.ndz",
					exePath + "data3.ndz",
					exePath + "3d_a1.ndz",
					exePath + "rjv.ndz",
					
					exePath + "net.ndz",
					exePath + "copoi.ndz",
					exePath + "patches.ndz"};
					
			for (String filepath : partfileNamePath) {
				hml_err_code = osexAPI.addPack(filepath);
				CldLog.i("addPack: " + filepath +", ret: "+ hml_err_code);

			}
			CldMapMgrUtil.setDistrictFileExist(true);
			iLoadPackNum = 999;
			// Stores count 1 and entry -1, the marker that makes isInstalled return true for any
			// index.
			mLoadMap = new int[2];
			mLoadMap[++mLoadMap[0]] = -1;
		}

		else {
			boolean hasBaseMPak = false;
			boolean hasBaseNPak = false;
			// Collects only names starting with nvdd_p; for nvdd_p-1m_000P30500B11T0S,
			// substring(10, 17) yields the 7-character version 000P305 that compareMapver accepts.
			List<String> files = getNdzFileList(exePath, "nvdd_p");
			List<String> tmpLst = new ArrayList<String>();
			for(String name : files) {
				if (name.startsWith("nvdd_p-1m")) {		//查找基础包 nvdd_p-1m_000P30500B11T0S
					hasBaseMPak = true;
					tmpLst.add(name.substring(10, 17));
				}
			}
			// Without a -1m base pack nothing from nvdd_p is loaded and both CldMapMgrUtil flags
			// stay false.
			if (hasBaseMPak) {
				// 查询最高版本号的包
				int i = 0, loadIdx = 0;
				String loadVer = tmpLst.get(0);
				// Only a strictly greater result (1) replaces loadVer, so the first of equal
				// versions wins and an invalid one (-2) is never chosen.
				for (i = 1; i < tmpLst.size(); i++) {
					String mapVer = tmpLst.get(i);
					if (CldMapMgrUtil.compareMapver(mapVer, loadVer) > 0) {
						loadVer = mapVer;
						loadIdx = i;
					}
				}
				tmpLst.remove(loadIdx);		//从备份列表里剔除最新版本号的包

				//其它版本包备份到nvdd_00目录
				backup(exePath, tmpLst, files);

				// n packs are loaded only when a -1n base exists for the same version.
				if (CldFile.isExist(exePath + "nvdd_p-1n_" + loadVer + ".ndz")) {
					hasBaseNPak = true;
				}
				tmpLst.clear();
				//找出该版本的所有包
				for (String name : files) {
					if (name.contains(loadVer)){
						tmpLst.add(name);
					}
				}
				// files is reused from here on as the list of 8-character prefixes of province
				// packs, those whose text from index 8 starts with 0000.
				files.clear();
				//找出省级包
				List<String> loadLst = new ArrayList<String>();
				for (String name : tmpLst) {
					if (name.substring(8).startsWith("0000")) {
						String prov = name.substring(0, 8);
						if (!files.contains(prov)){
							files.add(prov);
						}
					}
				}
				//去掉与省级包重复的非省级包
				List<String> delLst = new ArrayList<String>();
				// A province pack covers its whole prefix group, so any other pack with the same
				// first 8 characters and no 0000 after index 8 is deleted from disk and kept out
				// of loadLst.
				for (String prov : files) {
					for (String name : tmpLst) {
						if (name.startsWith(prov) && !name.substring(8).contains("0000")) {
							CldFile.delete(exePath + name);
							delLst.add(name);
						}
					}
				}
				for (String name : tmpLst) {
					if (!delLst.contains(name)) { //保留有效包列表
						loadLst.add(name);
					}
				}
				List<String> patches = getPatchList(exePath, loadVer);
				// Patches apply only when some district patch matches a map in loadLst; otherwise
				// every pack is added unpatched.
				boolean bUsePatch = isToUsePatch(loadLst, patches);
				String[] bakflist = null;
				File dir = new File(exePath + "nvdd_00");
				if (dir.isDirectory() && dir.exists()) {
					bakflist = dir.list();
				}
				List<String> loadLstEx = new ArrayList<String>();
				// 第0位存放已加载地图的个数
				mLoadMap = new int[loadLst.size() + 1];
				for (String name : loadLst) {
					if (hasBaseNPak || !name.contains("n_")) {		//没有基础包n时，跳过n包
						if (!bUsePatch || isMatchPatch(name, patches)) { //若使用补丁，不匹配的包不加载
							hml_err_code = osexAPI.addPack(exePath + name);
							CldLog.i("addPack: " + exePath + name + ", ret: "+ hml_err_code);
							iLoadPackNum++;
							loadLstEx.add(name);
							if (name.contains("m_")) {
								// Turns the second underscore field into an index:
								// nvdd_p-1m_000P305… splits to p-1m, drops p and m, and parses -1,
								// the base marker.
								String[] sArray = name.split("_");
								sArray[1] = sArray[1].replace("p", "");
								sArray[1] = sArray[1].replace("m", "");
								mLoadMap[++mLoadMap[0]] = CldNaviUtil.parseInt(sArray[1]);
							}
						}
					}
					else {
						continue;
					}
					if (bakflist != null) {
						if (1 == bakflist.length) {
							CldFile.delete(exePath + "nvdd_00/" + bakflist[0]);
						}
						else {
							for (String fname : bakflist) {  // 删除与已处理包对应的备份文件
								// Backups whose name contains 85 are matched on their first 9
								// characters, others on their first 8; -1m base backups are never
								// deleted here.
								if (fname.contains("85")) { //名称含85的按前9个字符匹配
									if (name.contains(fname.subSequence(0, 9))) {
										if (!fname.startsWith("nvdd_p-1m")) {
											CldFile.delete(exePath + "nvdd_00/" + fname);
										}
									}
									continue;
								}

								if (name.contains(fname.subSequence(0, 8))) {
									if (!fname.startsWith("nvdd_p-1m")) {
										CldFile.delete(exePath + "nvdd_00/" + fname);
									}
								}
							}
						}
					}
				}
				// Patches go in after all map packs, and only those matching a pack actually
				// loaded; nvdd_e_ base patches always pass.
				if (bUsePatch) {
					for (String patch : patches) {
						if (isMatchMap(patch, loadLstEx)) {
							hml_err_code = osexAPI.addPack(exePath + patch);
							CldLog.i("addPack: " + exePath + patch + ", ret: "+ hml_err_code);
						}
					}
				}
				removeBackup(exePath);
				CldMapMgrUtil.setDistrictFileExist(true);
				CldMapMgrUtil.setUsePartMapData(true);
			}
		}

		zipFilePath = exePath + "symbol.ndz";
		// Renames symbol.ndz_new onto symbol.ndz before the existence check, so a pending new file
		// is the one added.
		CldFile.rename(exePath + "/symbol.ndz_new", zipFilePath);
		if (CldFile.isExist(zipFilePath)) {
			CldLog.i("addPack: " + zipFilePath);
			hml_err_code = osexAPI.addPack(zipFilePath);
		}

		zipFilePath = exePath + "typecode.ndz";
		if (CldFile.isExist(zipFilePath)) {
			CldLog.i("addPack: " + zipFilePath);
			hml_err_code = osexAPI.addPack(zipFilePath);
		}

		zipFilePath = exePath + "dynmap.ndz";
		hml_err_code = osexAPI.addPack(zipFilePath);
		CldLog.i("addPack: " + zipFilePath);

		return hml_err_code;
	}

	/**
	 * Checks for nvdd_e_ plus characters 4 to 6 of mapVer, then 0 and sp; for 000P305 and sp 6
	 * that is nvdd_e_30506.ndz.
	 */
	public static boolean isBasePatchExist(String mapVer, int sp) {
		String patchVer = mapVer.substring(4, 7);
		String baseName = CldNvBaseEnv.getAppPath() + "/" + "nvdd_e_" + patchVer + "0" + sp + ".ndz";
		return CldFile.isExist(baseName);
	}

	/**
	 * Fills the list from inside the FilenameFilter callback and ignores the array returned by
	 * listFiles; for a path that is not a directory nothing is added.
	 */
	private static List<String> getNdzFileList(String path, final String filter) {
		java.io.File file = new java.io.File(path);
		final List<String> files = new ArrayList<String>();
		file.listFiles(new FilenameFilter() {
			public boolean accept(java.io.File dir, String filename) {
				if (filename.startsWith(filter) && filename.endsWith(".ndz")) {
					files.add(filename);
					return true;
				}
				return false;
			}
		});
		return files;
	}

	/**
	 * list holds the older base versions and files holds all nvdd_p names. The m packs of the
	 * newest older version move into nvdd_00, and every other file of a listed version is deleted.
	 */
	private static void backup(String path, List<String> list, List<String> files) {
		if (list.size() > 0) {
			String bakVer = list.get(0);
			int i = 0;
			for (i = 1; i < list.size(); i++) {
				String mapVer = list.get(i);
				if (CldMapMgrUtil.compareMapver(mapVer, bakVer) > 0) {
					bakVer = mapVer;
				}
			}
			String dstPath = path + "nvdd_00";
			File dir = new File(dstPath);
			if (dir.isDirectory() && dir.exists()) {
				String[] flist = dir.list();
				for (String fname : flist) {
					if (!fname.contains(bakVer) || !fname.contains("m_")) {
						CldFile.delete(dstPath + "/" + fname);
					}
				}
			}
			else {
				CldDirectory.makeDir(dstPath);
			}
			dstPath = dstPath + "/";
			for (i = 0; i < list.size(); i++) {
				String mapVer = list.get(i);
				for (String name : files) {
					if (name.contains(mapVer)) {
						if (mapVer.equals(bakVer) && name.contains("m_")) {
							CldFile.rename(path + name, dstPath + name);
						}
						else {
							CldFile.delete(path + name);
						}
					}
				}
			}
		}
	}

	protected static void loadOldMap(String path, HPSysEnv sysEnv) {
		HPOSEXAPI osexAPI = null;
		osexAPI = sysEnv.getOSEXAPI();
		String bakPath = path + "nvdd_00";
		List<String> files = getNdzFileList(bakPath, "nvdd_p");
		for (String fileName : files) {
			osexAPI.addPack(bakPath + "/" + fileName);
		}

	}

	/**
	 * Probes suffixes 06 down to 01 for nvdd_e_<chars 4-6 of mapVer>0<j>.ndz and keeps the highest
	 * found; for 000P305 the first probe is nvdd_e_30506.ndz.
	 */
	private static List<String> getPatchList(String path, String mapVer) {
		boolean hasBasePak = false;
		String baseName = "";
		String patchVer = mapVer.substring(4, 7);
		List<String> patches = new ArrayList<String>();
		List<String> files = getNdzFileList(path, "nvdd_e");
		for (int j = 6; j > 0; j--) {
			baseName = path + "nvdd_e_" + patchVer + "0" + j + ".ndz";
			if (CldFile.isExist(baseName)) {
				patchVer = patchVer + "0" + j;
				hasBasePak = true;
				break;
			}
		}
		// Runs even when no base was found, in which case patchVer is still only the 3-character
		// prefix.
		for (String fileName : files) {
			if (!fileName.contains(patchVer)) {
				CldFile.delete(path + fileName);
			}
		}
		if (!hasBasePak) {
			return patches;
		}

		for (String fileName : files) {
			if (fileName.contains(patchVer)) {
				patches.add(fileName);
			}
		}
		return patches;
	}

	/**
	 * Base patches (nvdd_e_) are skipped; a district patch counts when the 5 characters at index 6
	 * of its name also appear at index 6 of some map name.
	 */
	private static boolean isToUsePatch (List<String> mapList, List<String> patchList) {
		String distNo = "";
		for (String patch : patchList) {
			if (patch.contains("nvdd_e_")) {
				continue;
			}
			distNo = patch.substring(6, 11);
			for (String map : mapList) {
				if (map.startsWith(distNo, 6)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Base map packs (nvdd_p-1…) always match; other packs need a patch with the same 5 characters
	 * at index 6.
	 */
	private static boolean isMatchPatch (String map, List<String> patchList) {
		if (map.contains("nvdd_p-1")) {
			return true;
		}
		String distNo = map.substring(6, 11);
		for (String patch : patchList) {
			if (patch.startsWith(distNo, 6)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isMatchMap (String patch, List<String> mapList) {
		if (patch.contains("nvdd_e_")) {
			return true;
		}
		String distNo = patch.substring(6, 11);
		for (String map : mapList) {
			if (map.startsWith(distNo, 6)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes the nvdd_p packs in nvdd_00, then the directory; File.delete removes only an empty
	 * directory, so other files keep it in place.
	 */
	private static void removeBackup(String path) {
		String bakPath = path + "nvdd_00";
		File dir = new File(bakPath);
		if (dir.isDirectory() && dir.exists()) {
			List<String> files = getNdzFileList(bakPath, "nvdd_p");
			for (String fileName : files) {
				CldFile.delete(bakPath + "/" + fileName);
			}
			dir.delete();
		}
	}

	/**
	 * 地图信息
	 */
	public static class MapVerInfo{
		/**
		 * 离线地图版本号
		 */
		public String version;
		/**
		 * ISBN码
		 */
		public String isbn;
		/**
		 * 校验码
		 */
		public String check;
		/**
		 * 生产日期
		 */
		public String product;
		/**
		 * 发布日期
		 */
		public String publish;
	}
	private static MapVerInfo mMapVerInfo = new MapVerInfo();

	public static MapVerInfo getMapVerInfo() {
		return mMapVerInfo;
	}

	/**
	 * A manifest from the engine overwrites all five fields, even with empty values. Online
	 * version info is applied only while no district file is loaded, and then only its non-empty
	 * values; other types are ignored.
	 */
	public static void updateMapInfo(Object mfstInfo) {
		if (mfstInfo != null) {
			if (mfstInfo instanceof HPOSALDefine.HPManifestInfo) {
				HPOSALDefine.HPManifestInfo info = (HPOSALDefine.HPManifestInfo)mfstInfo;
				mMapVerInfo.version = info.getMapVersion2();
				mMapVerInfo.isbn = info.getISBN();
				mMapVerInfo.check = info.getCheckVersion();
				mMapVerInfo.product = info.getProduction();
				mMapVerInfo.publish = info.getPublish();
			}
			else if (mfstInfo instanceof CldSapKUpdateParm.CldVersionInfo) {
				if (!CldMapMgrUtil.isDistrictFileExist()) {
					CldSapKUpdateParm.CldVersionInfo info =
							(CldSapKUpdateParm.CldVersionInfo)mfstInfo;
					String value = info.getOnlinever();
					if (!TextUtils.isEmpty(value)) {
						mMapVerInfo.version = value;
					}
					value = info.getIsbn();
					if (!TextUtils.isEmpty(value)) {
						mMapVerInfo.isbn = value;
					}
					value = info.getCheck();
					if (!TextUtils.isEmpty(value)) {
						mMapVerInfo.check = value;
					}
					value = info.getProduct();
					if (!TextUtils.isEmpty(value)) {
						mMapVerInfo.product = value;
					}
					value = info.getPublish();
					if (!TextUtils.isEmpty(value)) {
						mMapVerInfo.publish = value;
					}
				}
			}
		}
	}
	/**
	 * Index 0 holds the count of recorded packs, and indices 1 to count hold their indices; the
	 * array is null until loadData fills it.
	 */
	private static int mLoadMap[] = null;

	/**
	 * A lone -1 entry, from full data or a partial load of only the base m pack, reports every
	 * index as installed.
	 */
	public static boolean isInstalled(int idx) {
		if (mLoadMap != null) {
			int num = mLoadMap[0];
			if (1 == num && -1 == mLoadMap[1]) {  //仅加载基础包
				return true;
			}
			for (int i = 1; i < mLoadMap[0] + 1; i++) {
				if (idx == mLoadMap[i]) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Only 16-character versions are written; mapver.cld is deleted first and then rewritten.
	 */
	public static void saveMapVer2File(String mapVer) {
		if (!TextUtils.isEmpty(mapVer)) {
			if (mapVer.length() == 16) {
				String fileName = CldNvBaseEnv.getAppPath() + "/mapver.cld";
				CldFile.delete(fileName);
				CldLog.logToFile(fileName, mapVer, false);
			}
		}
	}
	
}
