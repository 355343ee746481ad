package com.taldatec.sdk.listener;

/**
 * 提交用户信息监听
 */
public interface LKSendUserinfroListener extends LKBaseListener {
}
