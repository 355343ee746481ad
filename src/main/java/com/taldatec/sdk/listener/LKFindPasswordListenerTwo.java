package com.taldatec.sdk.listener;

/**
 * 找回密码（重置密码）监听
 */
public interface LKFindPasswordListenerTwo extends LKBaseListener {
}
