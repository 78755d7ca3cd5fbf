/*
 * Three modes that pick where a search is sent.
 */
package com.belbetra.nv.search;

/**
 * 搜索模式：只在线、只离线、在线优先（无网络或失败时转离线）
 */
public enum SearchPattern {
	SEARCH_ONLINE, SEARCH_OFFLINE, SEARCH_ONLINE_TO_OFFLINE
}
