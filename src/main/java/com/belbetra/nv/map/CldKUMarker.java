/*
 * A map marker for another user. It adds a display level, a border image, a speed and a speed text
 * colour to the base marker.
 */
package com.belbetra.nv.map;

/**
 * K友标注：图标，显示级别1时上方带边框图片和车速
 */
public class CldKUMarker extends MapMarker {
	/**
	 * Level 1 shows the border and speed. Otherwise only the icon shows.
	 */
	private int showLevel;
	/**
	 * Typed as Object, but expected to be an Integer image UID.
	 */
	private Object borderImg;
	private int speed;
	/**
	 * The text colour for the speed, as a packed int colour. It is the only field with a non-zero
	 * default.
	 */
	private int speedTextColor = 0xFFFFFFFF;

	/** 1：显示边框和车速 */
	public int getShowLevel() {
		return showLevel;
	}

	public void setShowLevel(int showLevel) {
		this.showLevel = showLevel;
	}

	/** 边框图片UID（Integer） */
	public Object getBorderImg() {
		return borderImg;
	}

	public void setBorderImg(Object borderImg) {
		this.borderImg = borderImg;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getSpeedTextColor() {
		return speedTextColor;
	}

	public void setSpeedTextColor(int speedTextColor) {
		this.speedTextColor = speedTextColor;
	}
}
