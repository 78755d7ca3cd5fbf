/*
 * Text overlay data plus a private Paint for sizing: measureText and getFontMetrics both set the
 * paint's text size from fontsize first, so their results follow the latest setFontsize.
 */
package com.belbetra.nv.map;

import android.graphics.Paint;

import hmi.packages.HPDefine;

/**
 * 文字覆盖物：世界坐标位置上的文字
 */
public class MapText extends Overlay {
	private String content;
	private HPDefine.HPWPoint position;
	private int fontsize = 20;
	private int textColor = 0xFF000000;
	private int alignType = 3;
	/**
	 * One rectangle object for the overlay's whole life; callers holding it see each later write.
	 */
	private final HPDefine.HPIRect rect = new HPDefine.HPIRect();
	private final Paint paint = new Paint();

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public HPDefine.HPWPoint getPosition() {
		return position;
	}

	public void setPosition(HPDefine.HPWPoint position) {
		this.position = position;
	}

	public int getFontsize() {
		return fontsize;
	}

	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getAlignType() {
		return alignType;
	}

	public void setAlignType(int alignType) {
		this.alignType = alignType;
	}

	/** 屏幕矩形（每次绘制时写入） */
	public HPDefine.HPIRect getRect() {
		return rect;
	}

	/** 按字号量取文字宽度 */
	public float measureText(String text) {
		paint.setTextSize(fontsize);
		// Null text gives 0; otherwise the width at the current font size.
		return text == null ? 0 : paint.measureText(text);
	}

	public Paint.FontMetrics getFontMetrics() {
		paint.setTextSize(fontsize);
		return paint.getFontMetrics();
	}
}
