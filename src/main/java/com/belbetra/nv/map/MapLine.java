/*
 * Plain data for a straight line overlay: its points, fill and border colours, line width and
 * border width.
 */
package com.belbetra.nv.map;

import hmi.packages.HPDefine;

import java.util.ArrayList;

/**
 * 线段覆盖物：两个世界坐标点
 */
public class MapLine extends Overlay {
	/**
	 * The getter hands out this live list, so callers may add the start and end points to it
	 * directly; the setter swaps the whole list.
	 */
	private ArrayList<HPDefine.HPWPoint> cldWorldPoints = new ArrayList<HPDefine.HPWPoint>();
	private int fillColor = 0xFF0000FF;
	private int borderColor = 0xFF000000;
	private int lineWidth = 4;
	/**
	 * Left at 0 unless setborderWidth is called.
	 */
	private int borderWidth;

	/** 两个点：起点、终点 */
	public ArrayList<HPDefine.HPWPoint> getCldWorldPoints() {
		return cldWorldPoints;
	}

	public void setCldWorldPoints(ArrayList<HPDefine.HPWPoint> cldWorldPoints) {
		this.cldWorldPoints = cldWorldPoints;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getborderWidth() {
		return borderWidth;
	}

	public void setborderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}
}
