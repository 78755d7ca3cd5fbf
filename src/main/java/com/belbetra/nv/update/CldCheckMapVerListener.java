/*
 * Runs when the online map-version check finishes, doing a fixed sequence on a new thread. First
 * it reconciles the server map version and patch level with the local map data and queues any
 * downloads. It then refreshes the TMC cache version, calls setOnlineParams(3) with data 1, and
 * fetches a symbol file. The map and TMC steps each read a cached version by key, issue a clear
 * through the common API when it differs from the server value, and write the new value back with
 * setOnlineParams(7).
 */
package com.belbetra.nv.update;

import android.content.Intent;
import android.text.TextUtils;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.api.CldKRtinforAPI;
import com.belbetra.ols.api.CldKUpdateAPI;
import com.belbetra.ols.bll.CldBllKRtinfor;
import com.belbetra.ols.sap.bean.CldSapKUpdateParm;
import com.belbetra.setting.CldSetting;
import com.belbetra.typecode.CldTypeCode;
import com.belbetra.utils.CldAlg;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;

public class CldCheckMapVerListener implements CldKUpdateAPI.ICldKCheckMapVerListener {
    
    @Override
    public void onGetVersionResult(int errCode) {
        // The steps include synchronous downloads, so they run on a fresh thread; errCode is not
        // inspected, so they run whatever the check returned.
        new Thread(new Runnable() {
            public void run() {
                handleVersion();
                handleTmcCache();
                HPDefine.HPLongResult pParams = new HPDefine.HPLongResult();
                pParams.setData(1);
                HPCommonAPI commonapi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
                commonapi.setOnlineParams(3, pParams);

                handleSymbol();
            }
        }).start();
    }
    
    /**
     * The cached OLMAPVER value is read first, so the comparison near the end sees the value from
     * before this run.
     */
    private void handleVersion() {
        HPCommonAPI commonapi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
        HPCommonAPI.HPCachedVersion version = new HPCommonAPI.HPCachedVersion();
        version.setKey("OLMAPVER");
        commonapi.getVersion(3, version);
        String cacheVer = version.getVersion();

        CldSapKUpdateParm.CldVersionInfo ver = CldKUpdateAPI.getInstance().getMapVerInfo();
        String mapver = ver.getVer();
        // The server map version must be exactly 16 characters; otherwise the method logs and
        // returns before map info or the cache is touched.
        if (TextUtils.isEmpty(mapver) || mapver.length() != 16) {
            CldLog.e("map version error !!:" + mapver);
            return;
        }else {
            CldMapLoader.updateMapInfo(ver);
        }
        

        String patver = ver.getPatchMap();
        String spver = ver.getPatchSp();
        
        // The short version is characters 0-2 plus 7-10 of the map version, e.g.
        // "ABCDEFGHIJKLMNOP" gives "ABCHIJK"; if the patch-map tag is empty or differs from it,
        // the remote patch level is forced to "0".
        String shortv = mapver.substring(0, 3) + mapver.substring(7, 11);
        if(TextUtils.isEmpty(patver) || !shortv.equals(patver)) {
            spver = "0";
        }

        int RemoteSp = CldNaviUtil.parseInt(spver);
        int LocalSp = CldMapMgrUtil.getSpCode();
        
        // If a base patch for this short version and remote level already exists locally, the
        // local level is raised to match and the manager gets the version with no update flags.
        boolean isBaseExist = CldMapLoader.isBasePatchExist(shortv.toLowerCase(), RemoteSp);
        if(isBaseExist) {
            LocalSp = RemoteSp;
            CnvMapMgr.getInstance().setNewMapVersion(mapver, RemoteSp, 0);
        }
        
        CldLog.i("map:" + mapver + ",patver:" + patver + ",rmote sp:" + RemoteSp + ",local sp:" + LocalSp + ",olver:" + ver.getOnlinever());
        RemoteSp = 0;
        int nUpdate = 0;
        // A positive result sets bit 1 in nUpdate; a negative result re-registers the version with
        // the local patch level.
        int verCmp = CldMapMgrUtil.compareWithCurrentMapver(mapver);
        CldLog.i("verCmp: " + verCmp);
        if(verCmp > 0) {
            nUpdate = 1;
        } else if( verCmp < 0) {
            RemoteSp = 0;
            CnvMapMgr.getInstance().setNewMapVersion(mapver, LocalSp, 0);
        }
        // Bit 2 marks a patch download, fetched synchronously into the app path from the URL the
        // manager builds for the short version and level.
        if(RemoteSp > LocalSp || (nUpdate == 1 && RemoteSp > 0)) {
            nUpdate |= 2;
            String spUrl = CnvMapMgr.getInstance().getPatchListUrl(shortv.toLowerCase(),RemoteSp);
            String target = CldNvBaseEnv.getAppPath();
            CldFileDownloader dl = new CldFileDownloader();
            dl.downloadFileSync(spUrl, target, false, null);
            CldLog.i("sp file: " + spUrl + ", target:" + target);
            
        }
        // nUpdate is then 1, 2 or 3; it goes to the manager with the version, which is also saved
        // under ONLINE_MAP_VERSION.
        if(nUpdate > 0) {
            CldMapMgrUtil.setNewOffLineMapVer(true);
            CnvMapMgr.getInstance().setNewMapVersion(mapver, RemoteSp, nUpdate);
            CldSetting.put("ONLINE_MAP_VERSION", mapver);
        }
        CldMapMgrUtil.setCurrentMapVer(mapver);
        // The broadcast tells receivers that the map manager has queued a new download task.
        if(CnvMapMgr.getInstance().hasNewTask()) {
            CldNvBaseEnv.getAppContext().sendBroadcast(new Intent("CnvMapMgr_has_newDownTask"));
        }
        
        // 缓存
        if (TextUtils.isEmpty(cacheVer) || !cacheVer.equals(mapver)) {
            // When the cached version is empty or differs from the server one, setOnlineParams(1)
            // is issued with no data and a warning logs the app and map versions.
            String intVer = Integer.toHexString(CldAppUtilJni.getIntVersion());
            commonapi.setOnlineParams(1, null);
            CldLog.w("checkOnlineMapVerion clear cache!!! app ver: " 
                + CldNvBaseEnv.getAppVersion() + "(" + intVer + ")"
                + ", map ver: " + CldMapMgrUtil.getCurrentMapVer());
        }
        // The OLMAPVER entry is rewritten with the server version on every run that passes the
        // length check, so the next run compares against it.
        version.setVersion(mapver);
        commonapi.setOnlineParams(7, version);
    }

    /**
     * Same cache-versioning pattern as the map step, keyed TMC_DATA and clearing with
     * setOnlineParams(4); the online TMC version is refreshed first, and an empty result skips the
     * whole step.
     */
    private void handleTmcCache() {
        CldBllKRtinfor.getInstance().checkKrtiVersion();
        String tmcVer = CldKRtinforAPI.getInstance().getKrtiVersion();
        CldLog.i("handleTmcCache get online tmc version: " + tmcVer);
        if (TextUtils.isEmpty(tmcVer)) {
            return;
        }
        HPCommonAPI commonapi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
        HPCommonAPI.HPCachedVersion version = new HPCommonAPI.HPCachedVersion();
        version.setKey("TMC_DATA");
        commonapi.getVersion(3, version);
        String cacheVer = version.getVersion();
                
        // 缓存
        if (TextUtils.isEmpty(cacheVer) || !cacheVer.equals(tmcVer)) {
            String intVer = Integer.toHexString(CldAppUtilJni.getIntVersion());
            commonapi.setOnlineParams(4, null);
            CldLog.w("handleTmcCache clear cache!!! app ver: " 
                + CldNvBaseEnv.getAppVersion() + "(" + intVer + ")"
                + ", tmc ver: " + tmcVer);
        }
        version.setVersion(tmcVer);
        commonapi.setOnlineParams(7, version);
    }
    
    
    /**
     * Runs only on Wi-Fi, and only when both the expected symbol version and its MD5 are
     * non-empty.
     */
    private void handleSymbol() {
        if(!CldPhoneNet.isWifiConnected()) {
            return;
        }
        CldSapKUpdateParm.CldVersionInfo ver = CldKUpdateAPI.getInstance().getMapVerInfo();
        String expver = ver.getSymbolVer();
        String expmd5 = ver.getSymbolMd5();
        CldLog.i(expver + ", md5:" + expmd5);
        boolean bUpdate = false;
        if(TextUtils.isEmpty(expver) || TextUtils.isEmpty(expmd5))
            return;
        // Spaces at the ends and commas are removed, then the last three characters split off as a
        // flag, e.g. "1,2345,0A1" becomes version "12345" with flag "0A1"; a cleaned value of four
        // characters or fewer never updates.
        expver = expver.trim();
        expver = expver.replace(",", "");
        if(expver.length() > 4) {
            String exver = expver.substring(expver.length() - 3);
            expver = expver.substring(0, expver.length() - 3);
            CldLog.i("expver: " + expver + "[" + exver + "]");
            bUpdate = isSymbolUpdate(expver, exver);
        }
        if(!bUpdate)
            return;
        String url = "http://download.navi-vendor.example/data/" + expver + "/symbol.ndz";
        String target = CldNvBaseEnv.getAppDownloadFilePath();
        CldLog.i("symbol file: " + url + ", target:" + target);
        
        // The synchronous download is expected at symbol.ndz in the download path; it is renamed
        // to symbol.ndz_new in the app path only when its MD5 matches case-insensitively,
        // otherwise it stays put and an error is logged.
        CldFileDownloader dl = new CldFileDownloader();
        dl.downloadFileSync(url, target, false, null);
        
        String fileName = target + "/symbol.ndz";
        String md5 = CldAlg.getMd5(fileName);
        
        if(expmd5.equalsIgnoreCase(md5)) {
            target = CldNvBaseEnv.getAppPath() + "/symbol.ndz_new";
            CldFile.rename(fileName, target);
        }else {
            CldLog.e("symbol download fail!, md5: " + md5 + ", expmd5: " + expmd5);
        }
    }
    
    /**
     * Returns true only if the local symbol version is non-empty and does not contain ver, its
     * prefix of ver's length is not greater than ver, and the three-character flag is "000" or its
     * base-36 value is below the map version's.
     */
    private boolean isSymbolUpdate(String ver, String verFlag) {
        String localVer = CldTypeCode.getSymbolVersion();
        if(TextUtils.isEmpty(localVer) || TextUtils.isEmpty(ver) || TextUtils.isEmpty(verFlag)) {
            return false;
        }
        if(localVer.contains(ver)) {
            return false;
        }
        if(verFlag.length() != 3) {
            return false;
        }
        localVer = localVer.substring(0, ver.length());
        if (localVer.compareTo(ver) > 0) {
            return false;
        }
        
        if (verFlag.equals("000")) {
            return true;
        }
        String mapVer = CldMapMgrUtil.getCurrentMapVer();
        int olver = 0;
        // Two base-36 digits give a value from 0 to 1295, e.g. flag "01A" gives 1*36+10=46; a map
        // version with "1B" at characters 9-10 gives 47, so the method returns true.
        olver = Character.digit(verFlag.charAt(1), 36)  * 36 + Character.digit(verFlag.charAt(2), 36);
        
        int mpver = 0;
            
        mpver = Character.digit(mapVer.charAt(9), 36) * 36 + Character.digit(mapVer.charAt(10), 36);
        
        if (mpver > olver) {
            return true;
        }
        return false;
    }
}
