/*
 * Plain data for a filled polygon overlay: vertices in world coordinates, border width and colour,
 * fill colour.
 */
package com.belbetra.nv.map;

import hmi.packages.HPDefine;

import java.util.ArrayList;

/**
 * 多边形覆盖物
 */
public class MapPolygon extends Overlay {
	/**
	 * The getter returns this list itself, so vertices added through it change the polygon without
	 * a setter call.
	 */
	private ArrayList<HPDefine.HPWPoint> cldWorldPoints = new ArrayList<HPDefine.HPWPoint>();
	/**
	 * Border is 1 wide unless changed.
	 */
	private int borderWidth = 1;
	private int borderColor = 0xFF000000;
	private int fillColor = 0x800000FF;

	public ArrayList<HPDefine.HPWPoint> getCldWorldPoints() {
		return cldWorldPoints;
	}

	public void setCldWorldPoints(ArrayList<HPDefine.HPWPoint> cldWorldPoints) {
		this.cldWorldPoints = cldWorldPoints;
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
