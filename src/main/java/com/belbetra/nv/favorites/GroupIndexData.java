/*
 * Holds one favourites group: a name and its mutable list of addresses.
 */
package com.belbetra.nv.favorites;

import java.util.ArrayList;

/**
 * 一个分组：组名与组内的收藏地址（列表可直接增删）
 */
public class GroupIndexData {
	private String groupName;
	/**
	 * Final and created once. There is no setter, so callers edit the list returned by
	 * getAddressList in place.
	 */
	private final ArrayList<HPAddressBookItemBean> addressList = new ArrayList<HPAddressBookItemBean>();

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ArrayList<HPAddressBookItemBean> getAddressList() {
		return addressList;
	}
}
