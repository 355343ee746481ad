/*
 * Builds the real-name page and submits it. getView inflates the layout, shows the passport name
 * and wires the buttons. submit checks the input, sends the name, ID number and stored credentials
 * through a ConnectThread, and shows a progress dialog meanwhile. The thread's callbacks move to
 * the UI thread, where submitSucc stores the result and closes the activity, or submitFailed maps
 * the error code to a toast. mActivity is set in getView, which must run before any submit.
 */
package com.taldatec.sdk.platform.center;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.listener.LKBaseListener;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 防沉迷：提交真实姓名和18位身份证号（modifyIdInfos）。已提交过的显示已有信息，不能再改。
 */
public class AntiAddiction {

	/**
	 * Error codes received through onFailed; any other code falls to the generic retry message.
	 */
	protected final int PARAMETER_IS_NOT_LEGAL = -100;// 参数不合法
	protected final int CAN_NOT_CONNECT_HOST = -202;// 不能连接主机
	protected final int PASSWORD_IS_WRONG = -1402;// 密码错误

	/**
	 * ConnectThread has no branch of its own for this call; its default branch reports
	 * resultCode 1 as success and any other code as the failure code.
	 */
	private static final String ACTION_ANTI_ADDICTION = "antiaddiction";

	private Activity mActivity;
	private EditText mRealName;
	private EditText mIdCard;
	private Dialog mProgressDialog;

	public View getView(final Activity activity) {
		mActivity = activity;
		View view = BaseHelper.getView("lk_sdk_user_center_anti_addiction", activity);
		TextView passportTextView = (TextView) view.findViewWithTag("lk_sdk_passport");
		passportTextView.setText(UserInforApplication.getInstance().getmPassportName());
		mRealName = (EditText) view.findViewWithTag("lk_sdk_anti_real_name");
		mIdCard = (EditText) view.findViewWithTag("lk_sdk_anti_idcard");

		view.findViewWithTag("lk_sdk_anti_cancel_button").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});
		View confirm = view.findViewWithTag("lk_sdk_anti_confirm_button");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// 已实名的账号只显示已有的信息
		if (!TextUtils.isEmpty(UserInforApplication.getInstance().getRealname())) {
			// Disabling both fields and the confirm button means submit can't be reached for an
			// account whose real name is already in the session.
			mRealName.setText(UserInforApplication.getInstance().getRealname());
			mRealName.setEnabled(false);
			mIdCard.setText(UserInforApplication.getInstance().getIDCard());
			mIdCard.setEnabled(false);
			confirm.setEnabled(false);
		}
		return view;
	}

	private void submit() {
		// Both values are trimmed, so input made only of spaces counts as empty and is rejected
		// below.
		final String realName = mRealName.getText().toString().trim();
		final String idCard = mIdCard.getText().toString().trim();
		if (realName.equals("") || idCard.equals("")) {
			Toast.makeText(mActivity, mActivity.getResources().getString(
					ResourceManager.lk_sdk_idcard_realname_no_null), Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the length is checked: 18 characters pass and, for example, a 15-character number
		// is rejected.
		if (idCard.length() != 18) {
			Toast.makeText(mActivity, mActivity.getResources().getString(
					ResourceManager.lk_sdk_idcard_error), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!PublicToolUtil.isNetworkAvailable(mActivity)) {
			Toast.makeText(mActivity, mActivity.getResources().getString(
					ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("passportName", UserInforApplication.getInstance().getmPassportName());
		hm.put("password", UserInforApplication.getInstance().getPassword());
		// Only the real name is URL-encoded before it goes into the query; the catch branch stops
		// the submit without any message.
		try {
			hm.put("realName", URLEncoder.encode(realName, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		hm.put("idCode", idCard);
		// Shown only after every check passes, so none of the early returns above leaves a dialog
		// to dismiss.
		mProgressDialog = BaseHelper.showProgress(mActivity, "",
				ResourceManager.getStringValue(mActivity, "lk_sdk_string_in_progress"), true, false, null);
		String url = PublicToolUtil.getUrl(ConnectContent.ANTI_ADDICATION, hm).toString();
		ConnectThread cThread = new ConnectThread(ACTION_ANTI_ADDICTION, url, new LKBaseListener() {
			@Override
			public void onSuccess(String msg) {
				// Posting to the UI thread lets the callbacks touch views and toasts whatever
				// thread ConnectThread calls them on.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						submitSucc(realName, idCard);
					}
				});
			}

			@Override
			public void onFailed(final int code) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						submitFailed(code);
					}
				});
			}
		});
		cThread.start();
	}

	/**
	 * 提交成功：记下实名信息，关闭界面
	 */
	private void submitSucc(String realName, String idCard) {
		hideProgress();
		// The stored name and ID are what getView shows and locks the next time this page opens.
		UserInforApplication.getInstance().setRealname(realName);
		UserInforApplication.getInstance().setIDCard(idCard);
		Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity, "lk_sdk_idcode_has_completed"),
				Toast.LENGTH_SHORT).show();
		mActivity.finish();
	}

	/**
	 * 提交失败的提示
	 */
	private void submitFailed(int code) {
		hideProgress();
		if (code == PARAMETER_IS_NOT_LEGAL) {
			Toast.makeText(mActivity, mActivity.getResources().getString(
					ResourceManager.lk_sdk_input_illegal), Toast.LENGTH_SHORT).show();
		} else if (code == PASSWORD_IS_WRONG) {
			Toast.makeText(mActivity, mActivity.getResources().getString(
					ResourceManager.lk_sdk_account_password_not_match), Toast.LENGTH_SHORT).show();
		} else if (code == CAN_NOT_CONNECT_HOST) {
			Toast.makeText(mActivity, mActivity.getResources().getString(
					ResourceManager.lk_sdk_no_connect_engine), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mActivity, mActivity.getResources().getString(
					ResourceManager.lk_sdk_later_submit_service), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Null-checked and then cleared, so a second call does nothing.
	 */
	private void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
}
