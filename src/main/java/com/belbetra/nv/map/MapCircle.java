/*
 * Plain data for a circle overlay: center in world coordinates, radius, edge smoothing, border
 * width and colour, fill colour; nothing is validated here.
 */
package com.belbetra.nv.map;

import hmi.packages.HPDefine;

/**
 * 圆形覆盖物：半径以10000世界坐标单位计
 */
public class MapCircle extends Overlay {
	/**
	 * Null until setPosition is called.
	 */
	private HPDefine.HPWPoint position;
	/**
	 * A radius of 3 means 30000 world units.
	 */
	private int radius = 1;
	/**
	 * Starts at 0, the level with the fewest segments.
	 */
	private int smoothLevel;
	private int borderWidth = 1;
	private int borderColor = 0xFF000000;
	private int fillColor = 0x800000FF;

	public HPDefine.HPWPoint getPosition() {
		return position;
	}

	public void setPosition(HPDefine.HPWPoint position) {
		this.position = position;
	}

	/** 半径（单位10000世界坐标） */
	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/** 0、1、2：30、60、90段 */
	public int getSmoothLevel() {
		return smoothLevel;
	}

	public void setSmoothLevel(int smoothLevel) {
		this.smoothLevel = smoothLevel;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
}
