package com.taldatec.sdk.listener;

/**
 * 注销监听
 */
public interface LkLogoutListener extends LKBaseListener {
}
