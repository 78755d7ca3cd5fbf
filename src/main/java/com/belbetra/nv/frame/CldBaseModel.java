/*
 * An abstract base for modules whose init, unInit, parameter and data-loading hooks all do
 * nothing. Every hook returns 0 or null unless a subclass overrides it.
 */
package com.belbetra.nv.frame;

/**
 * 模块基类：初始化、反初始化、参数与数据加载
 */
public abstract class CldBaseModel {

	/** true between a successful init and unInit */
	protected boolean bInit = false;

	/**
	 * Returns 0 here. Subclasses decide what a nonzero status means.
	 */
	public int init(Object param) {
		return 0;
	}

	public int unInit() {
		return 0;
	}

	public Object getParams() {
		return null;
	}

	public int setParams(Object params) {
		return 0;
	}

	public int loadData() {
		return 0;
	}

	public int loadDefaultData() {
		return 0;
	}
}
