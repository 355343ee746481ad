package com.taldatec.sdk.listener;

/**
 * 绑定手机监听
 */
public interface LKBindMobileListener extends LKBaseListener {
}
