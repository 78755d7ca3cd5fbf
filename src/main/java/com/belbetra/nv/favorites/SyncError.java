package com.belbetra.nv.favorites;

/**
 * 收藏同步结果
 */
public enum SyncError {
	/** 同步成功 */
	SYNC_SUCCESS,
	/** 网络异常 */
	SYNC_NET_EXCEPTION,
	/** 未登录 */
	SYNC_NO_LOGIN,
	/** 正在登录 */
	SYNC_LOGINING,
	/** 帐号在别处登录 */
	SYNC_LOGIN_SQUEEZED,
	/** 其他错误或超时 */
	SYNC_OTHER_RESULT
}
