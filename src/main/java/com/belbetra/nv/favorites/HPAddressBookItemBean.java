/*
 * Holds a favourite address for the UI: a display name, an original name, a district and a world
 * position as longs.
 */
package com.belbetra.nv.favorites;

/**
 * 界面用的收藏地址
 */
public class HPAddressBookItemBean {
	/**
	 * All fields are plain data with matching getters and setters. The strings stay null until
	 * set, and the coordinates stay 0.
	 */
	private String addressName;
	private String addressOriginalName;
	private String addressDistrict;
	private long addressPointX;
	private long addressPointY;

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getAddressOriginalName() {
		return addressOriginalName;
	}

	public void setAddressOriginalName(String addressOriginalName) {
		this.addressOriginalName = addressOriginalName;
	}

	public String getAddressDistrict() {
		return addressDistrict;
	}

	public void setAddressDistrict(String addressDistrict) {
		this.addressDistrict = addressDistrict;
	}

	public long getAddressPointX() {
		return addressPointX;
	}

	public void setAddressPointX(long addressPointX) {
		this.addressPointX = addressPointX;
	}

	public long getAddressPointY() {
		return addressPointY;
	}

	public void setAddressPointY(long addressPointY) {
		this.addressPointY = addressPointY;
	}
}
