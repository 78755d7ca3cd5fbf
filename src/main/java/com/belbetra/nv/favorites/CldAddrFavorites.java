/*
 * Static helpers that read and edit the navigation engine's favorite-address book through the
 * HPAddressBookAPI fetched from CldNvBaseEnv on each call. The API holds one current result:
 * search(group, ...) selects a group's items (with -1 the whole book, with defaultGroup the
 * ungrouped items), sort reorders that result, and the code here then calls getItem, setItem and
 * isSameName by position in it, so item access always follows a fresh search and sort. Two
 * position spaces are used: within one group sorted by sort(0, false), as getGroupData,
 * getGroupChild and AddressToDelete use, and within the whole book sorted by sort(0, true), as the
 * name lookups use. Edits end with save(), and several also start a CldFavoritesSync address sync.
 */
package com.belbetra.nv.favorites;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPAddressBookAPI.HPAddressBookItem;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPStringResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CldAddrFavorites {

    /**
     * Group index used for ungrouped addresses: searching it lists items that belong to no group,
     * getAddressDatas labels it "未分组地点", and group() strips it from the selected list so it is
     * never written into an item's group array. It lies outside 0..getGroupCount()-1, so loops
     * over real groups handle it separately.
     */
    public static final int defaultGroup = -2; // 默认组
    
    /**
     * 获取收藏地址数量
     * @return
     */
    public static int getAddressCount(){
        // Number of items the whole-book search (-1) reports; the search also replaces the API's
        // current result, so later index-based calls read the whole book.
        int count = 0;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        count = addressBookApi.search(-1, "", 0, null);
        return  count;
    }
    
    /**
     * 地址收藏图表的 点选测试
     * @param screenX
     * @param screenY
     * @param reqestMaxNum
     */
    public static int hitMyFavoriteAddressIconTest(short screenX, short screenY,int reqestMaxNum){
        // Returns the engine index of the first favorite icon under the screen point, or -1 when
        // nothing is hit or the API is unavailable.
        int hitAddressIndex = -1;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        if (addressBookApi != null) {
            HPLPoint p = new HPLPoint();
            p.setX(screenX);
            p.setY(screenY);
            // Both output arrays are pre-filled with fresh objects because hittest writes into the
            // given slots; with reqestMaxNum 0 they stay empty.
            HPLongResult[] pDrewIndices = new HPLongResult[reqestMaxNum];
            HPLRect[] pRects = new HPLRect[reqestMaxNum];
            for (int i = 0; i < pRects.length; i++) {
                pRects[i] = new HPLRect();
                pDrewIndices[i] = new HPLongResult();
            }

            int selectNum = addressBookApi.hittest(p, pDrewIndices, pRects,
                    reqestMaxNum);
            // Only the first hit is used; with selectNum 3, the result is pDrewIndices[0] and the
            // other two are ignored.
            if (selectNum > 0) {
                hitAddressIndex = pDrewIndices[0].getData();
            }
        }
        return hitAddressIndex;
    }
    
    /**
     * 根据分组的index从引擎中获取数据，封装成数据组
     * 
     * @param groupIndex 分组的序号
     * @return 组信息
     */
    static public GroupIndexData getGroupData(int groupIndex, String groupName) {
        // Builds a GroupIndexData for one group: the search selects the group's items, sort(0,
        // false) fixes their order, and the loop reads positions 0..count-1 of that sorted result,
        // so these list positions match getGroupChild and deleteAddressSelected, which sort the
        // same way.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        int addressItemNum = addressBookApi.search(groupIndex, "", 0, null);
        // Must come after the search and before the getItem calls; reading items in another order
        // would make list positions disagree with the group positions used for deletion.
        addressBookApi.sort(0, false);

        // 获取地址收藏组名
        HPStringResult groupname = new HPStringResult();
        // Fills groupname with the engine's stored name for this group; it is only used when the
        // caller passes no name.
        addressBookApi.getGroupInfo(groupIndex, groupname, 31, null);

        GroupIndexData groupIndexData = new GroupIndexData();

        ArrayList<HPAddressBookItemBean> addressList = groupIndexData.getAddressList();// 某一个组里的所有收藏地址

        // A non-empty caller-supplied name takes precedence over the engine's group name.
        if (TextUtils.isEmpty(groupName)) {
            groupIndexData.setGroupName((String) groupname.getArrayList());
        } else {
            groupIndexData.setGroupName(groupName);
        }

        // Shared scratch buffer, reset before each use inside the loop.
        String uiName = "";
        // 获取单个地址
        for (int i = 0; i < addressItemNum; i++) {
            HPAddressBookItem addressbookItem = new HPAddressBookItem();
            addressBookApi.getItem(i, addressbookItem);
            HPAddressBookItemBean addressBookItemBean = new HPAddressBookItemBean();
            addressBookItemBean.setAddressName(addressbookItem.getName());

            // Names holding a "[=...]" part have the text from the first "[=" through the first
            // "]" removed from the item: "Home[=x]A" gives index1 4, index2 7 and the name "Home"
            // + "A" = "HomeA".
            if (!TextUtils.isEmpty(addressbookItem.getName())
                    && addressbookItem.getName().contains("[=")
                    && addressbookItem.getName().contains("]")) {
                uiName = "";
                int index1 = addressbookItem.getName().indexOf("[=");
                int index2 = addressbookItem.getName().indexOf("]");
                if (index1 >= 0 && index2 >= 0) {
                    uiName = addressbookItem.getName().substring(0, index1)
                            + addressbookItem.getName().substring(index2 + 1);
                    addressbookItem.setName(uiName);
                }
            }
            // Map coordinates are copied straight from the engine point into the bean.
            addressBookItemBean.setAddressPointX(addressbookItem.getPoint()
                    .getX());
            addressBookItemBean.setAddressPointY(addressbookItem.getPoint()
                    .getY());

            // Original name and district are only set when the engine value is non-empty, so
            // otherwise the bean keeps its own default.
            if (!TextUtils.isEmpty(addressbookItem.getUserName())) {
                addressBookItemBean.setAddressOriginalName(addressbookItem
                        .getUserName());
            }
            if (!TextUtils.isEmpty(addressbookItem.getAddress())) {
                addressBookItemBean.setAddressDistrict(addressbookItem
                        .getAddress());
            }
            addressList.add(addressBookItemBean);
        }
        return groupIndexData;
    }
    
    /**
     * 设置地址的分组
     * @param position 由编辑页面传过来的收藏地址的顺序（主要用于设置） 
     * 也可以根据地址名称获取顺序
     * @param currentName
     * @param address
     * @param originalName
     * @param mHPoint
     * @param groupIndexs
     */
    static public void setGroup(int position, String currentName, 
            String address, String originalName, HPWPoint mHPoint, short[] groupIndexs){
        // Rebuilds the item from the arguments and overwrites the entry at position, so any field
        // not passed here is replaced rather than kept. The position is used as given; group()
        // shows the usual source, getAddressPosition, which leaves the whole book sorted by name
        // as the current result. Saves but does not start a sync.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        HPAddressBookItem targetAddressBook = new HPAddressBookItem();
        targetAddressBook.setPoint(mHPoint);
        targetAddressBook.setName(currentName);
        targetAddressBook.setAddress(address);
        if (!TextUtils.isEmpty(originalName)) {
            targetAddressBook.setUserName(originalName);
        } 
        // Group array and group count are always written as a pair: a null array with count 0, or
        // the array with its length.
        if(groupIndexs==null){
            targetAddressBook.setGroupIndex(null);
            targetAddressBook.setB10GroupNum(0);
        }else{
            targetAddressBook.setGroupIndex(groupIndexs);
            targetAddressBook.setB10GroupNum(groupIndexs.length);
        }
        addressBookApi.setItem(position, targetAddressBook);
        addressBookApi.save();
    }
    
    /**
     * 获取这个地址属于哪个组，返回组下标（short[] groupIndexs=getGroupsByPoi("白云机场")）
     * 
     * @param addressName
     * @return
     */
    static public short[] getGroupsByPoi(String addressName) {
        // Finds the item by name in the whole book sorted by name and returns its group indexes;
        // the array is null for an ungrouped item. Leaves the whole book as the current result.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        // 将全部收藏地址做为参考基准对象
        addressBookApi.search(-1, "", 0, null);
        // 将参考基准对象按名称排序
        addressBookApi.sort(0, true);
        int samename_ = addressBookApi.isSameName(addressName, -1);
        HPAddressBookItem out_pAddressBook_ = new HPAddressBookItem();
        addressBookApi.getItem(samename_, out_pAddressBook_);
        return out_pAddressBook_.getGroupIndex();
    }
    
    /**
     * 获取这个地址属于哪个组，返回组下标
     * 
     * @param addressName
     * @return
     */
    static public List<Short> getGroupLstsByPoi(String addressName) {
        // Same lookup as getGroupsByPoi, with the indexes boxed into a new list; an item in groups
        // 0 and 3 gives [0, 3].
        List<Short> list = new ArrayList<Short>();
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        // 将全部收藏地址做为参考基准对象
        addressBookApi.search(-1, "", 0, null);
        // 将参考基准对象按名称排序
        addressBookApi.sort(0, true);
        int samename_ = addressBookApi.isSameName(addressName, -1);
        HPAddressBookItem out_pAddressBook_ = new HPAddressBookItem();
        addressBookApi.getItem(samename_, out_pAddressBook_);
        short[] groups = out_pAddressBook_.getGroupIndex();
        // Null for an ungrouped item, as in getGroupsByPoi: an empty list.
        for (int i = 0; groups != null && i < groups.length; i++) {
            list.add(groups[i]);
        }
        return list;
    }
    
    /**
     * 重命名收藏地址
     * @param oldAddress
     * @param newAddress
     */
    static public void renameAddress(String oldAddress, String newAddress){
        // Looks the item up by its old name in the name-sorted whole book, changes only the name
        // on the read copy so point, address, original name and groups are kept, writes it back at
        // the same position, saves and starts a sync.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        // 将全部收藏地址做为参考基准对象
        addressBookApi.search(-1, "", 0, null);
        // 将参考基准对象按名称排序
        addressBookApi.sort(0, true);
        int position = addressBookApi.isSameName(oldAddress, -1);
        HPAddressBookItem out_pAddressBook = new HPAddressBookItem();
        addressBookApi.getItem(position, out_pAddressBook);
        out_pAddressBook.setName(newAddress);
        addressBookApi.setItem(position, out_pAddressBook);
        addressBookApi.save();
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
    }
    
    /**
     * 是否存在此收藏地址名称
     * @param addressName
     * @return
     */
    static public boolean isExsitAddressName(String addressName){
        // True when isSameName finds the name (position 0 or more) in the name-sorted whole book.
        boolean isExsit = false;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        // Names of 20 characters or more are cut to their first 20 before the lookup, so a
        // 25-character name is checked by its first 20 characters only; null and empty names are
        // passed through unchanged.
        if (!TextUtils.isEmpty(addressName) && addressName.length() >= 20) {
            addressName = addressName.substring(0, 20);
        }
        // 将全部收藏地址做为参考基准对象
        addressBookApi.search(-1, "", 0, null);
        // 将参考基准对象按名称排序
        addressBookApi.sort(0, true);
        int position = addressBookApi.isSameName(addressName, -1);
        if (position >= 0) {
            isExsit = true;
        } else {
            isExsit = false;
        }
        return isExsit;
    }
    
    /**
     * 重命名组名
     * @param groupIndex
     * @param groupName
     */
    static public void renameGroup(int groupIndex, String groupName){
        // Renames the group in place, saves and starts a sync; no item is changed.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        addressBookApi.renameGroup(groupIndex, groupName);
        addressBookApi.save();
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
    }
    
    /**
     * 添加收藏地址
     * @param wPoint
     * @param poiName
     * @param originalName
     * @param address
     * @return
     */
    static public boolean addAddress(HPWPoint wPoint, String poiName,  String originalName, String address){
        // Adds an ungrouped item; the original name falls back to poiName when none is given. An
        // add result of 0 counts as success and is the only case that saves and syncs.
        boolean isSuccedAdded = false;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        HPAddressBookItem addressBookItem = new HPAddressBookItem();

        addressBookItem.setPoint(wPoint);
        addressBookItem.setName(poiName);

        if (TextUtils.isEmpty(originalName)) {
            addressBookItem.setUserName(poiName);
        } else {
            addressBookItem.setUserName(originalName);
        }
        addressBookItem.setAddress(address);
        // New items carry no group, so count 0 is paired with the null array; they show up under
        // defaultGroup.
        addressBookItem.setGroupIndex(null);// 添加的地址时没有分组的，所以这里传null
        addressBookItem.setB10GroupNum(0);
        int ret = addressBookApi.add(addressBookItem);

        if (ret == 0) {
            isSuccedAdded = true;
            addressBookApi.save();
            CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
            int addressItemNum = addressBookApi.search(-1, "", 0, null);
            addressBookApi.sort(0, true);
            // 获取最后添加的那个地址
            if (addressItemNum > 0) {
                HPAddressBookItem mHPAddressBookItem = new HPAddressBookItem();
                addressBookApi.getItem(addressItemNum - 1, mHPAddressBookItem);
            }
        }else{
            isSuccedAdded = false;
        }
        return isSuccedAdded;
    }
    
    /**
     * 删除组
     * @param groupIndex
     */
    static public void deleteGroup(int groupIndex) {
        // Deletes the group and saves; unlike renameGroup, no sync is started and items are not
        // rewritten here.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        addressBookApi.deleteGroup(groupIndex);
        addressBookApi.save();
    }

    /**
     * 异步获取收藏地址数据
     * @param onFavoritesClick
     */
    public static void getAddressDatas(final OnFavoritesClick onFavoritesClick) {
        // Loads every non-empty group on a new background thread and hands the result to the
        // callback on that same thread, so a callback that touches views must switch threads
        // itself. The map is keyed by group index, defaultGroup included, and the group list keeps
        // the order from getGroupListHaveData. Because search, sort and getItem share the API's
        // current result, the loop depends on no other call replacing that result while it runs.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
                HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();

                AddressDataBeans addressDate = new AddressDataBeans();
                // getGroupListHaveData runs its own searches before the loop; the loop searches
                // each group again because getItem reads the most recent search.
                ArrayList<Integer> grouplist = CldAddrFavorites.getGroupListHaveData();
                Map<Integer, GroupIndexData> addressMap = new HashMap<Integer, GroupIndexData>();
                addressDate.setGroupList(grouplist);
                addressDate.setAddressMap(addressMap);

                for (int i = 0; i < grouplist.size(); i++) {
                    int groupPositon = grouplist.get(i).intValue();
                    int childCount = addressBookApi.search(groupPositon, "", 0,
                            null);
                    if (childCount > 0) {
                        // 获取地址收藏组名
                        HPStringResult groupname = new HPStringResult();
                        // The group name is read after the search and before the sort; only real
                        // groups use it, as defaultGroup gets a fixed label.
                        addressBookApi.getGroupInfo(groupPositon, groupname, 31,
                                null);
                        // Same sort(0, false) as getGroupData, so positions in each list match
                        // those used when deleting by group position.
                        addressBookApi.sort(0, false);
                        GroupIndexData groupIndexData = new GroupIndexData();
                        if (groupPositon == defaultGroup) {
                            groupIndexData.setGroupName("未分组地点");
                        } else {
                            groupIndexData.setGroupName((String) groupname
                                    .getArrayList());
                        }
                        ArrayList<HPAddressBookItemBean> addressList = groupIndexData
                                .getAddressList();// 某一个组里的所有收藏地址
                        // The entry is stored before its list is filled; this works because
                        // addressList is the same list object held by groupIndexData, so later
                        // adds show up in the map.
                        addressMap.put(grouplist.get(i), groupIndexData);

                        String uiName = "";

                        for (int j = 0; j < childCount; j++) {
                            HPAddressBookItem addressbookItem = new HPAddressBookItem();
                            addressBookApi.getItem(j, addressbookItem);
                            HPAddressBookItemBean addressBookItemBean = new HPAddressBookItemBean();
                            // Both the display name and the original name get the "[=...]" part
                            // removed, e.g. "Park[=1]East" becomes "ParkEast".
                            if (!TextUtils.isEmpty(addressbookItem.getName())
                                    && addressbookItem.getName().contains("[=")
                                    && addressbookItem.getName().contains("]")) {
                                uiName = "";
                                int index1 = addressbookItem.getName().indexOf(
                                        "[=");
                                int index2 = addressbookItem.getName().indexOf(
                                        "]");
                                if (index1 >= 0 && index2 >= 0) {
                                    uiName = addressbookItem.getName()
                                            .substring(0, index1)
                                            + addressbookItem.getName()
                                                    .substring(index2 + 1);
                                    addressbookItem.setName(uiName);
                                }

                            }
                            addressBookItemBean.setAddressName(addressbookItem
                                    .getName());
                            addressBookItemBean.setAddressDistrict(addressbookItem
                                    .getAddress());
                            addressBookItemBean
                                    .setAddressPointX(addressbookItem.getPoint()
                                            .getX());
                            addressBookItemBean
                                    .setAddressPointY(addressbookItem.getPoint()
                                            .getY());

                            // The original name is only set when non-empty; otherwise the bean
                            // keeps its default.
                            if (!TextUtils.isEmpty(addressbookItem
                                    .getUserName())) {
                                if (addressbookItem.getUserName().contains("[=")
                                        && addressbookItem.getUserName()
                                                .contains("]")) {
                                    uiName = "";
                                    int index1 = addressbookItem.getUserName().indexOf(
                                                    "[=");
                                    int index2 = addressbookItem.getUserName().indexOf(
                                                    "]");
                                    if (index1 >= 0 && index2 >= 0) {
                                        uiName = addressbookItem.getUserName()
                                                .substring(0, index1)
                                                + addressbookItem.getUserName()
                                                        .substring(index2 + 1);
                                        addressbookItem.setUserName(uiName);
                                    }
                                }
                                addressBookItemBean
                                        .setAddressOriginalName(addressbookItem
                                                .getUserName());
                            }
                            addressList.add(addressBookItemBean);
                        }

                    }
                }
                // A null callback is allowed; the data is then built and dropped.
                if (onFavoritesClick != null) {
                    onFavoritesClick.onFavorites(addressDate);
                }
            }
        });
        thread.start();
    }

    /**
     * 获取有数据的组下标
     * @return
     */
    static public ArrayList<Integer> getGroupListHaveData() {
        // Lists real groups in ascending index order that have at least one item, then
        // defaultGroup last if any ungrouped items exist. With 3 groups where group 1 is empty and
        // 2 items are ungrouped, the result is [0, 2, -2].
        ArrayList<Integer> list = new ArrayList<Integer>();
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        int groups = addressBookApi.getGroupCount();
        CldLog.p("获取到的显示的组");
        for (int i = 0; i < groups; i++) {
            int childCount = addressBookApi.search(i, "", 0, null);
            if (childCount > 0) {
                list.add(i);
                CldLog.p("获取到的显示的组  i =" + i);
            }
        }

        // Checked after the loop so defaultGroup is always the final entry when present.
        int childCount = addressBookApi.search(defaultGroup, "", 0, null);
        if (childCount > 0) {
            list.add(defaultGroup);
            CldLog.p("获取到的显示的组 defaultGroup =" + defaultGroup);
        }
        return list;
    }

    
    /**
     * Default text returned by getSynchTime when nothing is stored for the user.
     */
    private static String synchInfor = "同步收藏，云端备份，永不丢失";
    /**
     * 获取同步时间
     * @return
     */
	public static String getSynchTime(Context mCtx) {
		// Reads the value stored under the login name followed by "synchTime", falling back to
		// synchInfor; a stored empty string or a null result gives "".
		String synchTime="";
        String userName = CldKAccountAPI.getInstance().getLoginName();
		String synchTime_ = CldSetting.getString(userName + "synchTime",
                synchInfor);
		if (synchTime_ != null && synchTime_.length() > 0) {
			synchTime= synchTime_;
		}
		return synchTime;
	}
	
	
	/**
	 * 判断是否有分组信息
	 * @return
	 */
	public static boolean isGroupedAddress() {
	    // True as soon as any real group (0..getGroupCount()-1) has items; ungrouped items under
	    // defaultGroup are not checked, so a book with only ungrouped items gives false.
	    boolean isGroup = false;
	    HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
		int collectGroups = addressBookApi.getGroupCount();
		for (int i = 0; i < collectGroups; i++) {
			// 根据分组算法来搜索地址收藏组,得到最终搜索到的地址结果总量
			int addressItemNum = addressBookApi.search(i, "", 0, null);
			if (addressItemNum > 0) {
				isGroup = true;
				return isGroup;
			}
		}
		return isGroup;
	}
	
    /**
     * One selected address in the grouped list view: group is the group index (possibly
     * defaultGroup) and child is the item's position in that group sorted by sort(0, false), as
     * getGroupChild returns it.
     */
    public static class AddressToDelete{
        int group = 0;
        int child = 0;
        public int getGroup() {
            return group;
        }
        public void setGroup(int group) {
            this.group = group;
        }
        public int getChild() {
            return child;
        }
        public void setChild(int child) {
            this.child = child;
        }
    }
    
	public static void cleanAddressPoi(boolean isSynch){
	    // Deletes items group by group: for each real group and then defaultGroup it deletes
	    // position 0 as many times as that group's search reported. Group definitions stay; one
	    // save covers all deletions, and the sync only runs when isSynch is true.
	    HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
	    HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        int groupCount = addressBookApi.getGroupCount();
        for(int i=0;i<groupCount;i++){
            int addressItemNum = addressBookApi.search(i, "", 0, null);
            for(int j=0;j<addressItemNum;j++){
                addressBookApi.delete(0);
            }
        }
        int addressItemNum = addressBookApi.search(defaultGroup, "", 0, null);
        for(int j=0;j<addressItemNum;j++){
            addressBookApi.delete(0);
        }
        addressBookApi.save();
        if(isSynch){
            CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
        }
	}
    /**
     * 清空全部地点
     */
    static public void cleanAddress() {
        // Items first, with a sync, then the user groups; clearGroupNames saves separately and
        // starts no sync of its own.
        cleanAddressPoi(true);
        clearGroupNames();
    }
    
    /**
     * 清空全部组名
     */
    static private void clearGroupNames(){
        // Deletes every group from index 2 upward, always at index 2, since each deletion moves
        // the remaining higher groups down; with 5 groups, three deletions at index 2 leave groups
        // 0 and 1.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        int groupCount = addressBookApi.getGroupCount();
        for (int i = 2; i < groupCount; i++) {
            addressBookApi.deleteGroup(2);
        }
        addressBookApi.save();
    }
    
    /**
     * 将选中项按组整理，组内序号去重
     * @param selectList
     */
    static private Map<Integer, List<Integer>> formalAddressToDeleted(List<AddressToDelete> selectList) {
        // Groups the selection by group index and drops repeated child positions: [(0,3), (0,1),
        // (0,3), (-2,0)] gives {0: [3, 1], -2: [0]}. Child lists keep insertion order; dataRank
        // sorts them afterward.
        Map<Integer, List<Integer>> mapSelect = new HashMap<Integer, List<Integer>>();
        for (int i = 0; i < selectList.size(); i++) {
            AddressToDelete mAddressToDelete = selectList.get(i);
            int group = mAddressToDelete.getGroup();
            int child = mAddressToDelete.getChild();
            Integer group_ = new Integer(group);
            Integer child_ = new Integer(child);
            if (mapSelect.containsKey(group_)) {
                List<Integer> childList = mapSelect.get(group_);
                if (!childList.contains(child_)) {
                    childList.add(child_);
                }
            } else {
                List<Integer> childList = new ArrayList<Integer>();
                childList.add(child_);
                mapSelect.put(group_, childList);
            }
        }
        return mapSelect;
    }
    
    /**
     * 根据数据层的分组删除
     * @param selectList
     */
    static public void deleteAddressSelected(List<AddressToDelete> selectList){
        // Deletes the selected items from the engine one group at a time. Ranked positions from
        // dataRank allow for earlier removals shrinking the group: selected children [1, 3] become
        // [1, 2], because once position 1 is gone the item that was at 3 sits at 2. HashMap order
        // decides which group is handled first.
        Map<Integer, List<Integer>> mapSelect = CldAddrFavorites.formalAddressToDeleted(selectList);
        Iterator<Map.Entry<Integer, List<Integer>>> mIterator = mapSelect.entrySet().iterator();
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI  addressBookApi = sysEnv.getAddrBookAPI();
        while (mIterator.hasNext()) {
            Map.Entry<Integer, List<Integer>> entry = mIterator.next();
            Integer groupIndex = entry.getKey();
            List<Integer> list = entry.getValue();
            List<Integer> rankList = CldAddrFavorites.dataRank(list);
            for (int i = 0; i < rankList.size(); i++) {
                // Search and sort are repeated on every pass because deletePoiFromGroup runs its
                // own whole-book search, replacing the current result that getItem reads.
                addressBookApi.search(groupIndex, "", 0, null);
                // The child positions come from the group lists, sorted this way.
                addressBookApi.sort(0, false);
                HPAddressBookItem targetAddressBook = new HPAddressBookItem(); 
                int itemSelect = rankList.get(i);
                addressBookApi.getItem(itemSelect,targetAddressBook);
                deletePoiFromGroup(targetAddressBook,groupIndex);
            }
        }
    }
    
    /**
     * 直接删除数据层的数据和序列数据
     * @param groupList
     * @param addressMap
     * @param selectList
     * @return
     */
    public static Map<Integer, GroupIndexData> deleteAddressList(List<Integer> groupList, Map<Integer,GroupIndexData> addressMap,List<AddressToDelete> selectList){
        // Mirrors a deletion in the in-memory data: for each group the deduplicated, ranked
        // positions are removed from that group's list in addressMap, positions past the list's
        // end are skipped, then groupList is rebuilt from the engine and the selection is cleared.
        // Because groupList comes from getGroupListHaveData, it only reflects engine deletions
        // made before this call; map entries for groups that become empty are kept.
        Map<Integer, List<Integer>> mapSelect = CldAddrFavorites.formalAddressToDeleted(selectList);
        Iterator<Map.Entry<Integer, List<Integer>>> mIterator = mapSelect.entrySet().iterator();
        while (mIterator.hasNext()) {
            Map.Entry<Integer, List<Integer>> entry = mIterator.next();
            Integer groupIndex = entry.getKey();
            List<Integer> list = entry.getValue();
            List<Integer> rankList = CldAddrFavorites.dataRank(list);
            GroupIndexData groupIndexData = addressMap.get(groupIndex);
            for(int j=0;j<rankList.size();j++){
                if (groupIndexData.getAddressList().size()>rankList.get(j)) {
                    // intValue() is needed so List.remove(int) removes by position; passing the
                    // Integer would call remove(Object) and look for an element equal to that
                    // number.
                    groupIndexData.getAddressList().remove(rankList.get(j).intValue());
                }
            }
            groupIndexData = addressMap.get(groupIndex);
        }
        // The caller's list objects are cleared and refilled in place rather than replaced.
        groupList.clear();
        groupList.addAll(CldAddrFavorites.getGroupListHaveData());
        selectList.clear();
        return addressMap;
    }
    
    /**
     * 删除地址释义因为后面删除的挤到前面去而导致的错误
     * 因为有多分组的情况，这里记录某一组下的删除，不然范围就有可能涵盖其它组
     */
    public static List<Integer> dataRank(List<Integer> list){
        // Sorts the caller's list in place in ascending order, then subtracts each element's index
        // so the positions stay valid when the items are removed one after another: [5, 2, 7] is
        // sorted to [2, 5, 7] and returns [2, 4, 5]. Input must hold distinct positions, as
        // formalAddressToDeleted gives it.
        ArrayList<Integer> dataList = new ArrayList<Integer>();
            Collections.sort(list, new Comparator<Integer>() {
                public int compare(Integer first, Integer second) {
                    int num1 = first;
                    int num2 = second;
                    if (num1 > num2) {
                        return 1;
                    } else if (num1 < num2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
        });
        for (int i = 0; i < list.size(); i++) {
            Integer position = list.get(i);
            dataList.add(position - i);
        }
        return dataList;
    }

    /**
     * 删除单个地址
     * @param targetAddressBook
     * @param groupID
     */
    static public void deletePoiFromGroup(HPAddressBookItem targetAddressBook,
            int groupID) {

        // Removes the item's membership in groupID. The item is found again by name in the
        // name-sorted whole book, not by point; an item in exactly one group is deleted outright,
        // one in several groups is rewritten without groupID, and an ungrouped item is deleted
        // only when groupID is defaultGroup. Saves after a change; no sync is started.
        String poiName = targetAddressBook.getName();
        String originalName = "";
        // An empty original name is stored back as "" when the item is rewritten.
        if (!TextUtils.isEmpty(targetAddressBook.getUserName())) {
            originalName = targetAddressBook.getUserName();
        }
        HPWPoint mHPoint = targetAddressBook.getPoint();
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        // 将全部收藏地址做为参考基准对象
        addressBookApi.search(-1, "", 0, null);
        // 将参考基准对象按名称排序
        addressBookApi.sort(0, true);
        int samename = addressBookApi.isSameName(poiName, -1);
        HPAddressBookItem out_pAddressBook_ = new HPAddressBookItem();
        addressBookApi.getItem(samename, out_pAddressBook_);
        short[] groupindexs_ = out_pAddressBook_.getGroupIndex();
        if (groupindexs_ != null && groupindexs_.length > 0) {
            short[] groupindexsNew = null;
            if (groupindexs_.length == 1) {
                addressBookApi.delete(samename);
            } else {
                // The new array is one shorter; the loop copies every index other than groupID and
                // stops once the array is full, so [0, 3, 4] with groupID 3 becomes [0, 4].
                groupindexsNew = new short[groupindexs_.length - 1];
                int groupCount = 0;
                for (int j = 0; j < groupindexs_.length; j++) {
                    if (groupID != groupindexs_[j]) {
                        groupindexsNew[groupCount++] = groupindexs_[j];
                        if (groupCount >= groupindexs_.length - 1) {
                            break;
                        }
                    }
                }

                HPAddressBookItem targetAddressBook_ = new HPAddressBookItem();
                targetAddressBook_.setPoint(mHPoint);
                targetAddressBook_.setName(poiName);
                targetAddressBook_.setUserName(originalName);
                // Point, names and address are taken from the item passed in, and the rebuilt item
                // overwrites the entry at the found position.
                targetAddressBook_.setAddress(targetAddressBook
                        .getAddress());
                targetAddressBook_.setGroupIndex(groupindexsNew);
                targetAddressBook_.setB10GroupNum(groupindexsNew.length);
                addressBookApi.setItem(samename, targetAddressBook_);
            }
            addressBookApi.save();
        } else {
            if (groupID == CldAddrFavorites.defaultGroup) {
                addressBookApi.delete(samename);
                addressBookApi.save();
            }
        }
    }
    
    /**
     * 删除全部地点和自建分组
     */
    static public void addressInit(){
        // Same item and group clearing as cleanAddress, but done with a single save at the end
        // followed by one sync.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        // Group count is read once before any deletion; the later group loop uses it to delete
        // every group from index 2 upward.
        int groupCount = addressBookApi.getGroupCount();
        for(int i=0;i<groupCount;i++){
            int addressItemNum = addressBookApi.search(i, "", 0, null);
            for(int j=0;j<addressItemNum;j++){
                addressBookApi.delete(0);
            }
        }
        int addressItemNum = addressBookApi.search(defaultGroup, "", 0, null);
        for(int j=0;j<addressItemNum;j++){
            addressBookApi.delete(0);
        }
        
        for(int i=2;i<groupCount;i++){
            addressBookApi.deleteGroup(2);
        }
        addressBookApi.save();
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
    }
    
    /**
     * 返回二级索引在组内的相对位置
     * @param group
     * @param targetAddressBook
     * @return
     */
    static public int getGroupChild(int group,HPAddressBookItem targetAddressBook){

        // Returns the item's position inside the group's list sorted by sort(0, false), matching
        // by name and exact x and y, or -1 when no item matches; this is the child value
        // AddressToDelete expects.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        int count =  addressBookApi.search(group, "", 0, null);
        addressBookApi.sort(0, false);
        int rank = -1;
        for(int j=0;j<count;j++){
            HPAddressBookItem targetAddressBook_ = new HPAddressBookItem();
            addressBookApi.getItem(j, targetAddressBook_);
            // Items with a null name never match; the point must be equal on both axes, not just
            // near.
            if(targetAddressBook_.getName()!=null&&targetAddressBook_.getName().equals(targetAddressBook.getName())&&
                    targetAddressBook_.getPoint().getX()==targetAddressBook.getPoint().getX()&&targetAddressBook_.getPoint().getY()==targetAddressBook.getPoint().getY()){
                rank=j;
                break;
            }
        }
        return rank;
    }
    
    /**
     * 查询顺序
     * @param addressName
     * @return
     */
    public static int getAddressPosition(String addressName) {
        // Position of the name in the whole book sorted by name, as returned by isSameName
        // (negative when absent). It also leaves that sorted whole book as the current result,
        // which group() relies on before its setItem.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        addressBookApi.search(-1, "", 0, null);
        addressBookApi.sort(0, true);
        return addressBookApi.isSameName(addressName, -1);
    }
    

    /**
     * 分组算法，包括删除单组和编辑分组
     * 调用设置默认组与清空默认组
     * 
     * 
     * @param groupPosition
     * @param selectedList
     * @param targetAddressBook
     * @param mCtx
     */
    public static void group(int groupPosition,List<Short> selectedList,HPAddressBookItem targetAddressBook,Context mCtx){
        // Toggles groupPosition in the caller's selectedList and writes the resulting groups into
        // the item. Adding is refused with a toast once the list already holds 5 entries; e.g. [0,
        // 2] plus 3 gives groups [0, 2, 3], and [0, 2] with 2 again gives [0]. The list is changed
        // in place and the engine is saved.
        boolean isOver = false;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI  addressBookApi = sysEnv.getAddrBookAPI();
        if (selectedList.contains((short) groupPosition)) {
            // The double cast makes remove(Object) run, removing the value; remove((short) x)
            // would pick remove(int) and remove by position.
            selectedList.remove((Short) (short) groupPosition);
        } else {
            if (selectedList.size() >= 5) {
                Toast.makeText(mCtx, "最多只能添加到5个分组", 100).show();
                if (selectedList.size() > 5) {
                    isOver = true;
                }
            } else {
                selectedList.add((short) groupPosition);
            }
        }
        short[] groupindexsNew = null;
        // defaultGroup is dropped before copying so it never enters an item's group array; a list
        // holding only defaultGroup ends up empty and the item is then written as ungrouped.
        if (isOver == false) {
            if (selectedList.size() > 0) {
                if (selectedList.contains((short) CldAddrFavorites.defaultGroup)) {
                    selectedList
                            .remove((Short) (short) CldAddrFavorites.defaultGroup);
                }
                groupindexsNew = new short[selectedList.size()];
                for (int i = 0; i < selectedList.size(); i++) {
                    groupindexsNew[i] = (short) selectedList.get(i);
                }
            }
        } else {
            int count = 0;
            if (selectedList.size() > 5) {

                if (selectedList.contains((short) CldAddrFavorites.defaultGroup)) {
                    selectedList
                            .remove((Short) (short) CldAddrFavorites.defaultGroup);
                }
                // More than 5 entries: defaultGroup is dropped and only the first 5 remaining
                // entries are copied into a 5-slot array.
                groupindexsNew = new short[5];
                for (int i = 0; i < selectedList.size(); i++) {
                    groupindexsNew[i] = (short) selectedList.get(i);
                    count++;
                    if (count == 5) {
                        break;
                    }
                }
            }
            isOver = false;
        }
        if (isOver == false) {
            HPAddressBookItem targetAddressBook_ = new HPAddressBookItem();
            targetAddressBook_.setPoint(targetAddressBook.getPoint());
            targetAddressBook_.setName(targetAddressBook.getName());
            targetAddressBook_.setAddress(targetAddressBook.getAddress());
            targetAddressBook_.setUserName(targetAddressBook.getUserName());
            // An empty selection clears the groups, pairing a null array with count 0 as
            // elsewhere.
            if(selectedList.size()==0){//删除或清空
                targetAddressBook_.setGroupIndex(null);
                targetAddressBook_.setB10GroupNum(0);
            }else{
                targetAddressBook_.setGroupIndex(groupindexsNew);
                targetAddressBook_.setB10GroupNum(groupindexsNew.length);
            }
            // The position is looked up by the original item's name in the name-sorted whole book,
            // and that lookup leaves the same result current for setItem.
            int positon = CldAddrFavorites.getAddressPosition(targetAddressBook.getName());
            addressBookApi.setItem(positon, targetAddressBook_);
        }
        addressBookApi.save();
    }
    
    /**
     * 获取分组数
     * @return
     */
    public static int getAddressGroups() {
        // Number of real groups; the code here uses indexes 0 to this count minus one and treats
        // defaultGroup separately.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI  addressBookApi = sysEnv.getAddrBookAPI();
        return addressBookApi.getGroupCount();
    }
    
    /**
     * 获取分组名称
     * @return
     */
    public static List<HPStringResult> getAddressGroupsData() {
        // Result index equals group index, since groups are read in order 0..count-1; defaultGroup
        // is not included.
        List<HPStringResult> groupList = new ArrayList<HPStringResult>();
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        int groups = addressBookApi.getGroupCount();
        for (int i = 0; i < groups; i++) {
            HPStringResult groupName = new HPStringResult();
            addressBookApi.getGroupInfo(i, groupName, 31, null);
            groupList.add(groupName);
        }
        return groupList;
    }
    
    /**
     * 获取组名
     * @param groupIndex
     * @return
     */
    public static String getGroupName(int groupIndex){
        // Reads the engine name directly; defaultGroup gets no special label here, unlike in
        // getAddressDatas.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        HPStringResult groupName = new HPStringResult();
        addressBookApi.getGroupInfo(groupIndex, groupName, 31, null);
        return (String)groupName.getArrayList();
    }
    
    
    /**
     * 判断是否有这个组
     * @param groupName
     * @return
     */
    public static boolean isExsitGroup(String groupName){
        // isSameGroupName returns 0 or more for a name already in use, negative otherwise.
        boolean isExsit = false;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        int isSame = addressBookApi.isSameGroupName(groupName);
        if(isSame>=0){
            isExsit =  true;
        }else{
            isExsit =  false;
        }
        return isExsit;
    }
    
    /**
     * 新建组
     * @param groupName
     */
    public static boolean createGroup(String groupName){
        // Saves whatever addGroup did, then reports success only when it returned 0; no sync is
        // started.
        boolean isSucced = false;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        int result = addressBookApi.addGroup(groupName, null);
        addressBookApi.save();
        if (result==0){
            isSucced = true;
        }else{
            isSucced = false;
        }
        return isSucced;
    }
    
    /**
     * 加入最后添加的那个组（在已有分组的情况下从搜索页面添加到收藏地址时来时候最后一个组里，一键收藏）
     * @param addressName
     * @return
     */
    public static int addToLastGroup(String addressName){
        // Appends the highest group index (getGroupCount() - 1) to the group array of the item
        // found by name: with 4 groups, [0, 1] becomes [0, 1, 3]. Returns -1 without writing when
        // the item has no groups, otherwise the setItem result after saving and syncing.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        // 将全部收藏地址做为参考基准对象
        addressBookApi.search(-1, "", 0, null);
        // 将参考基准对象按名称排序
        addressBookApi.sort(0, true);
        int position = addressBookApi.isSameName(addressName,-1);
        HPAddressBookItem out_pAddressBook = new HPAddressBookItem();
        addressBookApi.getItem(position, out_pAddressBook);
        short[] groupindexs_ = out_pAddressBook.getGroupIndex();
        short[] groupindexsNew = null;
        if(groupindexs_==null){
            return -1;
        }
        groupindexsNew = new short[groupindexs_.length+1];
        for(int i=0;i<groupindexs_.length;i++){
            groupindexsNew[i] = groupindexs_[i];
        }
        groupindexsNew[groupindexs_.length]=(short) (addressBookApi.getGroupCount()-1);
        
        HPAddressBookItem targetAddressBook = new HPAddressBookItem();
        targetAddressBook.setPoint(out_pAddressBook.getPoint());
        targetAddressBook.setName(out_pAddressBook.getName());
        targetAddressBook.setUserName(out_pAddressBook.getUserName());
        targetAddressBook.setAddress(out_pAddressBook.getAddress());
        targetAddressBook.setGroupIndex(groupindexsNew);
        
        targetAddressBook.setB10GroupNum(groupindexsNew.length);
        int result = addressBookApi.setItem(position, targetAddressBook);
        addressBookApi.save();
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
        return result;
    }

    /**
     * 删除分组
     * @param selectedList
     */
    public static void deleteGroupSelectedList(List<Integer> selectedList){
        // Deletes each selected group after detaching its items; a null list does nothing and the
        // list is cleared afterward. Items in only the deleted group are kept and become
        // ungrouped, unlike deletePoiFromGroup, which deletes them.
        if(selectedList!=null){
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        // Highest index first, so deleting a group does not move the groups still to delete.
        Collections.sort(selectedList, Collections.reverseOrder());
        for (int i = 0; i < selectedList.size(); i++) {
            // 获取分组下地址数
            int count = addressBookApi.search(selectedList.get(i), "",
                    0, null);
            addressBookApi.sort(0, true);
            for (int j = 0; j < count; j++) {
                HPAddressBookItem targetAddressBook = new HPAddressBookItem();
                // Each pass takes its item out of the group and leaves the whole book as the
                // current result, so the next item is the first of the group searched again.
                addressBookApi.search(selectedList.get(i), "", 0, null);
                addressBookApi.sort(0, true);
                addressBookApi.getItem(0, targetAddressBook);
                // 将全部收藏地址做为参考基准对象
                addressBookApi.search(-1, "",
                        0, null);
                // 将参考基准对象按名称排序
                addressBookApi.sort(0, true);
                addressBookApi.isSamePosition(targetAddressBook
                        .getPoint(), -1);
                // The whole-book position is found by name, and the rewrite goes to that position.
                int positon = addressBookApi.isSameName(targetAddressBook.getName(), -1);
                HPAddressBookItem out_pAddressBook = new HPAddressBookItem();
                addressBookApi.getItem(positon, out_pAddressBook);
                short[] groupindexs = out_pAddressBook.getGroupIndex();
                short[] groupindexsNew = null;
                if (groupindexs != null
                        && groupindexs.length > 0) {
                    if (groupindexs.length == 1) {
                        groupindexsNew = null;
                    } else {
                        // The copy assumes the item belongs to the group being deleted, which
                        // holds because it came from that group's search; [1, 4] minus 4 gives
                        // [1].
                        groupindexsNew = new short[groupindexs.length-1];
                        int mCount = 0;
                        for (int k = 0; k < groupindexs.length; k++) {
                            // The Integer is unboxed, so this compares numbers, not objects.
                            if (groupindexs[k] != selectedList.get(i)) {
                                groupindexsNew[mCount++] = groupindexs[k];
                            }
                        }
                    }
                    HPAddressBookItem targetAddressBook_ = new HPAddressBookItem();
                    targetAddressBook_.setPoint(targetAddressBook.getPoint());
                    targetAddressBook_.setName(targetAddressBook.getName());
                    targetAddressBook_.setUserName(targetAddressBook.getUserName());
                    targetAddressBook_.setAddress(targetAddressBook.getAddress());
                    if(groupindexsNew==null){
                        targetAddressBook_.setGroupIndex(null);
                        targetAddressBook_.setB10GroupNum(0);
                    }else{
                        targetAddressBook_.setGroupIndex(groupindexsNew);
                        targetAddressBook_.setB10GroupNum(groupindexsNew.length);
                    }
                    addressBookApi.setItem(positon, targetAddressBook_);
                    addressBookApi.save();
                }
            }
            // Deleted after its items are detached, and saved right away so each pass starts from
            // the stored state.
            addressBookApi.deleteGroup(selectedList.get(i));
            addressBookApi.save();
        }
        selectedList.clear();
        }
    }
    
    /**
     * 在数据层移除单个地址(需要知道每一个组的位置)
     * @param poiPosition
     */
    public static void deletePoiFromAllGroups(int poiPosition){
        // Deletes the entry at poiPosition, whatever groups it is in, saves and syncs; the index
        // is passed straight to delete, so it must be in the same position space that delete uses
        // in deletePoiFromGroup, where it comes from the name-sorted whole book.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        addressBookApi.delete(poiPosition);
        addressBookApi.save();
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
    }
    
    /**
     * 判断数据层是否存在这个地址
     * @param currentName
     * @param originalName
     * @param inPoix
     * @param inPoiy
     * @return
     */
    static public int isExsitAddress(String currentName,String originalName,int inPoix,int inPoiy) {
        // Checks real groups 0..groups-1 and, as the last pass, ungrouped items. A same-named item
        // within 500 units on both axes returns the pass index i immediately, so a match among
        // ungrouped items returns the group count, not defaultGroup. A clash with the same name at
        // another place is only remembered as -1 while scanning continues, so a later near match
        // still wins; -2 means no match.
        int exsitIndex = -2;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI  addressBookApi = sysEnv.getAddrBookAPI();
        int groups = addressBookApi.getGroupCount();
        for (int i = 0; i < groups + 1; i++) {
            int childCount = 0;
            if (i == groups) {
                childCount = addressBookApi.search(defaultGroup, "", 0, null);
            } else {
                childCount = addressBookApi.search(i, "", 0, null);
            }
            for (int j = 0; j < childCount; j++) {
                HPAddressBookItem addressbookItem = new HPAddressBookItem();
                addressBookApi.getItem(j, addressbookItem);
                String typeName = addressbookItem.getUserName();
                String name = addressbookItem.getName();
                // Coordinates are cut to int before comparing, e.g. in 1000 against stored 1400
                // differs by 400 and counts as near.
                int outPoix = (int)addressbookItem.getPoint().getX();
                int outPoiy = (int)addressbookItem.getPoint().getY();
                
                boolean isNear = false;
                if(Math.abs(inPoix-outPoix)<=500&&Math.abs(inPoiy-outPoiy)<=500){
                    isNear = true;
                }
                
                // With a stored original name, that name is compared with originalName when one is
                // given, else with currentName; a display name equal to currentName without a near
                // match yields -1.
                if (!TextUtils.isEmpty(typeName)) {
                    if (!TextUtils.isEmpty(originalName)) {
                        if (typeName.equals(originalName)&&isNear) {
                            exsitIndex = i;
                            return exsitIndex;
                        } else {
                            if (!TextUtils.isEmpty(name)) {
                                if (name.equals(currentName)) {
                                    exsitIndex = -1;
                                }
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(currentName)) {
                            if (typeName.equals(currentName)) {
                                if(isNear){
                                    exsitIndex = i;
                                    return exsitIndex;
                                }else{
                                    if(currentName.equals(name)){
                                        exsitIndex = -1;//不同位置不允许存在同名
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(name)) {
                                    if (name.equals(currentName)) {
                                        exsitIndex = -1;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a stored original name, the display name is compared with
                    // originalName when given, else with currentName.
                    if (!TextUtils.isEmpty(name)) {
                        if (!TextUtils.isEmpty(originalName)) {
                            if (name.equals(originalName)) {
                                if(isNear){
                                    exsitIndex = i;
                                    return exsitIndex;
                                }else{
                                    if(name.equals(currentName)){
                                        exsitIndex = -1;//不同位置不允许存在同名
                                    }
                                }     
                            } else if (name.equals(currentName)) {
                                exsitIndex = -1;
                            }
                        } else {
                            if (!TextUtils.isEmpty(currentName)) {
                                if (name.equals(currentName)) {
                                    if(isNear){
                                        exsitIndex = i;
                                        return exsitIndex;
                                    }else{
                                        exsitIndex = -1;
                                    }
                                    
                                }
                            }
                        }
                    }
                }
            }
        }
        return exsitIndex;
    }
	    
	
	
	/**
	 * 根据固定的渲染图层中所绘制的图标顺序索引返回数据层收藏地址的信息
	 * 用于返回当前地图中 "我的收藏" 中index 对应的收藏地址item 的信息
	 */
	static public HPAddressBookItem getAddressItemByPhysicalPosition(int index) {
        // Reads the item at index in the whole book sorted by name; when index is not below the
        // item count, an empty new item is returned instead of null.
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
        int sum = addressBookApi.search(-1, "", 0, null);
		addressBookApi.sort(0,true);
		HPAddressBookItem out_pAddressBook = new HPAddressBookItem();
		CldLog.p("getAddressItemByPhysicalPosition sum="+sum+"---index="+index);
		if(sum>index){
			addressBookApi.getItem(index, out_pAddressBook);
	    }
        return out_pAddressBook;
    }
	
	

}
