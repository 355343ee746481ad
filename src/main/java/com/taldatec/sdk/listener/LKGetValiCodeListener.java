package com.taldatec.sdk.listener;

/**
 * 获取验证码监听
 */
public interface LKGetValiCodeListener extends LKBaseListener {
}
