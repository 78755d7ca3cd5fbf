/*
 * A listener contract: a filter by message ID and a handler that receives the two integer
 * parameters.
 */
package com.belbetra.nv.frame;

/**
 * 引擎消息监听接口
 */
public interface ICldEngineMsgListener {

	/**
	 * @return 是否处理该消息
	 */
	public boolean isNeedHandle(int msgId);

	public void onMessageReceive(int msgId, int paramInt1, int paramInt2);
}
