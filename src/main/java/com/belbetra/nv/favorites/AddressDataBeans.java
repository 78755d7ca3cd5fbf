/*
 * Carries favourite addresses for display as a list of group IDs and a map from group ID to that
 * group's data.
 */
package com.belbetra.nv.favorites;

import java.util.ArrayList;
import java.util.Map;

/**
 * 收藏地址界面数据：有数据的组（-2 为未分组）及各组的地址
 */
public class AddressDataBeans {
	/**
	 * Holds only groups that have data, with -2 standing for ungrouped. Both fields are null until
	 * set.
	 */
	private ArrayList<Integer> groupList;
	private Map<Integer, GroupIndexData> addressMap;

	public ArrayList<Integer> getGroupList() {
		return groupList;
	}

	public void setGroupList(ArrayList<Integer> groupList) {
		this.groupList = groupList;
	}

	public Map<Integer, GroupIndexData> getAddressMap() {
		return addressMap;
	}

	public void setAddressMap(Map<Integer, GroupIndexData> addressMap) {
		this.addressMap = addressMap;
	}
}
