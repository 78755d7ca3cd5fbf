/*
 * Two values naming where a search runs.
 */
package com.belbetra.nv.search;

/**
 * 搜索类型：在线或离线
 */
public enum SearchType {
	ONLINE, OFFLINE
}
