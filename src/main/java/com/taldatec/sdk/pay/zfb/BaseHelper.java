package com.taldatec.sdk.pay.zfb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.taldatec.sdk.util.ResourceManager;

/**
 * 界面和配置的辅助方法：按名称加载布局、进度框、Toast、SharedPreferences读写
 */
public class BaseHelper {

	private static final String PREFERENCES = "lk_sdk_configuration";

	/**
	 * 按布局名称加载布局
	 * @param layoutName 布局名称，如lk_sdk_quick_login_dialog
	 * @param context 上下文
	 * @return 加载出的View
	 */
	public static View getView(String layoutName, Context context) {
		int layoutId = ResourceManager.getResId(context, "layout", layoutName);
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	/**
	 * 显示进度框
	 * @param context 上下文
	 * @param title 标题
	 * @param message 内容
	 * @param indeterminate 是否不确定进度
	 * @param cancelable 是否可以取消
	 * @param cancelListener 取消监听，可为null
	 * @return 显示中的进度框
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	/**
	 * 显示字符串资源
	 * @param context 上下文
	 * @param stringName 字符串资源名称
	 */
	public static void showToast(Context context, String stringName) {
		Toast.makeText(context, ResourceManager.getStringValue(context, stringName),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 读取保存的字符串
	 * @param context 上下文
	 * @param key 名称
	 * @return 保存的值，没有时返回""
	 */
	public static String getPreference(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * 保存字符串
	 * @param context 上下文
	 * @param key 名称
	 * @param value 值
	 */
	public static void setPreference(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
