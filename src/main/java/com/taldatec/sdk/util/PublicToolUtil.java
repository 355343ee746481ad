/*
 * Static helpers used across the SDK. They log user actions, read device facts (screen size, SIM
 * number, network state), read configuration from manifest meta-data and assets/property.cfg,
 * build GET URLs and show toasts. The methods are independent of each other, with two links:
 * getDeviceScreen writes its result into the UserInforApplication singleton, and
 * getNativePhoneNumber builds on getPhoneNumber.
 */
package com.taldatec.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * SDK公用的工具方法
 */
public class PublicToolUtil {

	private static final String TAG = "lk_sdk";

	/**
	 * 行为统计：记录界面上的一次操作（操作码和附加内容）
	 * @param activity 当前界面（可为null，统计不用它）
	 * @param actionCode 操作码
	 * @param detail 附加内容
	 */
	public static void actionStatistic(Activity activity, int actionCode, String detail) {
		// Only writes a log line; the activity argument is not read here.
		Log.i(TAG, "action statistic:" + actionCode + ":" + detail);
	}

	/**
	 * 读取屏幕宽度高度，保存到UserInforApplication
	 * @param activity 当前界面
	 */
	public static void getDeviceScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the default display's size in pixels, then stores it in the session
		// singleton so later code can read it without an Activity.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		UserInforApplication.getInstance().setmScreenWidth(dm.widthPixels);
		UserInforApplication.getInstance().setmScreenHeight(dm.heightPixels);
	}

	/**
	 * 获取AndroidManifest.xml中application的meta-data值
	 * @param context 上下文
	 * @param name meta-data名称
	 * @return 对应的值，没有时返回""
	 */
	public static String getMeteDataByKey(Context context, String name) {
		try {
			ApplicationInfo appInfo = context.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data at all. Any value type
			// (int, boolean, string) comes back in its toString form, and a missing key falls
			// through to "".
			if (appInfo.metaData != null) {
				Object value = appInfo.metaData.get(name);
				if (value != null) {
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取SIM卡的本机号码（去掉+86前缀）
	 * @param context 上下文
	 * @return 本机号码，读不到时返回""
	 */
	public static String getNativePhoneNumber(Context context) {
		String number = getPhoneNumber(context);
		// getPhoneNumber never returns null, so startsWith cannot throw here; for example
		// "+8612345678901" becomes "12345678901", and a number without the prefix is returned
		// unchanged.
		if (number.startsWith("+86")) {
			number = number.substring(3);
		}
		return number;
	}

	/**
	 * 获取SIM卡的号码
	 * @param context 上下文
	 * @return 号码，读不到时返回""
	 */
	public static String getPhoneNumber(Context context) {
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can give null or "" when the SIM does not store the number; the catch
			// turns a missing permission into the same empty result.
			number = tm.getLine1Number();
		} catch (Exception e) {
			// 没有READ_PHONE_STATE权限时读不到号码
			Log.w(TAG, "get phone number:" + e.getMessage());
		}
		return number == null ? "" : number.trim();
	}

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss（按字符串排序即按时间排序）
	 */
	public static String getNowTime() {
		// A new formatter is built on each call because SimpleDateFormat instances are not
		// thread-safe; Locale.US keeps the digits ASCII whatever the device language, and the
		// device's default time zone is used.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return format.format(new Date());
	}

	/**
	 * 读取assets/property.cfg中的属性
	 * @param context 上下文
	 * @param key 属性名
	 * @return 属性值，没有该属性时返回null
	 * @throws IOException property.cfg读取失败
	 */
	public static String getPropertiesURL(Context context, String key) throws IOException {
		Properties properties = new Properties();
		// open throws IOException when the asset is missing and that exception reaches the caller;
		// the finally closes the stream even if load fails.
		InputStream inputStream = context.getAssets().open("property.cfg");
		try {
			properties.load(inputStream);
		} finally {
			inputStream.close();
		}
		return properties.getProperty(key);
	}

	/**
	 * 拼接GET请求地址：base?k1=v1&k2=v2...，参数值按UTF-8做URL编码。<br>
	 * 调用者自己先用URLEncoder编码过的值（用户资料、客服问题中的中文等）因此是两次编码，
	 * 服务器对这些字段再解码一次
	 * @param url 接口地址
	 * @param params 参数
	 * @return 完整的请求地址
	 */
	public static StringBuilder getUrl(String url, HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		// The '?' is added even for an empty map, giving "base?". Entries follow HashMap iteration
		// order, not insertion order, and keys are appended without encoding; for example {a="b
		// c"} gives base?a=b+c.
		sb.append("?");
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
			first = false;
		}
		return sb;
	}

	/**
	 * A null value makes URLEncoder throw NullPointerException, so every parameter value must be
	 * non-null.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a required charset on every Java platform, so this branch is not expected
			// to run; it turns the checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 网络是否可用
	 * @param context 上下文
	 * @return true:已连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null result means there is no active network, and a network that is still connecting
		// also gives false.
		return info != null && info.isConnected();
	}

	/**
	 * 显示Toast
	 * @param gravity 显示位置："center"居中，其他为系统默认位置
	 * @param text 显示的内容
	 * @param context 上下文
	 */
	public static void showToast(String gravity, String text, Context context) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// The literal comes first so a null gravity just keeps the system position instead of
		// throwing.
		if ("center".equals(gravity)) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
