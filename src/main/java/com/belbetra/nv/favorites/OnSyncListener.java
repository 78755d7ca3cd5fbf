/*
 * A callback that receives the result of a favourites sync.
 */
package com.belbetra.nv.favorites;

/**
 * 同步结果监听（不在主线程回调）
 */
public interface OnSyncListener {
	void onSync(SyncError error);
}
