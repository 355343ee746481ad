/*
 * Hosts one user-center screen picked by the "showActivity" intent extra, filling a shared title
 * and scroll container with the matching panel. For the password change, the confirm listener
 * checks the three fields, shows a progress dialog and starts a ConnectThread with the
 * modify-password URL. The thread's result reaches mLkModifyPasswordListener, which forwards it
 * through mHandler to postModifyPassword. mPassword, set just before the request starts, carries
 * the new password to the success path, which stores it and closes the screen; the progress dialog
 * is dismissed on either outcome.
 */
package com.taldatec.sdk.platform.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKModifyPasswordListener;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.Base64;

import java.util.HashMap;

public class LkCenterMainActivity extends Activity {
	private ScrollView mContentContainer;
	private String showActivity = null;
	private TextView mTitle;
	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mConfirmPassword;
	/**
	 * Message codes passed from the listener to mHandler; they only need to differ from each other
	 * inside this handler.
	 */
	private static final int MODIFY_PASSWORD_SUCCESS = 257;
	private static final int MODIFY_PASSWORD_FAILE = 258;
	private String mPassword;
	/**
	 * Error code from a failed request that selects the mismatched-password toast instead of the
	 * general failure toast.
	 */
	protected final int PASSWORD_IS_WRONG = -1402;

	/**
	 * Callbacks may run on whichever thread ConnectThread uses, so each one only packs its result
	 * into a Message for mHandler and touches no views. The failure code is boxed into msg.obj as
	 * an Integer, which the handler unboxes.
	 */
	private LKModifyPasswordListener mLkModifyPasswordListener = new LKModifyPasswordListener() {

		@Override
		public void onSuccess(String str) {
			Message message = new Message();
			message.what = MODIFY_PASSWORD_SUCCESS;
			message.obj = str;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int errorCode) {
			Message message = new Message();
			message.what = MODIFY_PASSWORD_FAILE;
			message.obj = errorCode;
			mHandler.sendMessage(message);
		}
	};
	/**
	 * Created during field initialisation, this Handler binds to the looper of the thread building
	 * the activity, the main thread, so postModifyPassword runs where toasts, dialogs and finish()
	 * are allowed. Unknown message codes are still reported as handled.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY_PASSWORD_SUCCESS:
				postModifyPassword(true, 0);
				break;

			case MODIFY_PASSWORD_FAILE:
				postModifyPassword(false, ((Integer) msg.obj).intValue());
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation 0 is SCREEN_ORIENTATION_LANDSCAPE; in that case the "Support_Rotate"
		// metadata can widen it to sensor landscape, allowing both landscape directions.
		// Boolean.valueOf is true only for "true" in any letter case, so a missing or other value
		// keeps the stored orientation.
		if (0 == UserInforApplication.getInstance().getmScreenOrientation()) {
			String supportRotate = PublicToolUtil.getMeteDataByKey(
					LkCenterMainActivity.this, "Support_Rotate");
			if (Boolean.valueOf(supportRotate)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(UserInforApplication.getInstance()
						.getmScreenOrientation());
			}
		} else {
			setRequestedOrientation(UserInforApplication.getInstance()
					.getmScreenOrientation());
		}

		// Screen size in pixels is stored on the shared application object for other code to read.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		UserInforApplication.getInstance().setmScreenWidth(dm.widthPixels);
		UserInforApplication.getInstance().setmScreenHeight(dm.heightPixels);

		// The layout and its views are found by resource name and view tag rather than by R ids,
		// so these names must match the packaged resources.
		int layoutId = this.getResources().getIdentifier(
				"lk_sdk_user_center_detail", "layout", this.getPackageName());
		View rootView = getLayoutInflater().inflate(layoutId, null);
		LkCenterMainActivity.this.setContentView(rootView);
		// The close button is hidden, and the back button is shown in its place and finishes this
		// activity when tapped.
		View closeView = rootView.findViewWithTag("lk_sdk_center_close_btn");
		closeView.setVisibility(android.view.View.INVISIBLE);

		View backBtn = rootView.findViewWithTag("lk_sdk_pay_title_back_btn_pre");
		backBtn.setVisibility(android.view.View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LkCenterMainActivity.this.finish();
			}
		});
		mTitle = (TextView) rootView.findViewWithTag("lk_sdk_center_title");
		mContentContainer = (ScrollView) rootView
				.findViewWithTag("lk_sdk_content_container");

		// Each handled value fills mTitle and mContentContainer, so both must be looked up before
		// this dispatch.
		showActivity = getIntent().getStringExtra("showActivity");
		if (showActivity.equals("modifyPassword")) {
			modifyPassword();

		} else if (showActivity.equals("bindMobile")) {
			bindMobile();
		} else if (showActivity.equals("payRecord")) {

		} else if (showActivity.equals("userInfor")) {

		} else if (showActivity.equals("accountManager")) {
			accountManager();
		} else if (showActivity.equals("gmOnline")) {

		} else if (showActivity.equals("openUrl")) {

		} else if (showActivity.equals("anti")) {
			antiAddiction();
		}
	}

	private Dialog mProgressDialog;

	private View.OnClickListener mConfirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order and stop at the first failure: any empty field, then new and
			// confirm differing, then a new password shorter than 6 characters, then no network.
			// For example, new and confirm both "abc12" pass the first two checks and stop at the
			// length check with the length-limit toast.
			if (mOldPassword.getText().toString().equals("")
					|| mNewPassword.getText().toString().equals("")
					|| mConfirmPassword.getText().toString().equals("")) {
				Toast.makeText(
						LkCenterMainActivity.this,
						getResources().getString(
								ResourceManager.lk_sdk_input_hint_string),
						Toast.LENGTH_SHORT).show();
			} else if (!mNewPassword.getText().toString()
					.equals(mConfirmPassword.getText().toString())) {
				Toast.makeText(
						LkCenterMainActivity.this,
						getResources().getString(
								ResourceManager.lk_sdk_input_unsame),
						Toast.LENGTH_SHORT).show();
			} else if (mNewPassword.getText().toString().length() < 6) {
				Toast.makeText(
						LkCenterMainActivity.this,
						getResources().getString(
								ResourceManager.lk_sdk_input_limit),
						Toast.LENGTH_SHORT).show();
			} else if (!PublicToolUtil
					.isNetworkAvailable(LkCenterMainActivity.this)) {
				Toast.makeText(
						LkCenterMainActivity.this,
						getResources().getString(
								ResourceManager.lk_sdk_network_hint),
						Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is kept in mProgressDialog so postModifyPassword can dismiss it when
				// the result arrives.
				mProgressDialog = BaseHelper.showProgress(
						LkCenterMainActivity.this,
						"",
						ResourceManager.getStringValue(
								LkCenterMainActivity.this,
								"lk_sdk_string_in_progress"), true, false, null);
				// Saved here because the success path stores this exact value after the request
				// returns, without reading the form again.
				mPassword = mNewPassword.getText().toString();
				// The passport name and both passwords are passed with
				// ConnectContent.MODIFY_PASSWORD to PublicToolUtil.getUrl to build the request
				// URL.
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("passportName", UserInforApplication.getInstance()
						.getmPassportName());
				hm.put("originalPW", mOldPassword.getText().toString());
				hm.put("newPW", mNewPassword.getText().toString());
				String url = PublicToolUtil.getUrl(
						ConnectContent.MODIFY_PASSWORD, hm).toString();
				ConnectThread cThread = new ConnectThread(
						ConnectContent.ACTION_MODIFY_PASSWORD, url,
						mLkModifyPasswordListener);
				cThread.start();
			}
		}
	};

	/**
	 * The account-manager, anti-addiction and bind-phone screens follow one pattern: set the
	 * title, then add the view built by a helper object into the scroll container.
	 */
	private void accountManager() {
		mTitle.setText(ResourceManager.getStringValue(
				LkCenterMainActivity.this, "lk_sdk_string_account_manager"));
		AccountManager accountManager = new AccountManager();
		View view = accountManager.getView(LkCenterMainActivity.this);
		mContentContainer.addView(view);
	}

	private void antiAddiction() {
		mTitle.setText(ResourceManager.getStringValue(
				LkCenterMainActivity.this, "lk_sdk_string_anti_addiction"));
		AntiAddiction antiAddiction = new AntiAddiction();
		View view = antiAddiction.getView(LkCenterMainActivity.this);
		mContentContainer.addView(view);
	}

	private void bindMobile() {
		mTitle.setText(ResourceManager.getStringValue(
				LkCenterMainActivity.this, "lk_sdk_string_bind_phone"));
		BindPhoneUtil bindPhoneUtil = new BindPhoneUtil();
		View view = bindPhoneUtil.getView(LkCenterMainActivity.this);
		mContentContainer.addView(view);
	}

	/**
	 * Inflates the password form, shows the current passport name and wires both buttons; the
	 * three EditText fields are kept as members because mConfirmClickListener reads them on each
	 * click.
	 */
	private void modifyPassword() {
		mTitle.setText(ResourceManager.getStringValue(
				LkCenterMainActivity.this, "lk_sdk_string_modify_password"));
		View view = BaseHelper.getView(
				"lk_sdk_user_center_modify_password",
				LkCenterMainActivity.this);
		mContentContainer.addView(view);

		TextView passportTextView = (TextView) view.findViewWithTag("lk_sdk_passport");
		passportTextView.setText(UserInforApplication.getInstance().getmPassportName());
		View cancel = view
				.findViewWithTag("lk_sdk_mofify_password_cancel_button");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LkCenterMainActivity.this.finish();
			}
		});
		mOldPassword = (EditText) view.findViewWithTag("lk_sdk_old_password");
		mNewPassword = (EditText) view.findViewWithTag("lk_sdk_new_password");
		mConfirmPassword = (EditText) view
				.findViewWithTag("lk_sdk_confirm_new_password");
		View confirm = view
				.findViewWithTag("lk_sdk_mofify_password_confirm_button");
		confirm.setOnClickListener(mConfirmClickListener);
	}

	/**
	 * On success, the new password is Base64-encoded into a UserHistory for the current passport
	 * name and written with DBManager.updatePassword, then set on the shared application object
	 * before the screen finishes. On failure, a toast chosen by msgCode is shown and the form
	 * stays open for another attempt.
	 */
	private void postModifyPassword(boolean succ, int msgCode) {
		if (succ) {
			DBManager dbManager = new DBManager(LkCenterMainActivity.this);
			UserHistory userHistory = new UserHistory();
			userHistory.setUsername(UserInforApplication.getInstance()
					.getmPassportName());
			userHistory.setPassword(Base64.encodeObject(mPassword));
			dbManager.updatePassword(userHistory);
			Toast.makeText(
					LkCenterMainActivity.this,
					getResources().getString(
							ResourceManager.lk_sdk_modify_password_hint_string),
					Toast.LENGTH_SHORT).show();
			UserInforApplication.getInstance().setPassword(mPassword);
			// The database is closed only after the update has been written.
			dbManager.closeDB();
			finish();
		} else {
			if (msgCode == PASSWORD_IS_WRONG) {
				Toast.makeText(
						this,
						getResources().getString(
								ResourceManager.lk_sdk_account_password_not_match), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								ResourceManager.lk_sdk_modify_password_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
		// Reached on both outcomes, so the dialog from the confirm click is dismissed and the
		// field cleared before any later attempt.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

}
