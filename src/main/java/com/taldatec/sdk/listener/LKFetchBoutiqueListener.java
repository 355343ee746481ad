package com.taldatec.sdk.listener;

/**
 * 获取精品游戏监听
 */
public interface LKFetchBoutiqueListener extends LKBaseListener {
}
