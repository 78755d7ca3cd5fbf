/*
 * Plain data for a polyline overlay drawn either as a coloured line or with a texture.
 */
package com.belbetra.nv.map;

import hmi.packages.HPDefine;

import java.util.ArrayList;

/**
 * 折线覆盖物：无纹理为颜色线；纹理为Bitmap或图片UID（Integer）
 */
public class MapPolyLine extends Overlay {
	/**
	 * Live list returned by the getter; points appended there become part of the line.
	 */
	private ArrayList<HPDefine.HPWPoint> cldWorldPoints = new ArrayList<HPDefine.HPWPoint>();
	private int fillColor = 0xFF0000FF;
	private int lineWidth = 4;
	/**
	 * Null by default, which gives the colour line.
	 */
	private Object texture;

	public ArrayList<HPDefine.HPWPoint> getCldWorldPoints() {
		return cldWorldPoints;
	}

	public void setCldWorldPoints(ArrayList<HPDefine.HPWPoint> cldWorldPoints) {
		this.cldWorldPoints = cldWorldPoints;
	}

	/** 线颜色（ARGB） */
	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public Object getTexture() {
		return texture;
	}

	public void setTexture(Object texture) {
		this.texture = texture;
	}
}
