/*
 * Fans engine messages out to the registered listeners, and passes each message only to listeners
 * that claim its ID.
 */
package com.belbetra.nv.frame;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 引擎消息分发：消息来自引擎线程，注册可来自任意线程
 */
public class CldEngineNotifier {

	/**
	 * A CopyOnWriteArrayList lets registration and removal from any thread run during a dispatch
	 * without a ConcurrentModificationException. A dispatch already running sees the old snapshot.
	 */
	private final CopyOnWriteArrayList<ICldEngineMsgListener> listeners = new CopyOnWriteArrayList<ICldEngineMsgListener>();

	public void registListener(ICldEngineMsgListener listener) {
		if (listener != null) {
			// Null is ignored, and the same listener is never added twice.
			listeners.addIfAbsent(listener);
		}
	}

	public void removeListener(ICldEngineMsgListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 分发给需要处理该消息的监听者
	 */
	public void messageNotify(int msgId, int paramInt1, int paramInt2) {
		for (ICldEngineMsgListener listener : listeners) {
			// Each listener is asked for every message, so isNeedHandle should stay cheap.
			if (listener.isNeedHandle(msgId)) {
				listener.onMessageReceive(msgId, paramInt1, paramInt2);
			}
		}
	}
}
