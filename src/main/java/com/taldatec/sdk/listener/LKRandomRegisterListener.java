package com.taldatec.sdk.listener;

/**
 * 注册监听
 */
public interface LKRandomRegisterListener extends LKBaseListener {
}
