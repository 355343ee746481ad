package com.taldatec.sdk.listener;

/**
 * 提交问题监听
 */
public interface LKSendQuestionListener extends LKBaseListener {
}
