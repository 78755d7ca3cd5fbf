/*
 * Holds process-wide map state in static fields: the district-file and part-data flags set by
 * CldMapLoader, the current map version, a cached supplier code and two status flags.
 * compareMapver reduces a 7- or 16-character version to a numeric key from three base-36
 * characters, and compareWithCurrentMapver compares against the stored version.
 */
package com.belbetra.nv.mapmgr;

import android.text.TextUtils;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;

public class CldMapMgrUtil {
		
	/**
	 * 判断是否存在地区文件
	 */
	private static boolean bDistrictFileExist = false;
	public static void setDistrictFileExist(boolean bExistFile){
		bDistrictFileExist = bExistFile;
	}
	/**
	 * 判断是否存在地区文件
	 * @return 存在/不存在
	 */
	public static boolean isDistrictFileExist(){
		return bDistrictFileExist;
	}
	
	/**
	 * 判断是使用部分离线地图数据
	 */
	private static boolean bUsePartMapData = false;
	public static void setUsePartMapData(boolean bUsePartData){
		bUsePartMapData = bUsePartData;
	}
	/**
	 * 判断是使用部分离线地图数据
	 * @return 使用部分数据/使用完全数据
	 */
	public static boolean isUsePartMapData(){
		return bUsePartMapData;
	}
	
	/**
	 * 判断当前位点是否有离线地图数据
	 * @param point	位点
	 * @return true:存在, false:不存在
	 */
	public static boolean isOfflineMapExist(HPDefine.HPWPoint point,HPDefine.HPLongResult in_out_districtId){
		// Returns false without querying the engine until loadData has flagged district data;
		// otherwise true only when fallinPackages reports exactly one package, with
		// in_out_districtId passed through.
		boolean bExist = false;
		if(!bDistrictFileExist){
			return false;
		}
		
		HPCommonAPI commapi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
		int num = commapi.fallinPackages(point, in_out_districtId);
		if(num==1){
			bExist = true;
		}else{
			bExist = false;
		}
		
		return bExist;		
	}

	
	/**
	 * 与当前离线地图版本比较
	 * @param mapver 与当前版本比较的地图版本号
	 * @return 比较结果 比指定版本号小:-1 比指定版本号大:1  与指定版本号相同:0  传入的地图版本号不合法:-2
	 */
	public static int compareWithCurrentMapver(String mapver){
		return compareMapver(mapver, mMapVersion);
	}
	
	/**
	 * 比较两个离线地图版本，返回结果
	 * @param mapver 与当前版本比较的地图版本号
	 * @param toCmpVer 作比较的基点的地图版本号
	 * @return 比较结果 mapver比指定版本号toCmpVer小:-1 比指定版本号大:1  与指定版本号相同:0  传入的地图版本号不合法:-2
	 */
	public static int compareMapver(String mapver,String toCmpVer){
		int retval = -2;
		int cmpMapV;
		int curMapV;
		// Either argument that is empty or not 7 or 16 characters long gives -2 before any
		// parsing.
		if(TextUtils.isEmpty(mapver) || !(7==mapver.length()||16==mapver.length())){
			return retval;
		}
		if(TextUtils.isEmpty(toCmpVer) || !(7==toCmpVer.length()||16==toCmpVer.length())){
			return retval;
		}
		mapver = mapver.toUpperCase();
		if(7==mapver.length()){  //nvdd_p-1m_000A40500B01X1
			// The key reads each character as a base-36 digit, weighting position 5 by 1296,
			// position 6 by 36 and position 3 by 1. For example, "000P305" gives
			// (0*36+5)*36+25 = 205.
			cmpMapV = (Character.digit(mapver.charAt(5),36)*36+Character.digit(mapver.charAt(6),36))*36+Character.digit(mapver.charAt(3),36);
		}else{
			// The 16-character form reads positions 9, 10 and 7, four places later than the
			// 7-character form. A 16-character version holding a 7-character one at index 4
			// therefore gets the same key and compares 0. All other characters are ignored.
			cmpMapV = (Character.digit(mapver.charAt(9),36)*36+Character.digit(mapver.charAt(10),36))*36+Character.digit(mapver.charAt(7),36);
		}
		
		toCmpVer = toCmpVer.toUpperCase();
		if(7==toCmpVer.length()){
			curMapV = (Character.digit(toCmpVer.charAt(5),36)*36+Character.digit(toCmpVer.charAt(6),36))*36+Character.digit(toCmpVer.charAt(3),36);
		}else{
			curMapV = (Character.digit(toCmpVer.charAt(9),36)*36+Character.digit(toCmpVer.charAt(10),36))*36+Character.digit(toCmpVer.charAt(7),36);
		}	
		
		if(cmpMapV < curMapV){
			retval = -1;
		}else if(cmpMapV == curMapV){
			retval = 0;
		}else{
			retval = 1;
		}
		
		return retval;
	}
	
	/**
	 * 当前离线地图版本
	 */
	private static String mMapVersion="31200B51T0H010A1";
	public static void setCurrentMapVer(String mapver){
		// Invalid lengths are ignored, and the previous version stays.
		if(TextUtils.isEmpty(mapver) || !(7==mapver.length()||16==mapver.length())){
			return;
		}
		mMapVersion = mapver;
	}
	public static String getCurrentMapVer(){
		return mMapVersion;
	}
	
		
	/**
	 * 供应商标识
	 */
	private static int mSpCode = -1;
	public static int getSpCode(){
		// Fetched through JNI on first use and then cached; a negative result is not kept, so the
		// next call asks again.
		if(mSpCode<0){
			mSpCode = CldAppUtilJni.getSpCode();
		}
		return mSpCode;
	}
	
	/**
	 * 是否有更新的离线地图数据
	 */
	private static boolean bHasNewOffLineMapVer = false;
	public static void setNewOffLineMapVer(boolean hasNewVer){
		bHasNewOffLineMapVer = hasNewVer;
	}
	public static boolean hasNewOffLineMapVer(){
		return bHasNewOffLineMapVer;
	}
	
	//是否正在检测在线版本
	private static boolean isCheckOnLineMapVer = false;
	public static boolean isCheckOnLineMapVer() {
		return isCheckOnLineMapVer;
	}
	public static void setCheckOnLineMapVer(boolean isCheckOnLineMapVer) {
		CldMapMgrUtil.isCheckOnLineMapVer = isCheckOnLineMapVer;
	}
	
}
