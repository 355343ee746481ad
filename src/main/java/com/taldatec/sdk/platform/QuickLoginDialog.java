/*
 * Shows a non-cancelable quick-login prompt and runs a chained network flow from its join button.
 * If stored credentials exist, it logs in with them. If not, it fetches a random account,
 * registers it, saves it to preferences and then logs in. Each request runs on a ConnectThread
 * whose listener posts a Message to MyHandler, and the handler picks the next step, so mUserId and
 * mPassword carry the credentials between steps. mProgressDialog is shared across the chain and
 * hidden on any failure or on final success, and initView must run before any request because it
 * creates mHandler.
 */
package com.taldatec.sdk.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKBaseListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.ScreenShot;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.Base64;
import com.lk.sdk.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginDialog extends Dialog {

	private String TAG = "lksdk";
	private Activity mWrapperActivity;
	/**
	 * Preference keys for the saved quick-login credentials; both are written after a successful
	 * random registration and blanked when login reports the account unusable.
	 */
	private static final String QUICK_LOGIN_USERNAME = "lk_quick_login_username";
	private static final String QUICK_LOGIN_PASSWORD = "lk_quick_login_password";
	private String mUserId = null;
	private String mPassword = null;

	/**
	 * The message codes are grouped by step: 0x1xx for fetching an account, 0x2xx for registering,
	 * 0x3xx for logging in, each with a success and a failure variant.
	 */
	private static final int REGISTER_ACCOUNT_SUCC = 0x201;
	private static final int REGISTER_ACCOUNT_FAILED = 0x202;

	private static final int LOGIN_ACCOUNT_SUCC = 0x301;
	private static final int LOGIN_ACCOUNT_FAILED = 0x302;

	private static final int GET_RANDOM_ACCOUNT_SUCC = 0x101;
	private static final int GET_RANDOM_ACCOUNT_FAILED = 0x102;
	/**
	 * True when the join press found stored credentials; quickLogin then skips the screenshot,
	 * which is only taken for a freshly created account.
	 */
	private boolean mHasQuickLogin = false;

	public QuickLoginDialog(Context context) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		// The cast means this dialog must be constructed with an Activity; the activity is
		// finished when the dialog closes or login succeeds.
		this.mWrapperActivity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog can only be left through its own buttons, so the close button is the single
		// path that finishes the activity without logging in.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = BaseHelper.getView("lk_sdk_quick_login_dialog", mWrapperActivity);

		// Orientation chooses between two width resources; height always wraps the content.
		if(UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(view, new ViewGroup.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width, ViewGroup.LayoutParams.WRAP_CONTENT));
		}else {
		    setContentView(view, new ViewGroup.LayoutParams(ResourceManager.lk_sdk_hint_dialog_layout_width_orientation, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		initView(view);
		PublicToolUtil.actionStatistic(this.getOwnerActivity(), -1174339584, "");
	}

	private void initView(View view) {
		View quickLoginDialogClose = view.findViewWithTag("lk_sdk_quick_login_close");
		quickLoginDialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickLoginDialog.this.dismiss();
				mWrapperActivity.finish();
			}
		});

		View quickLoginDialogJoin = view.findViewWithTag("lk_sdk_quick_login_join");
		quickLoginDialogJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values must be non-empty to count as a saved account; an empty pair, such
				// as one blanked after a failed login, falls through to fetching a new random
				// account.
				mUserId = BaseHelper.getPreference(mWrapperActivity, QUICK_LOGIN_USERNAME);
				mPassword = BaseHelper.getPreference(mWrapperActivity, QUICK_LOGIN_PASSWORD);
				if(!TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mPassword)) {
					PublicToolUtil.actionStatistic(getOwnerActivity(), -1174339328, "have account");
					mHasQuickLogin = true;
					quickLogin(mUserId, mPassword);
				} else {
					PublicToolUtil.actionStatistic(getOwnerActivity(), -1174339328, "no account");
					mHasQuickLogin = false;
					quickGetAccount();
				}
			}
		});

		View quickLoginDialogEnter = view.findViewWithTag("lk_sdk_quick_login_register");
		quickLoginDialogEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickLoginDialog.this.dismiss();
				PublicToolUtil.actionStatistic(getOwnerActivity(), -1174339072, "");
				// The login dialog receives this dialog as an argument.
				LoginDialog loginDialog = new LoginDialog(mWrapperActivity, QuickLoginDialog.this);
				loginDialog.show();

			}
		});

		// mHandler is created here rather than at its declaration, so it belongs to the thread
		// that runs onCreate and every listener callback is delivered on that thread.
		mHandler = new MyHandler();
	}

	/**
	 * Turns each network result into the next step: a fetched account leads to registration,
	 * registration leads to login, and login success publishes the token and closes the flow.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_RANDOM_ACCOUNT_SUCC:
					Log.d(TAG, "get account succ");
					try {
						JSONObject jsonObject = new JSONObject((String)msg.obj);
						mUserId = jsonObject.optString("passportName");
						// The server returns the password Base64-encoded; it is decoded here so
						// the plain value is what gets registered, stored and logged in with.
						mPassword = new String(Base64.decode(jsonObject.getString("passportPwd")));
						
						quickRegister(mUserId, mPassword);
					} catch (JSONException e) {
						e.printStackTrace();
						hideProgress();
					}

					break;
				case GET_RANDOM_ACCOUNT_FAILED:
					Log.d(TAG, "get account failed:" + msg.obj);
					hideProgress();
					break;
				case REGISTER_ACCOUNT_SUCC:
					Log.d(TAG, "register account succ:" + msg.obj);
					// Credentials are persisted only after the server accepts the registration, so
					// a later join press can log in directly.
					BaseHelper.setPreference(mWrapperActivity, QUICK_LOGIN_USERNAME, mUserId);
					BaseHelper.setPreference(mWrapperActivity, QUICK_LOGIN_PASSWORD, mPassword);
					quickLogin(mUserId, mPassword);
					break;
				case REGISTER_ACCOUNT_FAILED:
					Log.d(TAG, "register account failed:" + msg.obj);
					hideProgress();
					break;
				case LOGIN_ACCOUNT_SUCC:
					Log.d(TAG, "login account succ");
					// The token and login flag are set before the listener is called, so the
					// listener can read the token from the shared application instance.
					UserInforApplication.getInstance().setmToken((String)msg.obj);
					UserInforApplication.getInstance().setLogin(true);
					
					hideProgress();
					dismiss();
					mWrapperActivity.finish();
					
					LKLoginListener listener = UserInforApplication.getInstance().getmLoginListener();
					if (listener != null) {
						listener.onSuccess(UserInforApplication.getInstance().getmToken());
					}
					PublicToolUtil.actionStatistic(getOwnerActivity(), -1174339327, "");
					break;
				case LOGIN_ACCOUNT_FAILED:
					Log.d(TAG, "login account failed:" + msg.obj);
					// these error codes mean the saved quick-login account is no longer usable
					switch ((Integer)msg.obj) {
						case LoginingDialog.ACCOUNT_NO_EXIST:
						case LoginingDialog.PASSWORD_NOT_MATCH_ACCOUNT:
						case LoginingDialog.ACCOUNT_IS_NOT_LEGAL:
							BaseHelper.setPreference(mWrapperActivity, QUICK_LOGIN_USERNAME, "");
							BaseHelper.setPreference(mWrapperActivity, QUICK_LOGIN_PASSWORD, "");
							break;
					}
					
					try {
						// This call is wrapped so that a failure in the statistics call cannot
						// prevent hideProgress below from running.
						PublicToolUtil.actionStatistic(getOwnerActivity(), -1174339326, String.valueOf(msg.obj));
					} catch (Exception e) {}
					
					hideProgress();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * It stays null until initView runs; listener callbacks that arrive earlier would have no
	 * handler to post to.
	 */
	private Handler mHandler = null;

	/**
	 * The three listeners are called from ConnectThread and only wrap their result in a Message,
	 * so no view work happens off the handler's thread.
	 */
	private LKBaseListener mLoginListener = new LKBaseListener() {

		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = LOGIN_ACCOUNT_SUCC;
			message.obj = msg;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			Message message = new Message();
			message.what = LOGIN_ACCOUNT_FAILED;
			message.obj = code;
			mHandler.sendMessage(message);
		}
	};

	private LKBaseListener mRegisterListener = new LKBaseListener() {

		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = REGISTER_ACCOUNT_SUCC;
			message.obj = msg;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			Message message = new Message();
			message.what = REGISTER_ACCOUNT_FAILED;
			message.obj = code;
			mHandler.sendMessage(message);
		}
	};

	private LKBaseListener mGetAccountListener = new LKBaseListener() {

		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = GET_RANDOM_ACCOUNT_SUCC;
			message.obj = msg;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			Message message = new Message();
			message.obj = code;
			message.what = GET_RANDOM_ACCOUNT_FAILED;
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Shared by quickGetAccount and quickLogin; quickLogin reuses an existing instance, so one
	 * indicator spans fetch, register and login.
	 */
	Dialog mProgressDialog = null;

	/**
	 * Dismiss errors are swallowed, and the field is always cleared, so a later step creates a
	 * fresh dialog.
	 */
	private void hideProgress() {
		if (mProgressDialog == null)
			return;
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
		}

		mProgressDialog = null;
	}

	@SuppressLint("DefaultLocale")
	private void quickLogin(String username, String pwd) {
		// An empty credential skips the network and is reported as a login failure through the
		// handler.
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
			mHandler.sendEmptyMessage(LOGIN_ACCOUNT_FAILED);
			return ;
		}

		// On the path without a saved account, quickGetAccount already created the dialog, so a
		// new one is only shown when join was pressed with saved credentials.
		if (mProgressDialog == null) {
			mProgressDialog = BaseHelper.showProgress(mWrapperActivity, "", "\u6b63\u5728\u8fdb\u5165\uff0c\u8bf7\u7b49\u5f85...", true, false,
					null);
		}

		UserInforApplication.getInstance().setmPassportName(username);
		UserInforApplication.getInstance().setPassword(pwd);

		DBManager dbManager = new DBManager(mWrapperActivity);
		UserHistory user = new UserHistory();
		user.setUsername(username);
		// Only the password is Base64-encoded for the local history record. The record is flagged
		// as a random-password account and inserted or updated depending on whether it already
		// exists.
		user.setPassword(Base64.encodeObject(pwd));
		user.setIsRandomPassword(1);
		user.setStatus(1);
		user.setLastLoginTime(PublicToolUtil.getNowTime());
		if (!dbManager.isExist(user)) {
			dbManager.add(user);
		} else {
			dbManager.updateUserHistory(user);
		}
		dbManager.closeDB();
		
		// For a newly created account, the credentials are written into a screenshot image whose
		// name holds a millisecond timestamp. The toast then reports whether saving worked, and a
		// NullPointerException from the capture counts as not saved.
		if (!mHasQuickLogin) {
			boolean screenshotSaved = false;
			try {
				//1.设置文件名称
				String fileName = "\u4e00\u952e\u4f53\u9a8c\u8d26\u6237_" + System.currentTimeMillis() + ".png";
				screenshotSaved = ScreenShot.shoot(getContext(), fileName ,username, pwd);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			if (screenshotSaved) {
				PublicToolUtil.showToast("center",
    	                ResourceManager.getStringValue(getContext(), "lk_sdk_save_account_dialog_hint"), getContext());
			}else {
				PublicToolUtil.showToast("center",
	    	                ResourceManager.getStringValue(getContext(), "lk_sdk_save_account_dialog_error_hint"), getContext());
			}
		}

		HashMap<String, String> hm = new HashMap<String, String>();
		// The name is lower-cased for the request only; the application instance and the local
		// history keep the case they were given.
		hm.put("passportName", UserInforApplication.getInstance().getmPassportName().toLowerCase());
		hm.put("password", UserInforApplication.getInstance().getPassword());
		hm.put("userMAC", Utils.id(mWrapperActivity));

		// Parameters are added to the login URL by PublicToolUtil.getUrl, and the request runs on
		// its own thread; its result returns through mLoginListener.
		String loginUrl = PublicToolUtil.getUrl(ConnectContent.USER_LOGIN_URL, hm).toString();

		Log.d(TAG, "start login...");
		ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_LOGIN, loginUrl, mLoginListener);
		cThread.start();
	}

	private void quickRegister(String username, String pwd) {
		// As in quickLogin, empty input is reported as a failure through the handler so that the
		// handler hides the progress dialog.
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
			mHandler.sendEmptyMessage(REGISTER_ACCOUNT_FAILED);
			return ;
		}

		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("passportName", username);
		hm.put("password", pwd);
		hm.put("userMAC", Utils.id(mWrapperActivity));

		String registerUrl = PublicToolUtil.getUrl(ConnectContent.RANDOM_REGISTER_URL, hm).toString();
		ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_RANDOM_REGISTER, registerUrl, mRegisterListener);
		cThread.start();
	}

	private void quickGetAccount() {
		// This step starts the no-saved-account path and shows the progress dialog that the later
		// register and login steps keep using.
		mProgressDialog = BaseHelper.showProgress(mWrapperActivity, "",
				"\u6b63\u5728\u8fdb\u5165\uff0c\u8bf7\u7b49\u5f85...", true, false, null);

		ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_GET_ACCOUNT, ConnectContent.GET_RANDOM_ACCOUNT_URL, mGetAccountListener);
		cThread.start();
	}
}
