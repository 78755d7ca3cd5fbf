/*
 * Runs nearby point-of-interest searches through one shared instance, either by an online service
 * call or through the local engine, and hands each page of results to one registered listener.
 * searchNearby stores the option, picks online or offline from the search pattern, the network
 * state and whether an offline map covers the centre point, then starts a worker thread. Online
 * results arrive in a callback that copies them into the shared sRBuilder and rewrites coordinates
 * and addresses. An offline search ends when the engine posts message 1034, whose handler calls
 * searchFinish, which reads the page out of the engine through HMISearchRunnable. sRBuilder,
 * pageNum and totalCount are shared between these threads and guarded by locking sRBuilder, so
 * init must run before any path touches them.
 */
package com.belbetra.nv.api.search.poi;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.api.search.CldSearchUtils;
import com.belbetra.nv.api.search.busline.CldBuslineResult;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.search.SearchCategory;
import com.belbetra.nv.search.SearchPattern;
import com.belbetra.nv.search.SearchType;
import com.belbetra.ols.api.CldKPoiSearchAPI;
import com.belbetra.ols.api.CldKPoiSearchAPI.CldSearchParam;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldShapeCoords;
import com.belbetra.ols.search.bean.Common.ErrorCode;
import com.belbetra.ols.search.bean.Common.GeoPoint;
import com.belbetra.ols.search.bean.Common.PCD;
import com.belbetra.ols.search.bean.Common.SortType;
import com.belbetra.ols.search.bean.Search.DetailLevel;
import com.belbetra.ols.search.bean.Search.SearchResult;
import com.belbetra.ols.search.bean.Spec;
import com.belbetra.ols.search.bean.Spec.PoiSpec;
import com.belbetra.ols.search.bean.Spec.SubPois;

import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPOIDescription;
import hmi.packages.HPSysEnv;

import java.util.List;

public class CldPoiNearSearch {

	/**
	 * Created on the first getInstance call and then reused, so the engine listener registered in
	 * the constructor is registered once.
	 */
	private static CldPoiNearSearch mCldNearSearch = null;
	/**
	 * Both engine handles are filled lazily by init and kept afterwards; they are null until
	 * searchNearby has run once.
	 */
	private HPSysEnv sysEnv = null;
	private HPPOISearchAPI pPOISearchApi = null;
	/**
	 * Online, this is set from result.getCount() on success; offline, searchFinish sets it from
	 * the engine total. isHaveMore and HMISearchRunnable use it as the upper bound.
	 */
	private int totalCount = 0; // 搜索结果的总数
	private String key = ""; // 记录搜索的关键字
	/**
	 * Records which backend served page 0, so later pages of a SEARCH_ONLINE_TO_OFFLINE query stay
	 * on the same backend.
	 */
	private SearchType mCurrentSearchType = SearchType.ONLINE;
	/**
	 * Made once in init and then cleared and refilled in place, so the same object can serve as
	 * the lock for the worker threads, searchFinish and HMISearchRunnable.
	 */
	private SearchResult.Builder sRBuilder = null;
	private OnPoiSearchResultListener poiSearchListner = null;
	/**
	 * Zero-based page index: each worker thread resets it from the stored option, and it is
	 * incremented after a page with results, so after delivery it points at the next page.
	 */
	private int pageNum = 0; // 搜索的页码
	private SearchPattern mSearchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	private CldEngineMsgListener mEngineMsgListener = null;
	/** 保存的搜索条件对象 */
    private CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
    private DetailLevel mDetailLevel = DetailLevel.DETAIL_REGULAR;
    private SortType mSortType = SortType.SORT_BY_DEFAULT;
	/**
	 * Registers the engine listener so that message 1034 from the engine reaches this instance's
	 * searchFinish.
	 */
	private CldPoiNearSearch() {
		mEngineMsgListener = new CldEngineMsgListener();
		CldEngine.getInstance().registEngineListener(mEngineMsgListener);
	}

	/**
	 * isNeedHandle accepts only message 1034. onMessageReceive reads the first parameter as the
	 * total result count and the second as the number downloaded.
	 */
	private class CldEngineMsgListener implements ICldEngineMsgListener {

		@Override
		public boolean isNeedHandle(int msgId) {
			if (1034 == msgId) {
				return true;
			}
			return false;
		}

		@Override
		public void onMessageReceive(int msgId, int paramInt1, int paramInt2) {
			switch (msgId) {
			case 1034:
				// 周边搜索返回结果
				int total = paramInt1;
				int download = paramInt2; // 已下载的个数
				CldLog.p("周边搜索返回结果  total:" + total + ", download:" + download);
				getInstance().searchFinish(total, download);
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * Not synchronized; every call after the first returns the same object.
	 */
	public static CldPoiNearSearch getInstance() {
		if (null == mCldNearSearch) {
			mCldNearSearch = new CldPoiNearSearch();
		}
		return mCldNearSearch;
	}
	
	/**
	 * Returns the live builder that worker threads clear and refill, not a snapshot; it is null
	 * before the first search.
	 */
	public SearchResult.Builder getSearchResult() {
	    return sRBuilder;
	}
	
	public CldPoiNearSearchOption getPoiNearbySearchOption() {
	    return mPoiNearbySearchOption;
	}
	
	public SearchType getCurrentSearchType(){
		return mCurrentSearchType;
	}
	
	public int getPageNum(){
		return pageNum;
	}
	
	public OnPoiSearchResultListener getPoiSearchListner() {
		return poiSearchListner;
	}

	public void setPoiSearchListner(OnPoiSearchResultListener OnSearchResultListener) {
		this.poiSearchListner = OnSearchResultListener;
	}
	
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
    /**
     * 周边搜索
     * @param options 搜索条件
     */
	public void searchNearby(CldPoiNearSearchOption options) {
		// init has to come first because the no-network branches below write to sRBuilder
		// directly, without starting a thread.
		init();
		
		// The option is kept by reference, and worker threads read its fields later, so changing
		// it after this call changes a search still running.
		mPoiNearbySearchOption = options;
		pageNum = options.pageNum;
		// Page 0 means a new query, so totalCount, key and pageNum are reset before key is set
		// again from the new keyword.
		if (pageNum == 0) {
			clearData();
		}
		key = options.keyword;
		mSortType = options.sortType;
		CldLog.p("pageNum =" + pageNum);
		switch (mSearchPattern) {
		case SEARCH_ONLINE:
			mCurrentSearchType = SearchType.ONLINE;
			// 判断网路
			if (CldPhoneNet.isNetConnected()) {
				searchOnline();
			} else {
				// In online-only mode with no network, the search fails at once: status -1, count
				// 0, and an empty CldPoiResult with code -1, with no thread started.
				ErrorCode.Builder errorBuilder = ErrorCode.newBuilder(); 
				errorBuilder.setCode(-1);
				sRBuilder.setStatus(errorBuilder.build());
				sRBuilder.setCount(0);
				if (poiSearchListner != null) {
	                poiSearchListner.onGetPoiSearchResult(-1, new CldPoiResult());
				}
			}
			break;
		case SEARCH_OFFLINE:
			mCurrentSearchType = SearchType.OFFLINE;
			searchOffline();
			break;
		case SEARCH_ONLINE_TO_OFFLINE:
			// pageNum 等于0， 则为进行新的搜索
			if (pageNum == 0) {
				if (CldPhoneNet.isNetConnected()) {
					mCurrentSearchType = SearchType.ONLINE;
					searchOnline();
				} else {
				    HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
	                mHPWPoint.setX(mPoiNearbySearchOption.x);
	                mHPWPoint.setY(mPoiNearbySearchOption.y);
	                boolean isMapExist = CldMapMgrUtil.isOfflineMapExist(mHPWPoint, null);
	                if(isMapExist){
	                    mCurrentSearchType = SearchType.OFFLINE;
	                    searchOffline();
	                }else{
	                    sRBuilder.clear();
	                    sRBuilder.setCount(0);
	                    ErrorCode.Builder errorBuilder = ErrorCode.newBuilder(); 
	                    errorBuilder.setCode(-1);
	                    sRBuilder.setStatus(errorBuilder.build());
	                    if (poiSearchListner != null) {
	                        poiSearchListner.onGetPoiSearchResult(-1, new CldPoiResult());
	                    }
	                }
				}
			// 当前不是新搜索时，判断之前的搜索类型
			} else {
				// Later pages keep the backend chosen for page 0. An online query that has lost
				// the network fails with -1 rather than switching, because offline paging reads a
				// different result set.
				if (mCurrentSearchType == SearchType.OFFLINE) {
					searchOffline();
				} else {
					if (CldPhoneNet.isNetConnected()) {
						searchOnline();
					} else {
						sRBuilder.clear();
						sRBuilder.setCount(0);
						ErrorCode.Builder errorBuilder = ErrorCode.newBuilder(); 
						errorBuilder.setCode(-1);
						sRBuilder.setStatus(errorBuilder.build());
						if (poiSearchListner != null) {
							poiSearchListner.onGetPoiSearchResult(-1, new CldPoiResult());
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void clearData() {
		totalCount = 0;
		key = "";
		pageNum = 0;
	}

	/**
	 * Each handle is fetched only while null, so repeated searches reuse the same builder and
	 * engine API.
	 */
	private void init() {
		if (null == sRBuilder) {
			sRBuilder = SearchResult.newBuilder();
		}
		if (null == sysEnv) {
			sysEnv = CldNvBaseEnv.getHpSysEnv();
		}
		if (null == pPOISearchApi) {
			pPOISearchApi = sysEnv.getPOISearchAPI();
		}
	}
	
	/**
	 * 从start 到 end 获取数据
	 * 
	 * @param start
	 *            开始索引
	 * @param end
	 *            结束索引
	 */
	public synchronized void getLoadData(int start, int end) {
		// Runs the runnable on the calling thread, not a new one. searchOffline and searchFinish
		// call this while holding the sRBuilder lock, and the runnable takes it again, which Java
		// monitors allow. start is inclusive and end exclusive.
		Runnable mRunnable = new HMISearchRunnable(start, end);
		if (mRunnable != null) {
			mRunnable.run();
		}
	}
	
    /**
     * pageNum counts the pages already delivered. With pageCapacity 10 and totalCount 25, pageNum
     * 2 gives 20 < 25, so true; pageNum 3 gives 30, so false. It is always false while totalCount
     * is 0.
     */
    public boolean isHaveMore() {
        boolean bIsHave = false;
        int pageCapacity = mPoiNearbySearchOption.pageCapacity;
        if (totalCount > 0 && pageNum * pageCapacity < totalCount) {
            bIsHave = true;
        }
        return bIsHave;
    }
	
	/**
	 * 线上搜索
	 */
	private synchronized void searchOnline() {
		// The request is built on a new thread while holding sRBuilder; whether onResult also runs
		// under that lock depends on whether searchNear calls back on the same thread.
		Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (sRBuilder) {
                    sRBuilder.clear();
                    pageNum = mPoiNearbySearchOption.pageNum;
                    
                    HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
                    mHPWPoint.setX(mPoiNearbySearchOption.x);
                    mHPWPoint.setY(mPoiNearbySearchOption.y);
                    
                    CldShapeCoords mCldShapeCoords = new CldShapeCoords();
                    mCldShapeCoords.setX(mPoiNearbySearchOption.x);
                    mCldShapeCoords.setY(mPoiNearbySearchOption.y);
                    int pageCapacity = mPoiNearbySearchOption.pageCapacity;
                    
                    CldSearchParam param = new CldSearchParam();
                    param.keyword = key;
                    param.center = mCldShapeCoords;
                    param.range = mPoiNearbySearchOption.radius;
                    // Offset of the first item on the requested page: pageNum 2 with pageCapacity
                    // 10 asks for items 20 to 29.
                    param.start = pageNum* pageCapacity;
                    param.count = pageCapacity;
                    param.detailLevel = mDetailLevel;
                    param.sortType = mSortType;
                    param.searchFrom = mPoiNearbySearchOption.searchFrom;
                    param.lstOfKV = mPoiNearbySearchOption.lstOfKv;
                    param.lstOfCategory = mPoiNearbySearchOption.lstOfCatgory;
                    
                    CldKPoiSearchAPI.getInstance().searchNear(param, new CldKPoiSearchAPI.ICldSearchResultListener() {
                        
                        @Override
                        public void onResult(int errCode, SearchResult result) {
                            // Reset from the stored option so that the increment below counts from
                            // the page that was requested.
                            pageNum = mPoiNearbySearchOption.pageNum;
                            // Fallback applies only to page 0 of an online-first query that is
                            // still online. An error or a null result switches to offline if a map
                            // covers the centre, or else reports -1. The return keeps the listener
                            // from also getting the failed online result.
                            if (pageNum == 0 && mSearchPattern == SearchPattern.SEARCH_ONLINE_TO_OFFLINE && mCurrentSearchType == SearchType.ONLINE) {
                                if (errCode != 0 || result == null) {
                                   boolean isMapExist = CldMapMgrUtil.isOfflineMapExist(mHPWPoint, null);
                                   if (isMapExist) {
                                       mCurrentSearchType = SearchType.OFFLINE;
                                       searchOffline();
                                   } else {
                                      ErrorCode.Builder errorBuilder = ErrorCode.newBuilder();
                                      errorBuilder.setCode(-1);
                                      sRBuilder.setStatus(errorBuilder.build());
                                      sRBuilder.setCount(0);
                                      if (null != poiSearchListner) {
                                          poiSearchListner.onGetPoiSearchResult(-1, new CldPoiResult());
                                      }
                                   }
                                   return;
                               }
                            }
                            
                            // A null result with a non-zero code becomes an empty message so the
                            // getters below can be called; the builder stays as cleared before the
                            // request.
                            if (null == result) {
                                result = SearchResult.newBuilder().build();
                            }

                            if (0 == errCode) {
                                // After a successful result, sRBuilder holds that result. It is
                                // filled in place, so every synchronized block locks the same object.
                                sRBuilder.clear().mergeFrom(result);
                                totalCount = result.getCount();
                            }

                            if (null != poiSearchListner) {
                                if (0 == errCode) {
                                    int poiSize = result.getPoisList().size();
                                    for (int i = 0; i < poiSize; i++) {
                                        Spec.PoiSpec mPoiSpec = result.getPoisList().get(i);
                                        GeoPoint.Builder geoBuilder = GeoPoint.newBuilder();
                                        // Each online coordinate is scaled by 3.6 and truncated to
                                        // int; for example an x of 100 becomes 360.
                                        geoBuilder.setX((int) (mPoiSpec.getXy().getX() * 3.6));
                                        geoBuilder.setY((int) (mPoiSpec.getXy().getY() * 3.6));
                                        String address = "";
                                        // With no address of its own, the province, city and
                                        // district names are joined in that order; if all three
                                        // are empty, address stays "" and no address override is
                                        // applied below.
                                        if (TextUtils.isEmpty(mPoiSpec.getAddress())){
                                            address = mPoiSpec.getPcd().getProvince() + mPoiSpec.getPcd().getCity() + mPoiSpec.getPcd().getDistrict();
                                            if (!TextUtils.isEmpty(address)) {
                                                mPoiSpec.toBuilder().setAddress(address);
                                            }
                                        }
                                        // Each sub-POI gets coordinates rebuilt through
                                        // CldSearchUtils.getGeoBuild and the parent's PCD. Its
                                        // address is its own, else the parent's joined address,
                                        // else the parent's original address.
                                        SubPois.Builder mSubPois = mPoiSpec.getSubPois().toBuilder();
                                        PCD pcd = mPoiSpec.getPcd();
                                        //子poi 无经纬度，添加经纬度
                                        for (int j = 0; j < mSubPois.getPoisList().size(); j++) {
                                            Spec.PoiSpec mSPoiSpec = mSubPois.getPoisList().get(j);
                                            String tempAddress = mSPoiSpec.getAddress();
                                            if (TextUtils.isEmpty(mSPoiSpec.getAddress())){
                                                tempAddress = address;
                                                if (TextUtils.isEmpty(tempAddress)) {
                                                    tempAddress = mPoiSpec.getAddress();
                                                }
                                            }
                                            mSubPois.setPois(j, mSPoiSpec.toBuilder().setXy(
                                                    CldSearchUtils.getGeoBuild(mSPoiSpec.getXy().getX(),
                                                            mSPoiSpec.getXy().getY())).setPcd(pcd)
                                                            .setAddress(tempAddress));
                                        }
                                        // The rebuilt POI replaces the merged entry at the same
                                        // index i in sRBuilder, so the list order and length from
                                        // the service are kept.
                                        if (!TextUtils.isEmpty(address)) {
                                            sRBuilder.setPois(i, mPoiSpec.toBuilder()
                                                    .setXy(geoBuilder).setAddress(address).setSubPois(mSubPois.build()));
                                        } else {
                                            sRBuilder.setPois(i, mPoiSpec.toBuilder()
                                                    .setXy(geoBuilder).setSubPois(mSubPois.build()));  
                                        }
                                        
                                    }
                                }
                                // pageNum moves on only when the reported count is positive, so an
                                // empty reply leaves isHaveMore and the next request on the same
                                // page.
                                if (result.getCount() > 0) {
                                    pageNum++;
                                }
                                // The listener is called on success and on error alike; on error
                                // the lists come from the builder as it was cleared before the
                                // request.
                                CldPoiResult cldpoiResult = new CldPoiResult();
                                cldpoiResult.setPois(sRBuilder.getPoisList());
                                CldBuslineResult busLineResult = new CldBuslineResult();
                                busLineResult.setBuslines(sRBuilder.getBuslinesList());
                                busLineResult.totalCount = sRBuilder.getBuslineCount();
                                cldpoiResult.setBusLineResult(busLineResult);
                                poiSearchListner.onGetPoiSearchResult(errCode, cldpoiResult);
                            }
                        }
                    });
                }
            }
        });
		mThread.start();
		
	}
	
	/**
	 * 离线搜索
	 */
	private synchronized void searchOffline() {
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (sRBuilder) {
					int pageCapacity = mPoiNearbySearchOption.pageCapacity;
					pageNum = mPoiNearbySearchOption.pageNum;
					sRBuilder.clear();
					HPWPoint mHPWPoint = new HPWPoint();
					mHPWPoint.setX(mPoiNearbySearchOption.x);
					mHPWPoint.setY(mPoiNearbySearchOption.y);
					if (pageNum == 0) {
					    pPOISearchApi.cleanResult(6);
					    pPOISearchApi.switchOnline(0);
						// The keyword is mapped to category IDs. More than one ID searches by all
						// of them with an empty key. Exactly one ID with positive data searches by
						// that category with an empty key. An empty list, a null entry or a
						// non-positive ID searches by the keyword text.
						List<HPDefine.HPLongResult> lst = SearchCategory.getCategoryIdList(mPoiNearbySearchOption.keyword);
						if(lst.size() > 1){
	                        HPDefine.HPLongResult[] cids = lst.toArray(new HPDefine.HPLongResult[lst.size()]);
	                        pPOISearchApi.directSearchNearby(cids, cids.length, "", 0,
	                                mHPWPoint, mPoiNearbySearchOption.radius == -1 ? 10000 : mPoiNearbySearchOption.radius);
						}else{
							HPPOISearchAPI.HPPSTypeInfo category = null;
							String strKey ="";
							if(lst.size() == 1){
							    if((lst.get(0) != null) && (lst.get(0).getData() > 0)){
							        category = new HPPOISearchAPI.HPPSTypeInfo();
							        category.setID(lst.get(0).getData());
							    }else{
							        strKey = key;
							    }
							}else{
							    strKey = key;
							}
							pPOISearchApi.searchNearby(category, strKey, 0,
							        mHPWPoint, mPoiNearbySearchOption.radius == -1 ? 10000 : mPoiNearbySearchOption.radius);
						}
					} else {
						// Page 2 with pageCapacity 10 loads indices 20 up to 30, on this worker
						// thread, while still holding sRBuilder.
						getLoadData(pageNum * pageCapacity, (pageNum + 1) * pageCapacity);
					}
				}
			}
		});
		mThread.start();
		
	}
	
	/**
	 * Copies engine results from start up to end or totalCount, whichever is smaller, into
	 * sRBuilder and always reports code 0 to the listener.
	 */
	protected class HMISearchRunnable implements Runnable {

		private int start;
		private int end;

		public HMISearchRunnable(int startIndx, int endIndx) {
			this.start = startIndx;
			this.end = endIndx;
		}

		@Override
		public void run() {
			synchronized (sRBuilder) {
				sRBuilder.clear();
				CldLog.p("HMISearchRunnable  start" + start);
				CldLog.p("HMISearchRunnable  end" + end);
				// With start 20, end 30 and totalCount 25, items 20 to 24 are read; if totalCount
				// is at most start, no item is read and an empty page is delivered.
				int totalresult = totalCount >= end ? end : totalCount;
				int j = 0;
				for (int i = start; i < totalresult; i++) {
					HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
					HPPOIDescription poiDescri = new HPPOIDescription();

					pPOISearchApi.getNARItem(i, 1, poi, poiDescri);
					// An item with an empty name is taken as the end of the available data; the
					// items already copied are still delivered.
					if (TextUtils.isEmpty(poi.getName())) {
						break;
					}
					PoiSpec.Builder mPoiSpecBuilder = PoiSpec.newBuilder();
					mPoiSpecBuilder.setXy(GeoPoint.newBuilder().setX(poi.getX()).setY(poi.getY()));
					mPoiSpecBuilder.setName(poi.getName());
					PCD pcd = mPoiSpecBuilder.getPcd();
					long districtID = 0;
					long ppID = 0;
					long pppID = 0;
					String parentDistrictNames = "";
					String Address = "";
					districtID = poi.getDistrictID();
					// 拼接上两级行政区名称
					ppID = CldSearchUtils.getParentDistrictID(sysEnv, (int) districtID);
					parentDistrictNames = CldSearchUtils.getDistrictName(sysEnv, (int) ppID);
					pppID = CldSearchUtils.getParentDistrictID(sysEnv, (int) ppID);
					parentDistrictNames = CldSearchUtils.getDistrictName(sysEnv, (int) pppID) + parentDistrictNames;
					if (null != pcd) {
						Address = parentDistrictNames + poiDescri.getDistrictName();
					}
					if (TextUtils.isEmpty(Address)) {
						mPoiSpecBuilder.setAddress(poiDescri.getDistrictName());
					} else {
						mPoiSpecBuilder.setAddress(Address);
					}
					mPoiSpecBuilder.setDistance(poi.getDistance());
					mPoiSpecBuilder.setTypeCode(poi.getTypeCode());
					// A negative UID is stored as the id "0".
					if(poiDescri.getlUID() >= 0){
                        mPoiSpecBuilder.setId("" + poiDescri.getlUID());
                    }else{
                        mPoiSpecBuilder.setId("0");
                    }
					Spec.PoiSpec mPoiSpec = mPoiSpecBuilder.build();
					// j starts at 0 after the clear, so the page's items sit at indices 0 and up
					// whatever start was.
					sRBuilder.addPois(j++, mPoiSpec);
				}
				// pageNum moves on only for a non-empty page, keeping isHaveMore and the next
				// getLoadData range on the same page otherwise.
				if (sRBuilder.getPoisList().size() > 0 || sRBuilder.getBuslinesList().size() > 0) {
					pageNum++;
				}
				ErrorCode.Builder errorBuilder = ErrorCode.newBuilder(); 
				errorBuilder.setCode(0);
				sRBuilder.setStatus(errorBuilder.build());
				// POIs come from the built message, while bus lines, their count and the search
				// info are read from the builder.
				SearchResult sResult = sRBuilder.build();
				if (null != poiSearchListner) {
	                CldPoiResult cldpoiResult = new CldPoiResult();
	                cldpoiResult.setPois(sResult.getPoisList());
	                CldBuslineResult busLineResult = new CldBuslineResult();
	                busLineResult.setBuslines(sRBuilder.getBuslinesList());
	                busLineResult.totalCount = sRBuilder.getBuslineCount();
	                cldpoiResult.setBusLineResult(busLineResult);
	                cldpoiResult.setSearchInfo(sRBuilder.getInfo());
	                poiSearchListner.onGetPoiSearchResult(0, cldpoiResult);
				}
				CldLog.p("HMISearchRunnable  搜索结束");
			}
		}

	}
	
	/**
	 * 周边搜索更新列表
	 * @param total 搜索结果总数
	 * @param download 已下载的个数
	 */
	 public synchronized void searchFinish(int total, int download) {
		// Runs on the engine's callback thread. The total is stored through getInstance, which is
		// this same object. download and end are only logged, and the page is loaded from pageNum,
		// which is 0 for a new query, giving indices 0 to pageCapacity.
		synchronized (sRBuilder) {
			CldPoiNearSearch cldNearSearch = CldPoiNearSearch.getInstance();
			cldNearSearch.setTotalCount(total);
			int downlaodNum = download;
			CldLog.p("周边搜索搜索结果已下载的总数 " + " downLoadNum" + downlaodNum);
			int end = downlaodNum-1;
			CldLog.p("周边搜索搜索结果已下载的总数 " + " end" + end);
			int pageCapacity = mPoiNearbySearchOption.pageCapacity;
			if (total > 0) {
				getLoadData(pageNum * pageCapacity, (pageNum + 1) * pageCapacity);
			} else {
				// A total of zero or less clears the builder and reports -1 with an empty
				// CldPoiResult instead of reading from the engine.
				sRBuilder.clear();
				sRBuilder.setCount(0);
				ErrorCode.Builder errorBuilder = ErrorCode.newBuilder(); 
				errorBuilder.setCode(-1);
				sRBuilder.setStatus(errorBuilder.build());
				if (poiSearchListner != null) {
	                poiSearchListner.onGetPoiSearchResult(-1, new CldPoiResult());
				}
			}
		}
	 }
}
