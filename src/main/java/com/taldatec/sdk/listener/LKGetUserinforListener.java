package com.taldatec.sdk.listener;

/**
 * 获取用户信息监听
 */
public interface LKGetUserinforListener extends LKBaseListener {
}
