package com.taldatec.sdk.listener;

/**
 * 登录监听
 */
public interface LKLoginListener extends LKBaseListener {
}
