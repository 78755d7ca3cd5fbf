package com.belbetra.nv.frame;

/**
 * 初始化进度监听；除onStart外都在初始化线程回调
 */
public interface ICldProgressListener {

	public void onStart();

	/**
	 * @param step
	 *            已完成的步骤（从0开始）
	 * @param total
	 *            总步骤数
	 */
	public void updateProgress(int step, int total);

	public void onSuccess();

	public void onFailure(int code, String msg);
}
