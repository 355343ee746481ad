/*
 * Builds the selection dialog that the pay screen uses for face values and card types.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sdk.util.ResourceManager;

import java.util.List;

/**
 * 充值界面的辅助方法
 */
public class Utils {

	/**
	 * 显示选择对话框（面额或充值卡类型）
	 * @param activity 上下文
	 * @param items 选项，按显示顺序
	 * @param sign money: 选择面额；type: 选择充值卡类型
	 * @param listener 选项点击监听，position 为选项在 items 中的位置；由它关闭对话框
	 * @return 显示中的对话框
	 */
	public static Dialog chooseDialog(Activity activity, List<String> items,
			Constants.Sign sign, AdapterView.OnItemClickListener listener) {
		// Uses the SDK's shared dialog style, and the title bar is removed before the content is
		// set.
		Dialog dialog = new Dialog(activity, ResourceManager.lk_sdk_dialog_style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = activity.getLayoutInflater().inflate(
				ResourceManager.getResId(activity, "layout", "lk_sdk_pay_choose_pay_money_dailog"), null);

		TextView title = (TextView) view.findViewWithTag("lk_sdk_pay_choose_title");
		// Any sign other than money gets the card-type title.
		if (sign == Constants.Sign.money) {
			title.setText(ResourceManager.getStringValue(activity, "lk_sdk_pay_face_value"));
		} else {
			title.setText(ResourceManager.getStringValue(activity, "lk_sdk_pay_card_type"));
		}

		ListView list = (ListView) view.findViewWithTag("lk_sdk_pay_choose_list");
		list.setAdapter(new ArrayAdapter<String>(activity,
				ResourceManager.getResId(activity, "layout", "lk_sdk_pay_item_dialog"), items));
		// The listener receives the position in items; this method does not dismiss the dialog, so
		// the listener has to.
		list.setOnItemClickListener(listener);

		dialog.setContentView(view);
		// Returned already showing, so the caller holds it in order to dismiss it.
		dialog.show();
		return dialog;
	}
}
