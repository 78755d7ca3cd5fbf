/*
 * Runs POI searches against an online search service and a local offline engine, choosing one per
 * request from the search pattern, the network state and whether offline map data exists, and
 * reports results through listener callbacks. The search, searchJustPOI, searchInCity, searchSmart
 * and searchInBound entries turn their option into a CldPoiSearchOption and pass it to doSearch.
 * doSearch routes to the Kcode path, searchOnline or searchOffline; online answers return through
 * onGetResult, which may fall back to offline and then reshapes the data in
 * setOnlineSearchResultValues or setKCodeResult. One shared instance keeps the current option, the
 * result builder, page number, total count, keyword, offset window and search type between calls,
 * so later pages depend on what the previous page left behind. Detail lookups and recommendations
 * use their own listener paths, and the constructor registers an engine message listener that
 * unUnit removes.
 */
package com.belbetra.nv.api.search.poi;

import android.text.TextUtils;
import android.util.Log;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.api.search.CldNvSearchInitOption;
import com.belbetra.nv.api.search.CldSearchUtils;
import com.belbetra.nv.api.search.busline.CldBuslineResult;
import com.belbetra.nv.api.search.exception.IllegalSearchArgumentException;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.search.CldPositonInfos;
import com.belbetra.nv.search.PositionInfor;
import com.belbetra.nv.search.SearchCategory;
import com.belbetra.nv.search.SearchPattern;
import com.belbetra.nv.search.SearchType;
import com.belbetra.ols.api.CldKPoiSearchAPI;
import com.belbetra.ols.sap.bean.CldSapKRpsParm;
import com.belbetra.ols.search.bean.Common;
import com.belbetra.ols.search.bean.Geo;
import com.belbetra.ols.search.bean.Search;
import com.belbetra.ols.search.bean.Spec;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 提供离、在线等一系列Poi搜索搜索入口
 * </pre>
 */
public class CldPoiSearch {

	/**
	 * Shared instance handed out by getInstance; the fields below carry search state from one call
	 * to the next.
	 */
	private static CldPoiSearch mCldPoiSearch = null;
	// 引擎POI搜索接口
	private HPPOISearchAPI poISearchApi = null;
	/**
	 * Result builder shared by the search paths: doSearch creates it on first use, searchOnline
	 * and searchOffline clear it in place, and onGetResult and the Kcode callback swap in a new
	 * one built from the server answer.
	 */
	private Search.SearchResult.Builder sRBuilder = null;
	/**
	 * Keyword of the current search, copied from the option in doSearch; the Kcode callbacks check
	 * it again so that a late answer is dropped once a later non-Kcode search has replaced it.
	 */
	private String keyWords;
	/**
	 * 常规搜索Poi结果监听
	 */
	private OnPoiSearchResultListener poiSearchListner = null;
	/**
	 * poi详细信息搜索结果监听
	 */
	private OnPoiDetailSearchResultListener poiDetailSearchListner = null;
	/**
	 * 常规搜素条件
	 */
	private CldPoiSearchOption mPoiSearchOption = null;
	/**
	 * 智能搜索条件
	 */
	private CldPoiSmartSearchOption mSmartSearchOption = null;
	/**
	 * 城市搜素条件
	 */
	private CldPoiCitySearchOption mCitySearchOption = null;
	/**
	 * 便捷搜索条件（区域/路径搜索）
	 */
	private CldPoiBoundSearchOption mBoundSearchOption = null;
	/** 当前页次 **/
	private int pageNum = 0;
	/** 总共数据条目 **/
	private int totalCount = 0;
	/** 当前搜索的类型 **/
	private static SearchType mCurrentSearchType = SearchType.ONLINE;
	/**
	 * 搜索模式
	 */
	private SearchPattern mSearchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	// 引擎系统接口
	private HPSysEnv sysEnv = null;
	// 在线搜索详细级别
	private Search.DetailLevel mDetailLevel = Search.DetailLevel.DETAIL_REGULAR;
	// 在线搜索获取排序类型
	private Common.SortType mSortType = Common.SortType.SORT_BY_DEFAULT;
	// 引擎普通消息监听器
	private static CldEngineMsgListener mEngineMsgListener = null;
	/** 是否使用偏移量（start/count） **/
	private boolean isOffsetEnable = false;
	/**
	 * Offset window for online paging, read by getParamFromOption only when isOffsetEnable is set
	 * and both values are greater than zero.
	 */
	private int start = 0;
	private int count = 0;
	/**
	 * Road name found near a Kcode point by getKcodeByOffline; searchByKcode empties it first, and
	 * setKcodeData uses it to choose the name and address it reports.
	 */
	private String roadName = "";

	/**
	 * 获取单实例
	 * 
	 * @return CldPoiSearch
	 */
	public static CldPoiSearch getInstance() {
		// Created on the first call; the constructor also registers the engine listener, so
		// creating the instance has that side effect.
		if (mCldPoiSearch == null) {
			mCldPoiSearch = new CldPoiSearch();
		}
		return mCldPoiSearch;
	}

	/**
	 * 初始化
	 * @param opt CldNvSearchInitOption
	 */
	public void init(CldNvSearchInitOption opt) {
		// Only the online search API is initialised here; the offline engine objects come from the
		// environment in the constructor.
		CldKPoiSearchAPI.getInstance().init(opt);
	}

	/**
	 * 获取搜索结果对象
	 * 
	 * @return SearchResult
	 */
	public Search.SearchResult.Builder getSearchResult() {
		// Returns the shared builder object. Later searches may clear it in place (online and
		// offline) or replace the field with a new builder (onGetResult, Kcode), so a reference
		// held from an earlier call can go stale.
		return sRBuilder;
	}

	/**
	 * 设置常规搜索监听事件，包括沿途搜索
	 * 
	 * @param poiSearchListner
	 *            OnPoiSearchResultListener
	 */
	public void setOnPoiSearchListner(OnPoiSearchResultListener poiSearchListner) {
		this.poiSearchListner = poiSearchListner;
	}

	/**
	 * 设置获取POI详细信息的监听事件
	 * 
	 * @param poiSearchListner
	 *            OnPoiDetailSearchResultListener
	 */
	public void setOnPoiDetailSearchListner(OnPoiDetailSearchResultListener poiSearchListner) {
		this.poiDetailSearchListner = poiSearchListner;
	}

	/**
	 * 获取当前搜索的类型，离线或者在线
	 * 
	 * @return SearchType
	 */
	public SearchType getCurrentSearchType() {
		// The field is static, so the value is shared by every instance and reflects whichever
		// path ran last.
		return mCurrentSearchType;
	}

	/**
	 * 返回当前的常规搜索条件
	 * 
	 * @return CldPoiSearchOption
	 */
	public CldPoiSearchOption getPoiSearchOption() {
		return mPoiSearchOption;
	}

	/**
	 * 返回当前的智能搜索条件
	 * 
	 * @return CldPoiSmartSearchOption
	 */
	public CldPoiSmartSearchOption getPoiSmartSearchOption() {
		return this.mSmartSearchOption;
	}

	/**
	 * 返回当前的城市搜索条件
	 * 
	 * @return CldPoiCitySearchOption
	 */
	public CldPoiCitySearchOption getPoiCitySearchOption() {
		return this.mCitySearchOption;
	}

	/**
	 * 返回当前的区域搜索条件
	 * 
	 * @return CldPoiBoundSearchOption
	 */
	public CldPoiBoundSearchOption getPoiAreaSearchOption() {
		return this.mBoundSearchOption;
	}

	/**
	 * 获取当前页次
	 * 
	 * @return pageNum
	 */
	public int getPageNum() {
		// After a page arrives with data, both the online and the offline path increment this
		// value, so it names the next page to request and isHaveMore compares against it.
		return pageNum;
	}

	/**
	 * 返回总共的条目数
	 * 
	 * @return totalCount
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * CldPoiSearch constructor
	 */
	public CldPoiSearch() {
		// Takes the offline POI engine from the system environment; the offline helpers below call
		// into this object.
		sysEnv = CldNvBaseEnv.getHpSysEnv();
		poISearchApi = sysEnv.getPOISearchAPI();
		mEngineMsgListener = new CldEngineMsgListener();
		// Registers the listener that unUnit later removes; without that call the engine keeps the
		// listener.
		CldEngine.getInstance().registEngineListener(mEngineMsgListener);
	}

	/**
	 * Resets the paging state for a fresh first page; doSearch calls it only when the option's
	 * page number is 0, so later pages keep the total count.
	 */
	private void init() {
		totalCount = 0;
		pageNum = 0;
		keyWords = "";
	}

	/**
	 * 主阵退出时销毁
	 */
	public void unUnit() {
		// Only detaches the engine listener; the stored options, builder and paging state stay as
		// they were.
		CldEngine.getInstance().removeEngineListener(mEngineMsgListener);
	}

	/**
	 * <pre>
	 * 搜索POI
	 * 提供基于在线、离线、在线转离线三种搜索的常规搜索以及沿途搜索
	 * </pre>
	 * 
	 * @param option
	 *            CldPoiSearchOption
	 */

	public synchronized void search(CldPoiSearchOption option) {
		// Clearing the flag makes getParamFromOption derive start and count from pageNum and
		// pageCapacity.
		isOffsetEnable = false;
		doSearch(option, false, false);
	}

	/**
	 * The offset values apply only to online requests and only when both are greater than zero;
	 * offline paging always uses pageNum and pageCapacity.
	 */
	public synchronized void search(CldPoiSearchOption option, int start, int count) {
		isOffsetEnable = true;
		this.start = start;
		this.count = count;
		doSearch(option, false, false);
	}

	/**
	 * <pre>
	 * 搜索POI，与search接口的区别在于只针对POI进行搜索，不搜索搜索交道等其他结果
	 * 提供基于在线、离线、在线转离线三种搜索的常规搜索
	 * </pre>
	 * 
	 * @param option
	 *            CldPoiSearchOption
	 */
	public synchronized void searchJustPOI(CldPoiSearchOption option) {
		// The true flag only reaches the online parameter isHorizontal; offline searches and Kcode
		// keywords do not use it.
		isOffsetEnable = false;
		doSearch(option, true, false);
	}

	public synchronized void searchJustPOI(CldPoiSearchOption option, int start, int count) {
		isOffsetEnable = true;
		this.start = start;
		this.count = count;
		doSearch(option, true, false);
	}

	/**
	 * <pre>
	 * 在城市范围内搜索POI
	 * </pre>
	 * 
	 * @param option
	 *            CldPoiCitySearchOption
	 */
	public synchronized void searchInCity(CldPoiCitySearchOption option) {
		isOffsetEnable = false;
		// The original city option is kept so setPageNum can update it, while the search runs on a
		// converted copy.
		mCitySearchOption = option;
		doSearch(changeCityOptin2PoiOption(option), false, false);
	}

	public synchronized void searchInCity(CldPoiCitySearchOption option, int start, int count) {
		isOffsetEnable = true;
		this.start = start;
		this.count = count;
		mCitySearchOption = option;
		doSearch(changeCityOptin2PoiOption(option), false, false);
	}

	/**
	 * <pre>
	 * 智能搜索
	 * </pre>
	 * 
	 * @param option
	 *            CldPoiSmartSearchOption
	 */
	public synchronized void searchSmart(CldPoiSmartSearchOption option) {
		isOffsetEnable = false;
		// Kept for setPageNum; the converted option carries the bounds and a center point but no
		// district id.
		mSmartSearchOption = option;
		doSearch(changeBoundOptin2PoiOption(option), false, false);

	}

	public synchronized void searchSmart(CldPoiSmartSearchOption option, int start, int count) {
		isOffsetEnable = true;
		this.start = start;
		this.count = count;
		mSmartSearchOption = option;
		doSearch(changeBoundOptin2PoiOption(option), false, false);
	}

	/**
	 * <pre>
	 * 在指定区域范围内搜索
	 * </pre>
	 * 
	 * @param option
	 *            CldPoiBoundSearchOption
	 * @throws IllegalSearchArgumentException
	 *             search option is illegal:lstOfPoint is not available
	 */
	public synchronized void searchInBound(CldPoiBoundSearchOption option)
			throws IllegalSearchArgumentException {
		isOffsetEnable = false;
		// isOptionEnable may add two corner points to the caller's own list before the conversion,
		// which shares that same list.
		mBoundSearchOption = option;
		if (isOptionEnable(option)) {
			// The third argument true makes searchOnline call searchArea instead of
			// searchByKeyword.
			doSearch(changeAreaOptin2PoiOption(option), false, true);
		} else {
			throw new IllegalSearchArgumentException("Illegal option,lstOfPoint is not available");
		}
	}

	public synchronized void searchInBound(CldPoiBoundSearchOption option, int start, int count)
			throws IllegalSearchArgumentException {
		isOffsetEnable = true;
		this.start = start;
		this.count = count;
		mBoundSearchOption = option;
		if (isOptionEnable(option)) {
			doSearch(changeAreaOptin2PoiOption(option), false, true);
		} else {
			throw new IllegalSearchArgumentException("Illegal option,lstOfPoint is not available");
		}
	}

	/**
	 * 检查区域搜索条件，只有两个点时补全为矩形的四个顶点
	 */
	private boolean isOptionEnable(CldPoiBoundSearchOption option) {
		// Needs a non-null option with at least two points. Two points are treated as opposite
		// corners and the other two corners are appended; for example, (10,20) and (30,40) gain
		// (10,40) and (30,20), giving four points. Three or more points pass unchanged, and a
		// second call on the same option sees four points and adds nothing.
		if (option == null) {
			return false;
		}
		if (option.lstOfPoint == null) {
			return false;
		}
		int size = option.lstOfPoint.size();
		if (size < 2) {
			return false;
		} else if (size == 2) {

			// Only the first two entries are checked for null, and only when there are exactly
			// two.
			CldSapKRpsParm.CldShapeCoords cld1 = option.lstOfPoint.get(0);
			CldSapKRpsParm.CldShapeCoords cld2 = option.lstOfPoint.get(1);
			if (cld1 == null || cld2 == null) {
				return false;
			}
			CldSapKRpsParm.CldShapeCoords cld3 = new CldSapKRpsParm.CldShapeCoords(cld1.getX(), cld2.getY());
			CldSapKRpsParm.CldShapeCoords cld4 = new CldSapKRpsParm.CldShapeCoords(cld2.getX(), cld1.getY());
			option.lstOfPoint.add(cld3);
			option.lstOfPoint.add(cld4);
		}
		return true;
	}

	/**
	 * <pre>
	 * 这是进行搜索的统一接口，所有的上层搜索条件均转至CldPoiSearchOption，CldPoiSearchOption只负责变量传递
	 * </pre>
	 * 
	 * @param option
	 *            CldPoiSearchOption
	 * @param isHorizontal
	 *            是否只搜索POI
	 * @param isAreaSearch
	 *            是否进行区域在线搜索
	 */
	private void doSearch(CldPoiSearchOption option, boolean isHorizontal, boolean isAreaSearch) {
		// The option becomes the current one; getParamFromOption, onGetResult, searchOffline,
		// isHaveMore and setPageNum all read it later.
		mPoiSearchOption = option;
		mSearchPattern = mPoiSearchOption.searchPattern;
		pageNum = mPoiSearchOption.pageNum;
		// Page 0 starts a new search, so the total count and keyword left from the previous search
		// are reset.
		if (pageNum == 0) {
			init();
		}

		// Created once and reused afterwards, because every branch below writes status, count or
		// results into it.
		if (sRBuilder == null) {
			sRBuilder = Search.SearchResult.newBuilder();
		}
		
		CldLog.p("pageNum =" + pageNum);
		keyWords = mPoiSearchOption.keyword;
		// A keyword recognised as a Kcode skips the search pattern and both flags; it goes
		// straight to the Kcode lookup.
		if (CldSearchUtils.isKcode(keyWords)) {
			// 按照KCode搜索
			searchByKcode();
		} else {
			// 根据搜索模式选择搜索类型
			switch (mSearchPattern) {
			// Online-only mode has no offline fallback; with no network it reports code -1 and an
			// empty result.
			case SEARCH_ONLINE:
				mCurrentSearchType = SearchType.ONLINE;
				if (CldPhoneNet.isNetConnected()) {
					searchOnline(isHorizontal, isAreaSearch);
				} else {
					// Status -1 and count 0 mark the shared builder as failed for anyone reading
					// getSearchResult.
					Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
					errorBuilder.setCode(-1);
					sRBuilder.clear();// 先清空
					sRBuilder.setStatus(errorBuilder.build());
					sRBuilder.setCount(0);
					if (poiSearchListner != null) {
						poiSearchListner.onGetPoiSearchResult(-1,
								new CldPoiResult());
					}

				}
				break;
			// searchOffline sets the search type to OFFLINE itself before its worker thread runs.
			case SEARCH_OFFLINE:
				searchOffline();
				break;
			case SEARCH_ONLINE_TO_OFFLINE:
				// The online or offline choice is made only on the first page; later pages keep
				// mCurrentSearchType so that one result list does not mix the two sources.
				if (pageNum == 0) {
					// 优先判断网络
					if (CldPhoneNet.isNetConnected()) {
						mCurrentSearchType = SearchType.ONLINE;
						searchOnline(isHorizontal, isAreaSearch);
					} else {
						// 判断下当前，当前城市的城市ID是否有数据
						boolean isSwichOffline = false;
						HPDefine.HPWPoint wPoint = null;
						HPDefine.HPLongResult in_out_districtId = null;
						// The district id comes from the option when positive; otherwise it is
						// derived from the map center and written back so searchOffline can reuse
						// it without looking it up again.
						int districtId = mPoiSearchOption.districtId;

						if (districtId <= 0) {
							districtId = getCityIdInBound(getMapCenter());
							mPoiSearchOption.districtId = districtId;
						}

						// isOfflineMapExist receives a district id when one is known, otherwise a
						// point built from the option's x and y only when both are greater than
						// zero, or two nulls.
						if (districtId > 0) {
							in_out_districtId = new HPDefine.HPLongResult();
							in_out_districtId.setData(districtId);
						} else {
							if (mPoiSearchOption.x > 0 && mPoiSearchOption.y > 0) {
								wPoint = new HPDefine.HPWPoint();
								wPoint.setX(mPoiSearchOption.x);
								wPoint.setY(mPoiSearchOption.y);
							}
						}

						// Offline data at that place switches this search and its later pages to
						// the offline engine; without it the search fails with code -1.
						isSwichOffline = CldMapMgrUtil.isOfflineMapExist(wPoint, in_out_districtId);
						if (isSwichOffline) {
							mCurrentSearchType = SearchType.OFFLINE;
							searchOffline();
						} else {
							sRBuilder.clear();
							Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
							errorBuilder.setCode(-1);
							sRBuilder.setStatus(errorBuilder.build());
							sRBuilder.setCount(0);
							if (poiSearchListner != null) {
								poiSearchListner.onGetPoiSearchResult(-1,
										new CldPoiResult());
							}
						}
					}
				} else {
					// 保持原来的搜索方式

					if (mCurrentSearchType == SearchType.OFFLINE) {
						// 分页直接使用离线搜索方式
						searchOffline();
					} else {
						// 查看网络状况
						if (CldPhoneNet.isNetConnected()) {
							// A later page of an online search stays online; a lost connection
							// fails the page instead of switching sources partway through.
							searchOnline(isHorizontal, isAreaSearch);
						} else {
							// The count is set before clear, so the builder ends with only the -1
							// status set here.
							sRBuilder.setCount(0);
							sRBuilder.clear();
							Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
							errorBuilder.setCode(-1);
							sRBuilder.setStatus(errorBuilder.build());
							if (poiSearchListner != null) {
								poiSearchListner.onGetPoiSearchResult(-1,
										new CldPoiResult());
							}
						}
					}
				}
				break;
			}
		}

	}

	/**
	 * 通过kcode进行在线搜索
	 */
	private synchronized void searchByKcode() {
		// Clearing roadName first keeps a road found for an earlier Kcode from being reused.
		roadName = "";
		if (sRBuilder != null) {
			sRBuilder.clear();
		}
		if (CldPhoneNet.isNetConnected()) {
			mCurrentSearchType = SearchType.ONLINE;
			CldKPoiSearchAPI.CldSearchParam param = new CldKPoiSearchAPI.CldSearchParam();
			// All spaces are removed before sending, for example " AB 12 " becomes "AB12"; the
			// offline helpers normalise the keyword the same way.
			param.keyword = keyWords.trim().replaceAll(" ", "");
			param.detailLevel = Search.DetailLevel.DETAIL_REGULAR;
			// Success replaces the shared builder with the answer and reports it through
			// setKCodeResult; any error code falls back to the offline lookup.
			CldKPoiSearchAPI.getInstance().searchByKcode(param, new CldKPoiSearchAPI.ICldSearchResultListener() {				
				@Override
				public void onResult(int errCode, Search.SearchResult result) {
					// A later search may have changed keyWords before this answer arrives; a
					// non-Kcode keyword means the answer is no longer wanted.
					if (!CldSearchUtils.isKcode(keyWords)) {
						return;
					}
					if (errCode == 0) {
						sRBuilder = result.toBuilder();
						setKCodeResult(result);
					} else {
						getKcodeByOffline();
					}
				}
			});
		} else {
			getKcodeByOffline();
		}

	}

	/**
	 * 通过KCode，离线获取poi详细地址
	 */
	private synchronized void getKcodeByOffline() {
		// The same guard as in the online callback, since this method also runs after an online
		// failure.
		if (!CldSearchUtils.isKcode(keyWords)) {
			return;
		}
		// 通过KCode获取对应的位置点
		HPDefine.HPWPoint mHPWPoint = CldCoordinateConvert.kcode2Cld(CldNvBaseEnv.getHpSysEnv(),
				keyWords.trim().replaceAll(" ", ""));

		// Marks the search as offline even when it got here after an online error.
		mCurrentSearchType = SearchType.OFFLINE;
		// 离线搜索地址
		int result = CldSearchUtils.getRoadByPoint(mHPWPoint, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
			@Override
			public void OnGetNearestInfo(int resultCode, int resultType, String out_puiName, int lDistrictID) {
				// 获取道路信息
				if (!TextUtils.isEmpty(out_puiName)) {
					roadName = out_puiName;
				}
				getPoiinfor();
			}
		});
		// On a nonzero return getPoiinfor is called here; on zero it is left to the callback.
		if (result != 0) {
			getPoiinfor();
		}
	}

	/**
	 * 获取poi的详细信息，暂时只包含poi名称，地址，详细地址为行政地址
	 */
	private void getPoiinfor() {
		// The point is derived from the keyword again instead of being passed in from
		// getKcodeByOffline.
		HPDefine.HPWPoint mHPWPoint = CldCoordinateConvert.kcode2Cld(CldNvBaseEnv.getHpSysEnv(),
				keyWords.trim().replaceAll(" ", ""));

		CldPositonInfos mCldPositonInfos = new CldPositonInfos(CldPositonInfos.PositionType.POSITION_ALL, mHPWPoint, false,
				new CldPositonInfos.PisitionListener() {

					@Override
					public void onPisitionCallBack(PositionInfor mPositionInfor, boolean isSuccessGet) {
						// A failed lookup or a district id of 0 or less reports empty district and
						// POI names, so setKcodeData falls back to its default text.
						if (isSuccessGet && mPositionInfor.getDistrictId() > 0) {
							setKcodeData(mPositionInfor.getDistrictName(), mPositionInfor.getPoiName(), mHPWPoint);
						} else {
							setKcodeData("", "", mHPWPoint);
						}
					}
				});

		// Starts the position lookup; the result reaches the callback above, which finishes the
		// Kcode search.
		mCldPositonInfos.getPositionInfos(true, false);
	}

	/**
	 * 搜索KCode的最终结果处理类
	 * @param address 地址
	 * @param poiName 名称
	 * @param mHPWPoint 坐标点
	 */
	private void setKcodeData(String address, String poiName, HPDefine.HPWPoint mHPWPoint) {
		// Name and address rules: with no road name the name is the default "地图上的点" and the
		// address is the district name, or that default when the district is empty. With a road
		// name, say road R and nearby POI P, the name is R and the address is "在P附近"; without P
		// the address is again the district name or the default.
		String currentName = "";
		String currentAddress = "";

		if (TextUtils.isEmpty(roadName)) {
			currentName = "地图上的点";// 默认名字是“地图上的点”
			if (!TextUtils.isEmpty(address)) {
				currentAddress = address;
			} else {
				currentAddress = "地图上的点";
			}
		} else {
			currentName = roadName;
			if (TextUtils.isEmpty(poiName)) {
				if (!TextUtils.isEmpty(address)) {
					currentAddress = address;
				} else {
					currentAddress = "地图上的点";
				}
			} else {
				currentAddress = "在" + poiName + "附近";
			}
		}

		Spec.PoiSpec.Builder mPoiSpecBuilder = Spec.PoiSpec.newBuilder();
		// Engine coordinates are truncated to int for the result point.
		mPoiSpecBuilder.setXy(Common.GeoPoint.newBuilder().setX((int) mHPWPoint.getX()).setY((int) mHPWPoint.getY()));
		mPoiSpecBuilder.setName(currentName);
		mPoiSpecBuilder.setAddress(currentAddress);
		mPoiSpecBuilder.setId(String.valueOf(0));
		// Distance from the Kcode point, with both coordinates truncated to int, and the float
		// result truncated again.
		float distance = CldSearchUtils.getDinstance((int) mHPWPoint.getX(), (int) mHPWPoint.getY());// 获取Kcode与地图上当前点的距离
		mPoiSpecBuilder.setDistance((int) distance);

		Spec.PoiSpec mPoiSpec = mPoiSpecBuilder.build();

		Geo.RGeoItem.Builder rgBuilder = Geo.RGeoItem.newBuilder();
		// The single POI is wrapped in a reverse-geo item, the same shape setKCodeResult produces
		// for online answers.
		rgBuilder.addPois(0, mPoiSpec);

		Common.PCD.Builder pcd = Common.PCD.newBuilder();
		pcd.setAdcode(0);// 此处暂时设为0，可以用poispec中的pcd给定
		rgBuilder.setPcd(pcd);
		rgBuilder.setXy(Common.GeoPoint.newBuilder().setX((int) mHPWPoint.getX()).setY((int) mHPWPoint.getY()));
		sRBuilder.setRgeo(rgBuilder.build());
		Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
		errorBuilder.setCode(0);
		sRBuilder.setStatus(errorBuilder.build());
		// Marking the builder RESULT_RGEO tells readers of getSearchResult that it holds one
		// reverse-geo point, not a result list.
		sRBuilder.setType(Search.SearchResultType.RESULT_RGEO);

		CldPoiResult result = new CldPoiResult();
		List<Spec.PoiSpec> poiSpecs = new ArrayList<Spec.PoiSpec>();
		poiSpecs.add(mPoiSpec);
		result.setPois(poiSpecs);
		// The listener gets the same type, and code 0 even when the position lookup failed and
		// defaults were used.
		result.resultType = Search.SearchResultType.RESULT_RGEO;
		result.setSearchInfo(sRBuilder.getInfo());

		if (poiSearchListner != null) {
			poiSearchListner.onGetPoiSearchResult(0, result);
		}
	}

	/**
	 * <pre>
	 * 在线搜索
	 * </pre>
	 * 
	 * @param isHorizontal
	 *            是否只搜素POI
	 * @param isAreaSearch
	 *            是否进行区域在线搜索
	 */
	private synchronized void searchOnline(boolean isHorizontal, boolean isAreaSearch) {
		// Locks the builder object while it is cleared and the request is sent; the method is
		// synchronized on the instance as well.
		synchronized (sRBuilder) {
			sRBuilder.clear();
			CldKPoiSearchAPI.CldSearchParam param = getParamFromOption(isHorizontal);
			// Every online answer goes through onGetResult, which handles the fallback and the
			// shaping of the result.
			CldKPoiSearchAPI.ICldSearchResultListener listener = new CldKPoiSearchAPI.ICldSearchResultListener() {
				
				@Override
				public void onResult(int errCode, Search.SearchResult result) {
					onGetResult(errCode, result);
				}
			};
			if (!isAreaSearch) {
				CldLog.v("CldPoiSearch searchByKeyword");
				CldKPoiSearchAPI.getInstance().searchByKeyword(param, listener);
			} else {
				CldLog.v("CldPoiSearch searchArea");
				CldKPoiSearchAPI.getInstance().searchArea(param, listener);

			}
		}
	}

	/**
	 * 将搜索条件转换为搜索参数
	 * @param isHorizontal
	 * @return 搜索参数
	 */
	private CldKPoiSearchAPI.CldSearchParam getParamFromOption(boolean isHorizontal) {
		// A default option is created when none is stored, so the fields below can be read.
		if (mPoiSearchOption == null) {
			mPoiSearchOption = new CldPoiSearchOption();
		}

		CldSapKRpsParm.CldShapeCoords ldPoint = null;
		CldSapKRpsParm.CldShapeCoords ruPoint = null;

		// The request center is always the current map center, not the option's x and y.
		HPDefine.HPWPoint centP = CldMapApi.getNMapCenter();
		CldSapKRpsParm.CldShapeCoords center = new CldSapKRpsParm.CldShapeCoords(centP.getX(), centP.getY());
		pageNum = mPoiSearchOption.pageNum;
		int districtId = mPoiSearchOption.districtId;
		int pageCapacity = mPoiSearchOption.pageCapacity;
		boolean isRoutEnd = mPoiSearchOption.isRoutEnd;

		CldLog.p("在线起始位置pageNum*pageCapacity= " + pageNum * pageCapacity + "-------pageNum=" + pageNum);
		// Bounds are sent only when latLngBounds is set: southwest becomes the lower-left point
		// and northeast the upper-right point.
		if (mPoiSearchOption.latLngBounds != null) {
			ldPoint = new CldSapKRpsParm.CldShapeCoords();
			ldPoint.setX(mPoiSearchOption.latLngBounds.southwest.getX());
			ldPoint.setY(mPoiSearchOption.latLngBounds.southwest.getY());

			ruPoint = new CldSapKRpsParm.CldShapeCoords();
			ruPoint.setX(mPoiSearchOption.latLngBounds.northeast.getX());
			ruPoint.setY(mPoiSearchOption.latLngBounds.northeast.getY());
		}
		CldKPoiSearchAPI.CldSearchParam param = new CldKPoiSearchAPI.CldSearchParam();
		param.keyword = keyWords;
		// A positive district id is sent as its decimal text, for example 4401 becomes "4401";
		// otherwise the option's city name is sent.
		if(districtId > 0){
			param.city = districtId + "";
		}else{
			param.city = mPoiSearchOption.cityName;
		}
		param.ldPoint = ldPoint;
		param.ruPoint = ruPoint;
		param.center = center;

		// The offset window wins only when enabled and both values are positive. Otherwise paging
		// is used: pageNum 2 with pageCapacity 10 gives start 20 and count 10.
		if (isOffsetEnable && start > 0 && count > 0) {
			param.start = start;
			param.count = count;
		} else {
			// start 要从第几条开始 ,start 其实 要放在 第pageNum已经加载了多少条记录中去
			param.start = pageNum * pageCapacity;
			param.count = pageCapacity;
		}

		// 在线搜索详细级别
		param.detailLevel = mDetailLevel;
		// 在线搜索获取排序类型
		param.sortType = mSortType;
		// The remaining values are passed through from the option or the fields unchanged; the
		// category and point lists are the option's own list objects.
		param.isRoutingEnd = isRoutEnd;
		// 在线获取是否只搜素POI
		param.isHorizontal = isHorizontal;
		// 在线获取搜素来源标示
		param.searchFrom = mPoiSearchOption.searchFrom;
		param.noJump = mPoiSearchOption.noJump;
		// 搜素数组
		param.lstOfKV = mPoiSearchOption.lstOfKv;
		param.lstOfCategory = mPoiSearchOption.lstOfCatgory;
		param.lstOfPoint = mPoiSearchOption.lstOfPoint;

		return param;

	}

	/**
	 * 数据返回
	 * @param errCode
	 * @param result
	 */
	private synchronized void onGetResult(int errCode, Search.SearchResult result) {

		// Reads pageNum from the option again because setPageNum may have changed it while the
		// request was pending.
		CldLog.v("CldPoiSearch searchByKeyword onResult");

		pageNum = mPoiSearchOption.pageNum;
		// Only a failed first page in online-to-offline mode that was still online gets a
		// fallback; failed later pages and other modes are reported with their error code.
		if (pageNum == 0 && mSearchPattern == SearchPattern.SEARCH_ONLINE_TO_OFFLINE
				&& mCurrentSearchType == SearchType.ONLINE && errCode != 0) {
			boolean isSwichOffline = false;
			HPDefine.HPWPoint wPoint = null;
			// The offline data check uses the option's point when both coordinates are greater
			// than zero, otherwise the map center, and passes no district id.
			if (mPoiSearchOption.x > 0 && mPoiSearchOption.y > 0) {
				wPoint = new HPDefine.HPWPoint();
				wPoint.setX(mPoiSearchOption.x);
				wPoint.setY(mPoiSearchOption.y);
			} else {
				wPoint = CldMapApi.getNMapCenter();
			}

			isSwichOffline = CldMapMgrUtil.isOfflineMapExist(wPoint, null);
			if (isSwichOffline) {
				// searchOffline switches the search type to OFFLINE, so later pages of this search
				// stay offline.
				searchOffline();
			} else {
				// The builder is not cleared here, so only its status and count change, to -1 and
				// 0.
				Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
				errorBuilder.setCode(-1);
				sRBuilder.setStatus(errorBuilder.build());
				sRBuilder.setCount(0);
				if (poiSearchListner != null) {
					poiSearchListner.onGetPoiSearchResult(-1,
							new CldPoiResult());
				}
			}
		} else {
			// totalCount is updated only on success, so isHaveMore keeps the previous total after
			// a failed page.
			if (errCode == 0) {
				totalCount = result.getCount();
				// A routing answer keeps only the origin POIs marked preferred when at least one
				// is marked. For example, with three origin POIs of which the second is preferred,
				// only that one remains; with none preferred all three stay. The destination list
				// is then filtered the same way.
				if (result.getType() == Search.SearchResultType.RESULT_ROUTING && result.hasRoute()) {
					boolean hasPreferredOrigin = false;
					int originCount = result.getRoute().getOrigin().getPoisCount();
					List<Spec.PoiSpec.Builder> lstOfPoi = new ArrayList<Spec.PoiSpec.Builder>();
					if (originCount > 0) {
						for (int i = 0; i < originCount; i++) {
							if (result.getRoute().getOrigin().getPois(i).getPreferred()) {
								lstOfPoi.add(result.getRoute().getOrigin().getPois(i).toBuilder());
								hasPreferredOrigin = true;
							}
						}
					}
					if (hasPreferredOrigin) {
						// Messages are rebuilt through a builder: the POI list is cleared and the
						// preferred entries are added back in their original order.
						Search.SearchResult.Builder sBuilder = result.toBuilder();
						sBuilder.getRouteBuilder().getOriginBuilder().clearPois();
						for (int i = 0; i < lstOfPoi.size(); i++) {
							sBuilder.getRouteBuilder().getOriginBuilder().addPois(lstOfPoi.get(i));
						}
						result = sBuilder.build();
					}

					boolean hasPreferredDest = false;
					int destCount = result.getRoute().getDestination().getPoisCount();
					List<Spec.PoiSpec.Builder> lstOfPoiDest = new ArrayList<Spec.PoiSpec.Builder>();
					if (destCount > 0) {
						for (int i = 0; i < destCount; i++) {
							if (result.getRoute().getDestination().getPois(i).getPreferred()) {
								lstOfPoiDest.add(result.getRoute().getDestination().getPois(i).toBuilder());
								hasPreferredDest = true;
							}
						}
					}
					if (hasPreferredDest) {
						Search.SearchResult.Builder sBuilder = result.toBuilder();
						sBuilder.getRouteBuilder().getDestinationBuilder().clearPois();
						for (int i = 0; i < lstOfPoiDest.size(); i++) {
							sBuilder.getRouteBuilder().getDestinationBuilder().addPois(lstOfPoiDest.get(i));
						}
						result = sBuilder.build();
					}
				}
				// The shared builder now holds the server answer; setOnlineSearchResultValues
				// rewrites entries inside it by index.
				sRBuilder = result.toBuilder();

				// Reverse-geo answers are reported through setKCodeResult and skip the generic
				// listener call below.
				if (result.getType() == Search.SearchResultType.RESULT_RGEO) {
					setKCodeResult(result);
					return;
				}

			}

			// With no listener set, a successful answer is not shaped at all and pageNum does not
			// advance.
			if (poiSearchListner != null && errCode == 0) {
				setOnlineSearchResultValues(result);
			} else if (poiSearchListner != null) {
				// The server error code is passed through as-is with an empty result.
				poiSearchListner.onGetPoiSearchResult(errCode, new CldPoiResult());
			}

		}
	}

	/**
	 * 由result获取结果
	 * @param result
	 */
	private void setOnlineSearchResultValues(Search.SearchResult result) {
		// Shapes the result by its type and calls the listener once, except for unknown types,
		// which report nothing.
		CldPoiResult poiResult = new CldPoiResult();
		poiResult.resultType = result.getType();
		poiResult.setTotalCount(result.getCount());// 设置数据总条目
		poiResult.setSearchInfo(sRBuilder.getInfo());// 设置搜索信息
		switch (result.getType().getNumber()) {
		case Search.SearchResultType.RESULT_SEARCH_VALUE: {

			// Each POI with an empty address gets province + city + district, for example "P" +
			// "C" + "D" gives "PCD". Its coordinates go through getGeoBuild, and every sub-POI
			// gets converted coordinates, the parent's PCD and, when empty, the derived address or
			// else the parent's address.
			if (result.getPoisList().size() > 0) {

				for (int i = 0; i < result.getPoisList().size(); i++) {

					Spec.PoiSpec mPoiSpec = result.getPoisList().get(i);
					String address = "";
					if (TextUtils.isEmpty(mPoiSpec.getAddress())) {
						address = mPoiSpec.getPcd().getProvince() + mPoiSpec.getPcd().getCity()
								+ mPoiSpec.getPcd().getDistrict();
						if (!TextUtils.isEmpty(address)) {
							mPoiSpec.toBuilder().setAddress(address);
						}
					}

					// The sub-POI builder is taken from the original entry, so its changes take
					// effect only when setPois below stores it with the parent.
					Spec.SubPois.Builder mSubPois = mPoiSpec.getSubPois().toBuilder();
					Common.PCD pcd = mPoiSpec.getPcd();
					for (int j = 0; j < mSubPois.getPoisList().size(); j++) {
						Spec.PoiSpec mSPoiSpec = mSubPois.getPoisList().get(j);
						String mSubPoiAdress = mSPoiSpec.getAddress();
						if (TextUtils.isEmpty(mSubPoiAdress)) {
							// 地址为空时设置为主poi的地址
							mSubPoiAdress = address;
							if (TextUtils.isEmpty(mSubPoiAdress)) {
								mSubPoiAdress = mPoiSpec.getAddress();
							}
						}
						mSubPois.setPois(
								j,
								mSPoiSpec.toBuilder()
										.setXy(CldSearchUtils.getGeoBuild(mSPoiSpec.getXy().getX(),
												mSPoiSpec.getXy().getY()))
										.setPcd(pcd).setAddress(mSubPoiAdress));

					}

					// 在线搜索结果转换为标准2D坐标系
					Common.GeoPoint.Builder geoBuilder = CldSearchUtils.getGeoBuild(mPoiSpec.getXy().getX(), mPoiSpec
							.getXy().getY());

					if (!TextUtils.isEmpty(address)) {
						// Writing at index i works because the shared builder was made from this
						// same result, so both lists have the same order and length.
						sRBuilder.setPois(i,
								mPoiSpec.toBuilder().setXy(geoBuilder).setAddress(address).setSubPois(mSubPois));
					} else {
						sRBuilder.setPois(i, mPoiSpec.toBuilder().setXy(geoBuilder).setSubPois(mSubPois));
					}

				}

				// The listener receives the rewritten list from the builder, not the raw answer.
				poiResult.setPois(sRBuilder.getPoisList());
			}
			// For each bus line, start and end times go through formTime and every platform point
			// through getGeoBuild; entries are replaced in place by index.
			if (result.getBuslinesList().size() > 0) {

				for (int i = 0; i < result.getBuslinesList().size(); i++) {
					Spec.BusLineSpec mBusLineSpec = result.getBuslinesList().get(i);
					Spec.BusLineSpec.Builder busBuilder = mBusLineSpec.toBuilder();
					String startTime = mBusLineSpec.getStartTime();
					String endTime = mBusLineSpec.getEndTime();
					busBuilder.setStartTime(CldSearchUtils.formTime(startTime));
					busBuilder.setEndTime(CldSearchUtils.formTime(endTime));
					if (mBusLineSpec.getPlatforms().getPlatformsList().size() > 0) {
						Spec.BusPlatforms.Builder mBusBuilder = mBusLineSpec.getPlatforms().toBuilder();
						for (int j = 0; j < mBusLineSpec.getPlatforms().getPlatformsList().size(); j++) {
							Spec.BusPlatformSpec mBusPlatformSpec = mBusLineSpec.getPlatforms().getPlatformsList().get(j);
							Common.GeoPoint.Builder geoBuilder = CldSearchUtils.getGeoBuild(mBusPlatformSpec.getXy()
									.getX(), mBusPlatformSpec.getXy().getY());

							mBusBuilder.setPlatforms(j, mBusPlatformSpec.toBuilder().setXy(geoBuilder));
						}
						busBuilder.setPlatforms(mBusBuilder);
					}

					sRBuilder.setBuslines(i, busBuilder);
				}

				CldBuslineResult buslineResult = new CldBuslineResult();
				buslineResult.setBuslines(sRBuilder.getBuslinesList());
				// Total bus lines come from the builder's count field, not from the size of the
				// list.
				buslineResult.totalCount = sRBuilder.getBuslineCount();
				poiResult.setBusLineResult(buslineResult);
			}

			// Advancing depends on the total count of the answer, not on how many POIs this page
			// held.
			if (result.getCount() > 0) {
				pageNum++;
			}
			if (poiSearchListner != null) {
				poiSearchListner.onGetPoiSearchResult(0, poiResult);
			}
			break;
		}
		// A location answer has its point converted only when the answer carries a location;
		// otherwise the listener gets the builder's location unchanged.
		case Search.SearchResultType.RESULT_LOCATION_VALUE: {
			Geo.GeoItem mGeoItem = result.getLocation();
			Common.GeoPoint.Builder geoBuilder = CldSearchUtils.getGeoBuild(mGeoItem.getP().getX(), mGeoItem.getP()
					.getY());
			if (result.hasLocation()) {
				sRBuilder.setLocation(mGeoItem.toBuilder().setP(geoBuilder.build()));
				sRBuilder.setType(Search.SearchResultType.RESULT_LOCATION);
			}
			poiResult.setGeoItem(sRBuilder.getLocation());
			if (poiSearchListner != null) {
				poiSearchListner.onGetPoiSearchResult(0, poiResult);
			}
			break;
		}
		// Origin and destination are handled in two passes, POIs then road geos. The same origin
		// and destination builders are used in both passes, so the second pass keeps the POIs
		// rewritten by the first.
		case Search.SearchResultType.RESULT_ROUTING_VALUE: {
			Search.RoutingResult mRoutingResult = result.getRoute();
			Search.RoutingResult.Builder routeBuilder = mRoutingResult.toBuilder();
			Common.GeoPoint.Builder geoBuilder = null;
			Search.RoutingLocation.Builder rLOBuilder = mRoutingResult.getOrigin().toBuilder();
			Search.RoutingLocation.Builder rLDBuilder = mRoutingResult.getDestination().toBuilder();
			String address;
			// Poi数据
			if (result.getRoute().getOrigin().getPoisList().size() > 0
					|| result.getRoute().getDestination().getPoisList().size() > 0) {
				for (int i = 0; i < mRoutingResult.getOrigin().getPoisList().size(); i++) {
					Spec.PoiSpec mPoiSpec = mRoutingResult.getOrigin().getPoisList().get(i);
					geoBuilder = CldSearchUtils.getGeoBuild(mPoiSpec.getXy().getX(), mPoiSpec.getXy().getY());
					address = "";
					// Missing addresses are filled from province, city and district, the same way
					// as in the plain search case.
					if (TextUtils.isEmpty(mPoiSpec.getAddress())) {
						address = mPoiSpec.getPcd().getProvince() + mPoiSpec.getPcd().getCity()
								+ mPoiSpec.getPcd().getDistrict();
						if (!TextUtils.isEmpty(address)) {
							mPoiSpec.toBuilder().setAddress(address);
						}
					}
					if (!TextUtils.isEmpty(address))
						rLOBuilder.setPois(i, mPoiSpec.toBuilder().setXy(geoBuilder).setAddress(address));
					else
						rLOBuilder.setPois(i, mPoiSpec.toBuilder().setXy(geoBuilder));

				}
				routeBuilder.setOrigin(rLOBuilder);

				for (int i = 0; i < mRoutingResult.getDestination().getPoisList().size(); i++) {
					Spec.PoiSpec mPoiSpec = mRoutingResult.getDestination().getPoisList().get(i);
					geoBuilder = CldSearchUtils.getGeoBuild(mPoiSpec.getXy().getX(), mPoiSpec.getXy().getY());
					address = "";
					if (TextUtils.isEmpty(mPoiSpec.getAddress())) {
						address = mPoiSpec.getPcd().getProvince() + mPoiSpec.getPcd().getCity()
								+ mPoiSpec.getPcd().getDistrict();
						if (!TextUtils.isEmpty(address)) {
							mPoiSpec.toBuilder().setAddress(address);
						}
					}

					if (!TextUtils.isEmpty(address))
						rLDBuilder.setPois(i, mPoiSpec.toBuilder().setXy(geoBuilder).setAddress(address));
					else
						rLDBuilder.setPois(i, mPoiSpec.toBuilder().setXy(geoBuilder));

				}
				routeBuilder.setDestination(rLDBuilder);
				sRBuilder.setRoute(routeBuilder.build());
			}
			// 道路数据
			if (result.getRoute().getOrigin().getGeosList().size() > 0
					|| result.getRoute().getDestination().getGeosList().size() > 0) {
				// For each geo, every matched node point and the main point P go through
				// getGeoBuild before the geo is written back by index.
				int count = mRoutingResult.getOrigin().getGeosList().size();
				for (int i = 0; i < count; i++) {
					Geo.GeoItem mGeoItem = mRoutingResult.getOrigin().getGeosList().get(i);
					Geo.GeoItem.Builder builderGeo = mGeoItem.toBuilder();
					int size = mGeoItem.getMatchedCount();
					for (int j = 0; j < size; j++) {
						Geo.GeoNode.Builder node = mGeoItem.getMatched(j).toBuilder();
						node.setXy(CldSearchUtils.getGeoBuild(node.getXy().getX(), node.getXy().getY()));
						builderGeo.setMatched(j, node);
					}
					geoBuilder = CldSearchUtils.getGeoBuild(mGeoItem.getP().getX(), mGeoItem.getP().getY());
					rLOBuilder.setGeos(i, builderGeo.setP(geoBuilder));
				}
				routeBuilder.setOrigin(rLOBuilder);

				count = mRoutingResult.getDestination().getGeosList().size();
				for (int i = 0; i < count; i++) {
					Geo.GeoItem mGeoItem = mRoutingResult.getDestination().getGeosList().get(i);
					Geo.GeoItem.Builder builderGeo = mGeoItem.toBuilder();
					int size = mGeoItem.getMatchedCount();
					for (int j = 0; j < size; j++) {
						Geo.GeoNode.Builder node = mGeoItem.getMatched(j).toBuilder();
						node.setXy(CldSearchUtils.getGeoBuild(node.getXy().getX(), node.getXy().getY()));
						builderGeo.setMatched(j, node);
					}
					geoBuilder = CldSearchUtils.getGeoBuild(mGeoItem.getP().getX(), mGeoItem.getP().getY());
					rLDBuilder.setGeos(i, builderGeo.setP(geoBuilder));
				}
				routeBuilder.setDestination(rLDBuilder);
				sRBuilder.setRoute(routeBuilder.build());
			}
			// The listener gets the builder's route, which holds the original route when neither
			// list had data.
			poiResult.setRoutingResult(sRBuilder.getRoute());
			if (poiSearchListner != null) {
				poiSearchListner.onGetPoiSearchResult(0, poiResult);
			}
			break;
		}
		// Reverse-geo answers are shaped by the same code as the Kcode search.
		case Search.SearchResultType.RESULT_RGEO_VALUE: {
			setKCodeResult(result);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * KCode搜索处理结果
	 * @param result
	 */
	private void setKCodeResult(Search.SearchResult result) {
		// A null result reports nothing to the listener.
		if (result == null) {
			return;
		}

		HPDefine.HPWPoint mPoint = CldCoordinateConvert.kcode2Cld(CldNvBaseEnv.getHpSysEnv(), keyWords.trim()
				.replaceAll(" ", ""));
		String poiName = "地图上的点";// 默认名字是“地图上的点”
		String address = "";
		String poiId = "0";
		Common.PCD.Builder pcdBuilder = null;
		// The reverse-geo address is the first choice for the name; the location rules below
		// replace it.
		poiName = result.getRgeo().getAddress();

		Geo.RGeoItem mRGeoItem = result.getRgeo();
		if (mRGeoItem != null) {
			// 重新设置坐标点
			if (mPoint.getX() == 0 || mPoint.getY() == 0) {
				mPoint.setX((int) (mRGeoItem.getXy().getX() * 3.6));
				mPoint.setY((int) (mRGeoItem.getXy().getY() * 3.6));
			}
			pcdBuilder = mRGeoItem.getPcd().toBuilder();
			int size = 0;// poi个数
			if (mRGeoItem.getPoisList() != null) {
				size = mRGeoItem.getPoisList().size();
			}
			// Province, city and district joined without separators serve as the fallback address.
			String pcd = mRGeoItem.getPcd().getProvince() + mRGeoItem.getPcd().getCity()
					+ mRGeoItem.getPcd().getDistrict();

			Spec.PoiSpec.Builder poiBuilder = null;
			Geo.GeoNode location = null;
			Geo.GeoNode locationRoad = null;
			Geo.GeoNode locationNumber = null;
			Common.GeoPoint.Builder geoBuilder = Common.GeoPoint.newBuilder();
			String name = "";
			// The scan keeps the last GEO_NUMBER and the last GEO_ROAD entry, and location ends as
			// the final entry of the list.
			if (mRGeoItem.getLocationCount() > 0) {
				int locationCount = mRGeoItem.getLocationCount();
				for (int j = 0; j < locationCount; j++) {
					location = mRGeoItem.getLocation(j);
					if (location.getLevel() == Geo.GeoLevel.GEO_NUMBER) {
						locationNumber = location;
					}
					if (location.getLevel() == Geo.GeoLevel.GEO_ROAD) {
						locationRoad = location;
					}
				}

				if (location == null) {
					location = mRGeoItem.getLocation(0);
				}

				// Road name then number name, so road "R" with number "12" gives "R12"; if both
				// are missing the final location's own name is used.
				if (locationRoad != null) {
					if (locationRoad.getLevel() == Geo.GeoLevel.GEO_ROAD) {
						name = name + locationRoad.getName();
					}
				}

				if (locationNumber != null) {
					if (locationNumber.getLevel() == Geo.GeoLevel.GEO_NUMBER) {
						name = name + locationNumber.getName();
					}
				}

				// 设置名字，规则为：1.如果有周边poi，则把“在poi名字+附近”作为地址显示 2.否则，则显示行政地址
				if (location != null) {

					if (TextUtils.isEmpty(name)) {
						name = location.getName();
					}

					// With nearby POIs the name becomes PCD plus that name and the address
					// "在<first POI name>附近"; without them the name is the location name and the
					// address is the PCD text.
					if (size > 0) {
						Spec.PoiSpec mPoiSpec = mRGeoItem.getPoisList().get(0);
						geoBuilder.setX((int) mPoint.getX());
						geoBuilder.setY((int) mPoint.getY());
						poiName = pcd + name;
						address = "在" + mPoiSpec.getName() + "附近";
						poiBuilder = mPoiSpec.toBuilder();
					} else {
						poiName = name;
						address = pcd;
						poiBuilder = Spec.PoiSpec.newBuilder();
						geoBuilder.setX((int) mPoint.getX());
						geoBuilder.setY((int) mPoint.getY());
					}

				}
			} else {
				// No location entries: default name, and the PCD text as the address.
				poiName = "地图上的点";
				address = pcd;
			}
		}

		// Exactly one POI is reported, with id "0", the resolved point, the name and address
		// chosen above, and a distance from getDinstance.
		Spec.PoiSpec.Builder mPoiSpecBuilder = Spec.PoiSpec.newBuilder();
		mPoiSpecBuilder.setXy(Common.GeoPoint.newBuilder().setX((int) mPoint.getX()).setY((int) mPoint.getY()));
		mPoiSpecBuilder.setName(poiName);
		mPoiSpecBuilder.setAddress(address);
		mPoiSpecBuilder.setId(poiId);
		if (pcdBuilder != null) {
			mPoiSpecBuilder.setPcd(pcdBuilder);
		}
		float distance = CldSearchUtils.getDinstance((int) mPoint.getX(), (int) mPoint.getY());// 获取Kcode与地图上当前点的距离
		mPoiSpecBuilder.setDistance((int) distance);

		Spec.PoiSpec mPoiSpec = mPoiSpecBuilder.build();

		Geo.RGeoItem.Builder rgBuilder = Geo.RGeoItem.newBuilder();
		rgBuilder.addPois(0, mPoiSpec);

		rgBuilder.setPcd(pcdBuilder);
		rgBuilder.setXy(Common.GeoPoint.newBuilder().setX((int) mPoint.getX()).setY((int) mPoint.getY()));
		// The shared builder gets the reverse-geo item and status 0, and the listener always
		// receives code 0 here.
		sRBuilder.setRgeo(rgBuilder.build());
		Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
		errorBuilder.setCode(0);
		sRBuilder.setStatus(errorBuilder.build());

		CldPoiResult poiResult = new CldPoiResult();
		List<Spec.PoiSpec> poiSpecs = new ArrayList<Spec.PoiSpec>();
		poiSpecs.add(mPoiSpec);
		poiResult.setPois(poiSpecs);
		poiResult.resultType = Search.SearchResultType.RESULT_RGEO;
		poiResult.setSearchInfo(sRBuilder.getInfo());
		if (poiSearchListner != null) {
			poiSearchListner.onGetPoiSearchResult(0, poiResult);
		}
	}

	/**
	 * <pre>
	 * 离线搜索
	 * </pre>
	 */
	private synchronized void searchOffline() {

		// The type is set before the thread starts, so a getCurrentSearchType call right after
		// this returns OFFLINE.
		mCurrentSearchType = SearchType.OFFLINE;
		CldLog.p("离线搜索");

		// The offline work runs on a new thread, so the listener is called from that thread, not
		// the caller's.
		new Thread(new Runnable() {
			public void run() {
				// Holds the search's lock while clearing and filling a page, the same lock that a
				// new search, searchOnline and an online answer (onGetResult) take.
				synchronized (CldPoiSearch.this) {

					// The page number comes from the option, which setPageNum may have changed.
					pageNum = mPoiSearchOption.pageNum;
					sRBuilder.clear();
					int districtId = mPoiSearchOption.districtId;

					// The district is resolved the same way as in doSearch and saved on the option
					// for later pages.
					if (districtId <= 0) {
						districtId = getCityIdInBound(getMapCenter());
						mPoiSearchOption.districtId = districtId;
					}

					// Only page 0 runs the engine search and sets totalCount; later pages read
					// items from the engine's existing result set.
					if (pageNum == 0) {
						// 首页代表搜索
						if (districtId > 0)
							searchOfflineInCity(districtId);
					}

					if (districtId > 0) {// 在某个城市内搜素
						getOfflineResultOnCitySearch();
					} else {// 未获取到城市
						// A new empty builder replaces the shared one, and the listener gets code
						// -1 with an empty list.
						sRBuilder = Search.SearchResult.newBuilder();
						CldPoiResult poiResult = new CldPoiResult();

						poiResult.setPois(sRBuilder.getPoisList());
						if (poiSearchListner != null) {
							poiSearchListner.onGetPoiSearchResult(-1, poiResult);
						}
					}

				}
			}
		}).start();

	}

	/**
	 * 获取地图中心点
	 * @return 地图中心点
	 */
	private HPDefine.HPWPoint getMapCenter() {
		// Reads the center from the engine's map view; callers pass it to getCityIdInBound, which
		// then ignores the option's coordinates.
		HPSysEnv mSysEnv = CldNvBaseEnv.getHpSysEnv();
		HPMapView mMapView = mSysEnv.getMapView();
		HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
		mMapView.getCenter(2, mHPWPoint);
		return mHPWPoint;
	}

	/**
	 * <pre>
	 * 在城市范围内搜索，此时后台用cityid来取得离线数据
	 * </pre>
	 * @param districtId
	 */
	private void searchOfflineInCity(int districtId) {
		// The engine's earlier results are cleared and online mode is turned off before two engine
		// settings are changed and the search starts around the map center.
		Log.v("CLDLOG", "searchOfflineInCity districtId:" + districtId);
		HPDefine.HPWPoint wPoint = CldMapApi.getNMapCenter();
		poISearchApi.cleanResult(1);
		poISearchApi.switchOnline(0);
		HPPOISearchAPI.HPPSSysSettings sysSettings = new HPPOISearchAPI.HPPSSysSettings();
		poISearchApi.getSysSettings(sysSettings);
		sysSettings.setlMaxNumOfClildren(50);
		sysSettings.setBlUseRPOI((byte) 3);
		poISearchApi.setSysSettings(sysSettings);
		// When the keyword maps to one or more categories, the search uses their type codes with
		// an empty keyword; otherwise it uses the plain keyword.
		List<HPDefine.HPLongResult> categoryIdList = SearchCategory.getCategoryIdList(keyWords.trim());
		if (categoryIdList.size() >= 1) {
			HPDefine.HPLongArrayResult typeCodeArray = new HPDefine.HPLongArrayResult();

			int[] typeCodes = new int[categoryIdList.size()];
			for (int i = 0; i < typeCodes.length; i++) {
				typeCodes[i] = categoryIdList.get(i).getData();
			}
			typeCodeArray.setArrayList(typeCodes);
			if (typeCodes.length > 0) {
				// The engine's return value becomes totalCount, which getOfflineResultOnCitySearch
				// uses to bound the page.
				totalCount = poISearchApi.search("", 0, wPoint, districtId, typeCodes, typeCodes.length);
			} else {
				totalCount = poISearchApi.search(keyWords, 0, wPoint, districtId, null, 0);
			}

		} else {

			totalCount = poISearchApi.search(keyWords, 0, wPoint, districtId, null, 0);
		}

	}

	/**
	 * 获取离线城市搜索当前页的结果
	 */
	private void getOfflineResultOnCitySearch() {
		// Reads one page of offline items. With totalCount 25 and pageCapacity 10, page 2 reads
		// indexes 20 to 24 because max is capped at 25, and page 3 reads nothing because 25 is not
		// greater than 30.
		HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
		HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
		int result = -1;
		CldLog.p("离线搜索数据 ");

		int count = 0, i = 0;
		int pageCapacity = mPoiSearchOption.pageCapacity;
		// Sorts the engine's result set before items are read by index.
		poISearchApi.sort(4);
		if (totalCount > pageNum * pageCapacity) {

			int max = totalCount >= (pageNum + 1) * pageCapacity ? (pageNum + 1) * pageCapacity : totalCount;

			for (i = pageNum * pageCapacity, count = 0; i < max; i++) {
				// Items whose getItem call is not 0 are skipped, and count only grows for kept
				// items, so the result list stays without gaps.
				result = poISearchApi.getItem(i, poi, description);
				// 代表获取到离线数据
				if (result == 0) {
					//获取district
					int districtId = poi.getDistrictID();
					long parentId = CldSearchUtils.getParentDistrictID(sysEnv, districtId);
					String parentDistrictName = CldSearchUtils.getDistrictName(sysEnv, (int) parentId);
					// 得到结果设置
					String address = parentDistrictName + description.getDistrictName();
					Spec.PoiSpec.Builder mPoiSpecBuilder = Spec.PoiSpec.newBuilder();
					mPoiSpecBuilder.setAddress(address);
					mPoiSpecBuilder.setXy(Common.GeoPoint.newBuilder().setX(poi.getX()).setY(poi.getY()));
					mPoiSpecBuilder.setName(poi.getName());
					// A negative UID is reported as id "0".
					if (description.getlUID() >= 0) {
						mPoiSpecBuilder.setId(description.getlUID() + "");
					} else {
						mPoiSpecBuilder.setId("0");
					}

					mPoiSpecBuilder.setDistance((int) CldSearchUtils.getDinstance(poi.getX(), poi.getY()));
					mPoiSpecBuilder.setTypeCode(poi.getTypeCode());
					Spec.PoiSpec mPoiSpec = mPoiSpecBuilder.build();
					CldLog.p("poi.getName() =" + poi.getName());
					sRBuilder.addPois(count, mPoiSpec);
					count++;
				}
			}
		}
		// The count is the full total from the engine, not the size of this page.
		sRBuilder.setCount(totalCount);
		if (poiSearchListner != null) {
			CldLog.p("sRBuilder.getCount() = " + sRBuilder.getCount());
			CldLog.p("sRBuilder.getPoisCount() = " + sRBuilder.getPoisCount());
			// pageNum advances and the type is set only when a listener is registered and this
			// page produced at least one item.
			if (sRBuilder.getPoisCount() > 0) {
				pageNum++;
			}
			sRBuilder.setType(Search.SearchResultType.RESULT_SEARCH);
			CldPoiResult poiResult = new CldPoiResult();
			poiResult.setPois(sRBuilder.getPoisList());
			poiResult.setTotalCount(totalCount);
			poiSearchListner.onGetPoiSearchResult(0, poiResult);

		}
	}

	/**
	 * <pre>
	 * 获取区域搜索中心点CityID - 内部使用
	 * </pre>
	 * 
	 * @return CityID
	 */

	private int getCityIdInBound(HPDefine.HPWPoint center) {
		// With no center and a zero x or y in the option the result is 0, which callers treat as
		// no district found.
		int cityid = 0;
		HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		if (center == null) {
			if (mPoiSearchOption.x == 0 || mPoiSearchOption.y == 0) {
				return cityid;
			} else {
				point.setX(mPoiSearchOption.x);
				point.setY(mPoiSearchOption.y);
			}
		} else {
			point.setX(center.getX());
			point.setY(center.getY());
		}

		HPDefine.HPLongResult result = new HPDefine.HPLongResult();
		// The coordinate is resolved to a district id; on success the district's parent id is
		// returned instead, so a point inside district D yields D's parent. On error the result is
		// 0.
		poISearchApi.getDistrictIDByCoord(point, 20, result);
		Log.v("CLDLOG", "getCityIdInBound HPLongResult errorCode:" + result.getErrorCode() + ";citiid:"
				+ result.getData());
		if (result.getErrorCode() == 0) {
			cityid = result.getData();
			HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
			HPPOISearchAPI pPoiSearch = sysEnv.getPOISearchAPI();
			pPoiSearch.getDistrictInfo(cityid, districtInfo, null);
			cityid = (int) districtInfo.getParentID();
		}
		
		return cityid;

	}

	/**
	 * <pre>
	 * 离线--区域搜索数据
	 * </pre>
	 */
	private void searchOfflineInBound() {
		poISearchApi.cleanResult(6);
		poISearchApi.switchOnline(0);
		if (mPoiSearchOption.latLngBounds == null) {
			return;
		}
		HPDefine.HPWPoint northeast = mPoiSearchOption.latLngBounds.northeast;
		HPDefine.HPWPoint southwest = mPoiSearchOption.latLngBounds.southwest;
		HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		/* 计算中心点和半径 */
		point.setX(southwest.getX() + (northeast.getX() - southwest.getX()) / 2);
		point.setY(northeast.getY() + (southwest.getY() - northeast.getY()) / 2);
		HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
		double radius = mathAPI.getLengthByMeter((int) point.getX(), (int) point.getY(), (int) northeast.getX(),
				(int) northeast.getY());
		// 半径不超过10km
		if (radius > 10000.0) {
			radius = 10000.0;
		}
		List<HPDefine.HPLongResult> categoryIdList = SearchCategory.getCategoryIdList(mPoiSearchOption.keyword);

		if (categoryIdList.size() > 1) {
			poISearchApi.directSearchNearby(
					categoryIdList.toArray(new HPDefine.HPLongResult[categoryIdList.size()]), categoryIdList.toArray().length,
					"", 0, point, (int) radius);
		} else {
			HPPOISearchAPI.HPPSTypeInfo in_typeInfo = null;
			String keyword = "";
			// 得到搜索categoryid
			if (categoryIdList.size() == 1) {
				if (categoryIdList.get(0) != null && categoryIdList.get(0).getData() > 0) {
					in_typeInfo = new HPPOISearchAPI.HPPSTypeInfo();
					in_typeInfo.setID(categoryIdList.get(0).getData());
				} else {
					keyword = mPoiSearchOption.keyword;
				}
			} else {
				keyword = mPoiSearchOption.keyword;
			}

			poISearchApi.searchNearby(in_typeInfo, keyword, 0, point, (int) radius);
		}

	}

	/**
	 * 判断是否有下一页数据
	 * @return true表示有下一页
	 */
	public boolean isHaveMore() {
		// Uses the pageNum that was advanced after the last page: with totalCount 25 and
		// pageCapacity 10, pageNum 2 gives 20 < 25, so true, and pageNum 3 gives 30, so false.
		boolean isHave = false;
		int pageCapacity = mPoiSearchOption.pageCapacity;
		if (totalCount > 0 && pageNum * pageCapacity < totalCount) {
			isHave = true;
		}
		return isHave;
	}

	/**
	 * <pre>
	 * 获取detail搜索
	 * </pre>
	 * 
	 * @param option 详细poi
	 */
	public synchronized void getDetail(final CldPoiDetailOption option) {
		// Only a positive POI id with a network goes online; every other case builds the detail
		// from the option's own fields.
		long poiId = option.poiId;// poi ID
		final String poiName = option.poiName;
		final String districtName = option.districtName;

		if (option.poiId > 0) {
			if (CldPhoneNet.isNetConnected()) {

				CldKPoiSearchAPI.CldSearchParam param = new CldKPoiSearchAPI.CldSearchParam();
				param.keyword = poiId + "";
				// 获取搜素来源标示
				param.searchFrom = option.searchFrom;
				CldKPoiSearchAPI.getInstance().getPoiDetail(param, new CldKPoiSearchAPI.ICldSearchResultListener() {

					@Override
					public void onResult(int errCode, Search.SearchResult result) {
						// This local builder hides the shared field, so detail lookups leave the
						// shared search result untouched.
						Search.SearchResult.Builder sRBuilder;
						if (result != null) {
							sRBuilder = result.toBuilder();
						} else {
							sRBuilder = Search.SearchResult.newBuilder();
						}
						if (errCode == 0) {
							int size = result.getPoisList().size();
							if (size > 0) {
								// Only the first POI of the answer is used.
								for (int i = 0; i < size && i < 1; i++) {
									// 获取 poispec
									Spec.PoiSpec mPoiSpec = result.getPoisList().get(i);
									Common.GeoPoint.Builder geoBuilder = Common.GeoPoint.newBuilder();
									// 转化为标准2D坐标
									geoBuilder.setX((int) (mPoiSpec.getXy().getX() * 3.6));
									geoBuilder.setY((int) (mPoiSpec.getXy().getY() * 3.6));

									// 获取详细地址
									String address = "";

									// A caller-given district name replaces the address only when
									// it differs from the POI's address; with no district name, an
									// empty address is filled from province, city and district.
									if (!TextUtils.isEmpty(districtName)) {
										if (!districtName.equals(mPoiSpec.getAddress())) {
											address = districtName;
										}
									} else {
										if (TextUtils.isEmpty(mPoiSpec.getAddress())) {
											address = mPoiSpec.getPcd().getProvince() + mPoiSpec.getPcd().getCity()
													+ mPoiSpec.getPcd().getDistrict();
										}
									}

									// Sub-POIs get converted coordinates and, when empty, the
									// chosen address or the parent's own address.
									Spec.SubPois.Builder mSubPois = mPoiSpec.getSubPois().toBuilder();
									for (int j = 0; j < mSubPois.getPoisList().size(); j++) {
										Spec.PoiSpec mSPoiSpec = mSubPois.getPoisList().get(j);
										String mSubPoiAdress = mSPoiSpec.getAddress();
										if (TextUtils.isEmpty(mSubPoiAdress)) {
											// 地址为空时设置为主poi的地址
											mSubPoiAdress = address;
											if (TextUtils.isEmpty(mSubPoiAdress)) {
												mSubPoiAdress = mPoiSpec.getAddress();
											}
										}
										mSubPois.setPois(
												j,
												mSPoiSpec
														.toBuilder()
														.setXy(CldSearchUtils.getGeoBuild(mSPoiSpec.getXy().getX(),
																mSPoiSpec.getXy().getY())).setAddress(mSubPoiAdress));

									}

									// The caller's name overrides the server's only when both are
									// non-empty and different; caller "A" against server "B"
									// reports "A".
									boolean isSetPoiName = false;
									// 获取返回的名字
									if (!TextUtils.isEmpty(poiName) && !TextUtils.isEmpty(mPoiSpec.getName())) {
										if (!mPoiSpec.getName().equals(poiName)) {
											isSetPoiName = true;
										}
									}

									if (!TextUtils.isEmpty(address)) {
										if (isSetPoiName) {
											sRBuilder.setPois(
													i,
													mPoiSpec.toBuilder().setXy(geoBuilder).setAddress(address)
															.setName(poiName).setSubPois(mSubPois));
										} else {
											sRBuilder.setPois(
													i,
													mPoiSpec.toBuilder().setXy(geoBuilder).setAddress(address)
															.setSubPois(mSubPois));
										}
									} else {
										if (isSetPoiName) {
											sRBuilder.setPois(
													i,
													mPoiSpec.toBuilder().setXy(geoBuilder).setName(poiName)
															.setSubPois(mSubPois));
										} else {
											sRBuilder.setPois(i,
													mPoiSpec.toBuilder().setXy(geoBuilder).setSubPois(mSubPois));
										}
									}

								}
								if (poiDetailSearchListner != null) {
									Spec.PoiSpec poiSpec = null;
									if (sRBuilder.getPoisList().size() > 0) {
										poiSpec = sRBuilder.getPois(0);
									} else {
										poiSpec = Spec.PoiSpec.newBuilder().build();
									}
									poiDetailSearchListner.onGetPoiDetailResult(errCode, poiSpec);
								}
								// Returning here keeps the offline fallback below from also
								// firing.
								return;
							}
						}
						// A failed answer or one without POIs falls back to the option's own data.
						getDetailByOffline(option, Search.SearchResult.newBuilder());
					}
				});
			} else {
				getDetailByOffline(option, Search.SearchResult.newBuilder());
			}
		} else {
			getDetailByOffline(option, Search.SearchResult.newBuilder());
		}
	}

	/**
	 * Builds one POI from the caller's option: district name as address, the option's x and y, its
	 * name, and its id as decimal text, so an id of 0 becomes "0". The listener always gets code 0
	 * here.
	 */
	private synchronized void getDetailByOffline(CldPoiDetailOption option,
			Search.SearchResult.Builder builder) {
		builder.clear();

		String poiName = option.poiName;
		int poiX = option.x;
		int poiY = option.y;
		String districtName = option.districtName;
		String poiId = option.poiId + "";

		Spec.PoiSpec.Builder mPoiSpecBuilder = Spec.PoiSpec.newBuilder();
		mPoiSpecBuilder.setAddress(districtName);
		mPoiSpecBuilder.setXy(Common.GeoPoint.newBuilder().setX(poiX).setY(poiY));
		mPoiSpecBuilder.setName(poiName);
		mPoiSpecBuilder.setId(poiId);

		builder.addPois(0, mPoiSpecBuilder.build());
		Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
		errorBuilder.setCode(0);
		builder.setStatus(errorBuilder.build());
		if (poiDetailSearchListner != null) {
			Spec.PoiSpec poiSpec = null;
			if (builder.getPoisList().size() > 0) {
				poiSpec = builder.getPois(0);
			} else {
				poiSpec = Spec.PoiSpec.newBuilder().build();
			}
			poiDetailSearchListner.onGetPoiDetailResult(0, poiSpec);
		}

	}

	/**
	 * <pre>
	 * 推荐搜索
	 * </pre>
	 * @param option 推荐搜索条件
	 * @param mOnPoiRecommendResultListener 结果监听
	 */
	public void searchRecommend(CldPoiRecommandOption option, final OnPoiSearchResultListener mOnPoiRecommendResultListener){
		// Recommendation requests use their own listener and a local builder, so they leave the
		// shared search state alone; paging uses pageNum times pageCapacity, for example page 1
		// with capacity 20 starts at 20.
		CldSapKRpsParm.CldShapeCoords mCldShapeCoords = new CldSapKRpsParm.CldShapeCoords();
		mCldShapeCoords.setX(option.x);
		mCldShapeCoords.setY(option.y);
		CldKPoiSearchAPI.CldSearchParam param = new CldKPoiSearchAPI.CldSearchParam();
		param.keyword = option.keyword;
		param.center = mCldShapeCoords;
		param.start = option.pageNum * option.pageCapacity;
		param.count = option.pageCapacity;
		param.searchFrom = option.searchFrom;
		
		
		CldKPoiSearchAPI.getInstance().getRecommendPoi(param, new CldKPoiSearchAPI.ICldSearchResultListener() {
			@Override
			public void onResult(int errCode, Search.SearchResult result) {
				if (errCode == 0) {
					Search.SearchResult.Builder sRBuilder = result.toBuilder();
					int count = result.getPoisList().size();
					for (int i = 0; i < count; i++) {
						Spec.PoiSpec mPoiSpec = result.getPoisList().get(i);
						Common.GeoPoint.Builder geoBuilder = Common.GeoPoint.newBuilder();
						String address = "";

						// Empty addresses are filled from province, city and district, and
						// coordinates are multiplied by 3.6 like in getDetail.
						if (TextUtils.isEmpty(mPoiSpec.getAddress())) {
							address = mPoiSpec.getPcd().getProvince() + mPoiSpec.getPcd().getCity() + mPoiSpec.getPcd().getDistrict();
							if (!TextUtils.isEmpty(address)) {
								mPoiSpec.toBuilder().setAddress(address);
							}
						}

						geoBuilder.setX((int) (mPoiSpec.getXy().getX() * 3.6));
						geoBuilder.setY((int) (mPoiSpec.getXy().getY() * 3.6));
						if (!TextUtils.isEmpty(address)) {
							sRBuilder.setPois(i, mPoiSpec.toBuilder().setXy(geoBuilder).setAddress(address));
						} else {
							sRBuilder.setPois(i, mPoiSpec.toBuilder().setXy(geoBuilder));
						}

					}

					if (mOnPoiRecommendResultListener != null) {
						CldPoiResult poiResult = new CldPoiResult();
						poiResult.setPois(sRBuilder.getPoisList());
						CldBuslineResult buslineResult = new CldBuslineResult();
						// Bus lines are passed on unchanged, and the totals come from the answer's
						// count fields.
						buslineResult.setBuslines(sRBuilder.getBuslinesList());
						buslineResult.totalCount = sRBuilder.getBuslineCount();
						poiResult.setBusLineResult(buslineResult);
						poiResult.setTotalCount(sRBuilder.getCount());
						poiResult.setSearchInfo(sRBuilder.getInfo());
						mOnPoiRecommendResultListener.onGetPoiSearchResult(errCode, poiResult);
					}
				} else {
					if (mOnPoiRecommendResultListener != null)
						mOnPoiRecommendResultListener.onGetPoiSearchResult(errCode, new CldPoiResult());
				}
				
			}
		});
		
	}

	/**
	 * <pre>
	 * 设置pagenum - 内部使用
	 * </pre>
	 * 
	 * @param pageNum
	 *            要设置的pagenum
	 */
	public void setPageNum(int pageNum) {
		// Updates every option kept from earlier calls, including the converted one that
		// onGetResult and the offline paging read, so the next page request or pending answer sees
		// the new page number.
		if (mPoiSearchOption != null)
			mPoiSearchOption.pageNum = pageNum;
		if (mSmartSearchOption != null)
			mSmartSearchOption.pageNum = pageNum;
		if (mCitySearchOption != null)
			mCitySearchOption.pageNum = pageNum;
		if (mBoundSearchOption != null)
			mBoundSearchOption.pageNum = pageNum;
	}

	/**
	 * <pre>
	 * 将城市搜索条件转成引擎的搜索条件 - 内部使用
	 * </pre>
	 * 
	 * @param option 城市搜索条件
	 * @return CldPoiSearchOption 引擎的搜索条件
	 */
	private static CldPoiSearchOption changeCityOptin2PoiOption(CldPoiCitySearchOption option) {
		// A null option gives a default option. The city id becomes the district id, and no point
		// or bounds are set, so offline fallbacks with no positive id derive the district from the
		// map center.
		CldPoiSearchOption poiSearchOption = new CldPoiSearchOption();
		if (option == null) {
			return poiSearchOption;
		}

		poiSearchOption.districtId = option.cityid;
		poiSearchOption.cityName = option.cityName;
		poiSearchOption.pageCapacity = option.pageCapacity;
		poiSearchOption.pageNum = option.pageNum;
		poiSearchOption.keyword = option.keyword;
		poiSearchOption.searchFrom = option.searchFrom;
		poiSearchOption.lstOfCatgory = option.lstOfCatgory;
		poiSearchOption.isRoutEnd = option.isRoutEnd;
		poiSearchOption.lstOfKv = option.lstOfKv;
		return poiSearchOption;
	}

	/**
	 * <pre>
	 * 智能搜索条件转成引擎的搜索条件 - 内部使用
	 * </pre>
	 * 
	 * @param option
	 *            智能搜索条件
	 * @return CldPoiSearchOption 引擎的搜索条件
	 */
	private static CldPoiSearchOption changeBoundOptin2PoiOption(CldPoiSmartSearchOption option) {
		// The district is set to -1, so offline paths always derive it from the map center. The
		// option's point is used only when both x and y are nonzero, otherwise the current map
		// center is stored.
		CldPoiSearchOption poiSearchOption = new CldPoiSearchOption();
		if (option == null) {
			return poiSearchOption;
		}
		poiSearchOption.pageCapacity = option.pageCapacity;
		poiSearchOption.pageNum = option.pageNum;
		poiSearchOption.keyword = option.keyword;
		poiSearchOption.districtId = -1;
		poiSearchOption.latLngBounds = option.latLngBounds;
		poiSearchOption.lstOfKv = option.lstOfKv;
		poiSearchOption.lstOfCatgory = option.lstOfCatgory;
		poiSearchOption.isRoutEnd = option.isRoutEnd;
		if (option.x != 0 && option.y != 0) {
			poiSearchOption.x = option.x;
			poiSearchOption.y = option.y;
		} else {
			HPDefine.HPWPoint centP = CldMapApi.getNMapCenter();
			poiSearchOption.x = centP.getX();
			poiSearchOption.y = centP.getY();
		}
		poiSearchOption.searchFrom = option.searchFrom;

		return poiSearchOption;
	}

	/**
	 * <pre>
	 * 便捷搜索条件转成引擎的搜索条件 - 内部使用
	 * </pre>
	 * 
	 * @param option
	 *            便捷搜索条件
	 * @return CldPoiSearchOption 引擎的搜索条件
	 */
	private static CldPoiSearchOption changeAreaOptin2PoiOption(CldPoiBoundSearchOption option) {
		// The district is set to -1 and the same point list object is kept, including any corners
		// isOptionEnable added; no center or bounds are set.
		CldPoiSearchOption poiSearchOption = new CldPoiSearchOption();
		if (option == null) {
			return poiSearchOption;
		}
		poiSearchOption.pageCapacity = option.pageCapacity;
		poiSearchOption.pageNum = option.pageNum;
		poiSearchOption.keyword = option.keyword;
		poiSearchOption.districtId = -1;
		poiSearchOption.lstOfPoint = option.lstOfPoint;
		poiSearchOption.lstOfCatgory = option.lstOfCatgory;
		poiSearchOption.searchFrom = option.searchFrom;
		return poiSearchOption;
	}

	/**
	 * <pre>
	 * 内部类，消息监听- 内部使用
	 * </pre>
	 */
	private class CldEngineMsgListener implements ICldEngineMsgListener {

		@Override
		public boolean isNeedHandle(int msgId) {
			// Accepts only message id 1033 and declines all others.
			if (1033 == msgId) {
				return true;
			}
			return false;
		}

		@Override
		public void onMessageReceive(int msgId, int paramInt1, int paramInt2) {
			// The message only produces a log line of its two values; no search state changes.
			int totalNum = paramInt1, downLoadNum = paramInt2;
			switch (msgId) {
			case 1033:
				CldLog.p("关键字搜索返回结果  total:" + totalNum + ", download:" + downLoadNum);
				break;
			}

		}

	}
}
