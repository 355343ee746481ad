package com.lk.sdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.util.MD5;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备标识和支付服务器校验用的key
 */
public class Utils {

	private static final String DEVICE_ID = "device_id";

	/**
	 * 设备标识：ANDROID_ID；读不到时生成一个UUID（去掉"-"）保存在SharedPreferences中，以后一直使用它
	 * @param context 上下文
	 * @return 设备标识
	 */
	public static String id(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}
		String id = BaseHelper.getPreference(context, DEVICE_ID);
		if (id.equals("")) {
			id = UUID.randomUUID().toString().replace("-", "");
			BaseHelper.setPreference(context, DEVICE_ID, id);
		}
		return id;
	}

	/**
	 * 支付服务器请求（充值比例、下单、充值记录）的key。<br>
	 * 公式：appKey为初始化时传入的appKey（LkAppInfor），<br>
	 * sign = MD5(appId + time + appKey)（UTF-8，32位小写十六进制），<br>
	 * 返回 (appId + "|" + time + "|" + sign) 的UTF-8字节；调用者再做Base64，作为参数key发送。<br>
	 * 服务器校验：Base64解码key，按"|"拆成appId、time、sign，appId应等于参数gameId，
	 * 再用该游戏的appKey算MD5(appId + time + appKey)与sign比较。
	 * @param context 上下文
	 * @param appId 游戏ID
	 * @param time 当前时间（毫秒数）
	 * @return key的字节
	 */
	public static byte[] orderToken(Context context, String appId, String time) {
		String appKey = LkAppInfor.getInstance().getmAppKey();
		String sign = MD5.getMD5(appId + time + appKey);
		try {
			return (appId + "|" + time + "|" + sign).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
