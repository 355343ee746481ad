package com.taldatec.sdk.listener;

/**
 * 支付监听
 */
public interface LKPayListener extends LKBaseListener {

	/**
	 * 用户取消支付
	 * @param msg 返回的内容
	 */
	public void onCancel(String msg);
}
