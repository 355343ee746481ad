package com.taldatec.sdk.listener;

/**
 * 获取随机账号监听
 */
public interface LKGetRandomAccountListener extends LKBaseListener {
}
