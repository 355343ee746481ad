package com.taldatec.sdk.listener;

/**
 * 查找本机登录过的账号监听
 */
public interface LKFindHistoryAccountListener extends LKBaseListener {
}
