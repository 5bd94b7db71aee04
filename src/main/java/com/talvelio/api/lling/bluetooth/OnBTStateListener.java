package com.talvelio.api.lling.bluetooth;

/**
 * Single-method callback that reports a status code with a description.
 */
public interface OnBTStateListener {
	/**
	 * 消息回调方法
	 * 
	 * @param code
	 *            返回码
	 * @param msg
	 *            描述信息
	 */
	public abstract void onMessage(int code, String msg);
}
