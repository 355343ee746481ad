package com.taldatec.sdk.listener;

/**
 * 初始化监听
 */
public interface LKInitListener extends LKBaseListener {
}
