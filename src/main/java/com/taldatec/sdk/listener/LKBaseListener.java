package com.taldatec.sdk.listener;

/**
 * SDK回调的基础接口，所有监听都继承它
 */
public interface LKBaseListener {

	/**
	 * 成功
	 * @param msg 返回的内容
	 */
	public void onSuccess(String msg);

	/**
	 * 失败
	 * @param code 错误码
	 */
	public void onFailed(int code);
}
