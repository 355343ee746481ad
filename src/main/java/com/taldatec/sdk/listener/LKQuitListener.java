package com.taldatec.sdk.listener;

/**
 * 退出监听
 */
public interface LKQuitListener extends LKBaseListener {
}
