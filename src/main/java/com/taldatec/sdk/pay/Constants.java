/*
 * Holds shared settings for the pay screens: payment state and rate message codes, server endpoint
 * strings built from getPayUrl(), default exchange rates, channel numbers and the face-value and
 * carrier lists shown to users. The endpoint fields are non-final statics computed when the class
 * loads, and init() recomputes them all from getPayUrl(). ChargeHistory reads PAY_RECORD from
 * here.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;

import com.taldatec.sdk.util.UserInforApplication;

import java.util.ArrayList;
import java.util.List;

public class Constants {
	// 充值成功
	public static final int PAY_STATE_SUCCESS = 1;
	// 充值失败
	public static final int PAY_STATE_FAIL = 2;
	// 充值等待
	public static final int PAY_STATE_WAITING = 3;
	// 获取充值金额比例成功
	public static final int GET_RATE_SUCCESS = 4;
	// 获取充值金额比例失败
	public static final int GET_RATE_FAIL = 5;
	//是否是横屏(内部传值使用)
	public static final String IS_LANDSCAPE = "is_landscape";
	private static final String PRE_PAY = "http://203.0.113.10:8180/";
	//预发布地址
	private static final String HOST_URL_TEST = "http://203.0.113.20:65533/";
	//正式地址
	private static final String HOST_URL = "http://mpay.example/";

	// 开发模式与正式模式均使用正式地址
	public static String getPayUrl() {
		if (UserInforApplication.getInstance().isDevepoment()) {
			return  HOST_URL;
		}else {
			return  HOST_URL;
		}
		
	}
	
	public static String GETWAY_ID = null;
	
	/**
	 * These endpoint strings are first built at class load and are rebuilt by init().
	 */
	public static String PAY_MOENY_CZK_URL = getPayUrl()
			+ "mobileCardSDKCharging.do?";
	public static String PAY_MONEY_LKK_URL = getPayUrl()
			+ "mobileCardSDKCharging.do?method=lkCardCharging";
	public static String PAY_MONEY_ZFB_URL = getPayUrl()
			+ "alipaySDKCharging.do?method=charging";
	public static String PAY_UNIONPAY_URL = getPayUrl()
			+ "ylSDKCharging.do?method=charging";
	public static String PAY_GAME_RATIO_URL = getPayUrl()
			+ "configSDKCharging.do?method=gameRatio";
	public static String PAY_MO9_URL = getPayUrl()
			+ "moNineSDKCharging.do?method=moNineSDKCharging";
	// 充值记录
	public static String PAY_RECORD = getPayUrl()
			+ "queryChargingResult.do?method=query";
	// 支付宝充值默认兑换比例
	public static int PAY_MONEY_EXCHENGE_AMOUNT_ZFB_AND_RATE = 10;
	// JWK、LK 充值默认兑换比例
	public static int PAY_MONEY_EXCHENGE_AMOUNT_JWK_AND_LK_RATE = 9;
	// 银联充值默认兑换比例
	public static int PAY_MONEY_EXCHENGE_AMOUNT_UNIONPAY = 10;
	// mo9 默认兑换比例
	public static int PAY_MONEY_EXCHENGE_AMOUNT_MO9 = 9;
	// 手机充值卡默认兑换比例
	public static int PAY_MONEY_EXCHENGE_AMOUNT_CZK_RATE = 10;

	public static final String server_url = "https://msp.alipay.com/x.htm";

	// 支付渠道编号
	public static final String CHANNEL_LKK = "2";
	public static final String CHANNEL_ZFB = "14";
	public static final String CHANNEL_SMS = "32";
	public static final String CHANNEL_YD_PHONECARD = "20";
	public static final String CHANNEL_DX_PHONECARD = "22";
	public static final String CHANNEL_LT_PHONECARD = "21";
	public static final String CHANNEL_YL = "28";
	public static final String CHANNEL_MO9 = "26";

	public enum Sign {
		money, type
	};

	/**
	 * Rebuilds every endpoint from getPayUrl(), so the strings follow whatever it returns at the
	 * time of the call.
	 */
	public static void init() {
		PAY_MOENY_CZK_URL = getPayUrl()
				+ "mobileCardSDKCharging.do?";
		PAY_MONEY_LKK_URL = getPayUrl()
				+ "mobileCardSDKCharging.do?method=lkCardCharging";
		PAY_MONEY_ZFB_URL = getPayUrl()
				+ "alipaySDKCharging.do?method=charging";
		PAY_UNIONPAY_URL = getPayUrl()
				+ "ylSDKCharging.do?method=charging";
		PAY_GAME_RATIO_URL = getPayUrl()
				+ "configSDKCharging.do?method=gameRatio";
		PAY_MO9_URL = getPayUrl()
				+ "moNineSDKCharging.do?method=moNineSDKCharging";
		// 充值记录
		PAY_RECORD = getPayUrl()
				+ "queryChargingResult.do?method=query";
	}

	/**
	 * 展示充值面额
	 * 
	 * @param mActivity
	 */
	public static List<String> getMoneyList(Activity mActivity) {
		// The Activity argument is not read; the list is a fixed set of eight amounts from 10 to
		// 500 yuan.
		List<String> mList = new ArrayList<String>();
		mList.add("10元");
		mList.add("20元");
		mList.add("30元");
		mList.add("50元");
		mList.add("100元");
		mList.add("200元");
		mList.add("300元");
		mList.add("500元");

		return mList;
	}

	/**
	 * 展示支持的充值类型
	 * 
	 * @param mActivity
	 */
	public static List<String> getTypeList(Activity mActivity) {
		// Display order must match getTypeIdList: index 0 mobile pairs with CHANNEL_YD_PHONECARD
		// "20", index 1 Unicom with "21", index 2 Telecom with "22".
		List<String> mList = new ArrayList<String>();
		mList.add("移  动");
		mList.add("联  通");
		mList.add("电  信");
		return mList;
	}

	/**
	 * 支持的充值类型编号
	 */
	public static List<String> getTypeIdList() {
		// Same order as getTypeList, so a position chosen in that list picks the channel id here.
		List<String> mList = new ArrayList<String>();
		mList.add(CHANNEL_YD_PHONECARD);
		mList.add(CHANNEL_LT_PHONECARD);
		mList.add(CHANNEL_DX_PHONECARD);
		return mList;
	}

	/**
	 * 展示充值面额
	 */
	public static List<String> getMoneyJWList() {
		// A shorter set of five amounts, 10 to 100 yuan, which includes 15 and has no values above
		// 100.
		List<String> mList = new ArrayList<String>();
		mList.add("10元");
		mList.add("15元");
		mList.add("30元");
		mList.add("50元");
		mList.add("100元");

		return mList;
	}
}
