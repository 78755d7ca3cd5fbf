/*
 * Base data for overlays: draw order, visibility and an optional per-overlay listener; subclasses
 * add shape and style. Visible is true and zIndex is 0 until set.
 */
package com.belbetra.nv.map;

/**
 * 地图覆盖物基类：每次重绘按zIndex从小到大绘制
 */
public class Overlay {
	private int zIndex;
	private boolean visible = true;
	/**
	 * Null by default, meaning no callback.
	 */
	private IOverlayDrawListener onDrawListener;

	/** 覆盖物自身绘制之后调用 */
	public interface IOverlayDrawListener {
		void onDrawEx(int hVSN, Overlay overlay);
	}

	public int getzIndex() {
		return zIndex;
	}

	public void setzIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public IOverlayDrawListener getOnDrawListener() {
		return onDrawListener;
	}

	public void setOnDrawListener(IOverlayDrawListener onDrawListener) {
		this.onDrawListener = onDrawListener;
	}
}
