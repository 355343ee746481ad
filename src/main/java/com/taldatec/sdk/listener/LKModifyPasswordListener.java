package com.taldatec.sdk.listener;

/**
 * 修改密码监听
 */
public interface LKModifyPasswordListener extends LKBaseListener {
}
