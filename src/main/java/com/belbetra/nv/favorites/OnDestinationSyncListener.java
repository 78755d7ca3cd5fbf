/*
 * A callback invoked after a cloud destination sync brings new destinations.
 */
package com.belbetra.nv.favorites;

/**
 * 云目的地同步后有新的目的地需要提示（在引擎消息线程回调）
 */
public interface OnDestinationSyncListener {
	void OnDestinationSync();
}
