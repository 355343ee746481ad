package com.taldatec.sdk.listener;

/**
 * 找回密码（获取验证码）监听
 */
public interface LKFindPasswordListenerOne extends LKBaseListener {
}
