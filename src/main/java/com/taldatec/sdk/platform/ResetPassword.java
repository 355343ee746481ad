/*
 * Shows a dialog where the user types a new password twice and checks it locally. It then sends
 * the passport name, the new password and the stored phone verification code to the reset-password
 * endpoint on a ConnectThread. The thread reports through mListener, which records the outcome and
 * posts a message to myMessageHandler. The handler updates the views, and on success saves the
 * account to the local history database and opens LoginingDialog. An optional previous dialog is
 * shown again when the user leaves this one without success, and it is dismissed together with
 * this one on success.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKFindPasswordListenerTwo;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.Base64;

import java.util.HashMap;

/**
 * 设置新密码界面
 */
public class ResetPassword extends Dialog implements View.OnClickListener {

	/**
	 * Server result codes that onFailed may deliver; the handler compares mReturnMsg with them to
	 * pick a specific toast, and any other code gets the generic failure message.
	 */
	protected final int                    PARAMETER_IS_NOT_LEGAL      = -100;
	protected final int                    ACCOUNT_NO_EXITS            = -1406;
	protected final int                    NO_BIND_PHONE               = -1307;
	protected final int                    CAN_NOT_CONNECT_HOST        = -202;

	/**
	 * Message what values posted from mListener to myMessageHandler: GUI_STOP_FAILE for a failed
	 * request, GUI_STOP_START_DIALOG for success.
	 */
	protected static final int             GUI_STOP_FAILE              = 0x0106;
	protected static final int             GUI_STOP_START_DIALOG       = 0x0107;
	/**
	 * Last failure code from onFailed, kept here so the handler can read it when the
	 * GUI_STOP_FAILE message arrives; it is only read for that message.
	 */
	private int                            mReturnMsg                  = 0;
	private WrapperActivity                mWrapperActivity;
	private Button                         mConfirm, mCancel;
	private EditText                       mNewPassword, mConfirmPassword;
	private TextView                       mLkId;
	private ProgressBar                    mProgressBar;
	/**
	 * Dialog that opened this one; it is null when built with the single-argument constructor, so
	 * every use checks for null first.
	 */
	private Dialog                         mLastDialog;
	private ImageButton                    mClose;

	/**
	 * The activity must be a WrapperActivity, otherwise the cast throws ClassCastException.
	 */
	public ResetPassword(Activity context, Dialog dialog) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mLastDialog = dialog;
		mWrapperActivity = (WrapperActivity) context;
	}

	public ResetPassword(Context context) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = (WrapperActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		// Width depends on the orientation recorded in UserInforApplication: portrait uses the
		// normal dialog width, and any other value uses the landscape width.
		View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_modify_password_dialog2_xml, null);
		if (UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_hint_dialog_layout_width_orientation,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		// Views are looked up by tag rather than id, so these tags must match the layout and the
		// tags tested in onClick.
		mCancel = (Button) view.findViewWithTag("lk_sdk_modify_password2_cancel");
		mConfirm = (Button) view.findViewWithTag("lk_sdk_modify_password2_confrim_button");
		mLkId = (TextView) view.findViewWithTag("lk_sdk_modify_password2_lkid");
		mNewPassword = (EditText) view.findViewWithTag("lk_sdk_modify_password2_newpassword");
		mConfirmPassword = (EditText) view.findViewWithTag("lk_sdk_modify_password2_confirm_password");
		mProgressBar = (ProgressBar) view.findViewWithTag("lk_sdk_modify_password_progressBar");
		mClose = (ImageButton) view.findViewWithTag("lk_sdk_modify_password_close2");
		// The progress bar stays hidden until a request is sent.
		mProgressBar.setVisibility(View.INVISIBLE);
		mCancel.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mClose.setOnClickListener(this);
		mLkId.setText(UserInforApplication.getInstance().getmPassportName());
	}

	@Override
	public void onClick(View v) {
		if (v.getTag().equals("lk_sdk_modify_password2_cancel")) {
			if (mLastDialog != null)
				mLastDialog.show();
			dismiss();
		} else if (v.getTag().equals("lk_sdk_modify_password_close2")) {
			dismiss();
			if (mLastDialog != null)
				mLastDialog.show();
		} else if (v.getTag().equals("lk_sdk_modify_password2_confrim_button")) {
			// Checks run in this order: either field empty, then a mismatch, then a length under
			// 6, then the network. For example, "abc12" typed twice passes the first two checks,
			// fails the length test and only shows the limit toast.
			if (mNewPassword.getText().toString().equals("") || mConfirmPassword.getText().toString().equals("")) {
				Toast.makeText(mWrapperActivity,
						mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_hint_string),
						Toast.LENGTH_SHORT).show();
			} else if (mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
				if (mNewPassword.getText().toString().length() < 6) {
					Toast.makeText(mWrapperActivity,
							mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_limit),
							Toast.LENGTH_SHORT).show();
				} else {
					if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
						Toast.makeText(mWrapperActivity,
								mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_network_hint),
								Toast.LENGTH_SHORT).show();

					} else {
						// Request parameters are the account name shown in mLkId, the confirmed
						// password and the phone verification code held in UserInforApplication
						// from an earlier step.
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("passportName", UserInforApplication.getInstance().getmPassportName().toString());
						hm.put("newPW", mConfirmPassword.getText().toString());
						hm.put("phoneValiCode", UserInforApplication.getInstance().getmMessage());
						String url = PublicToolUtil.getUrl(ConnectContent.MODIFY_PASSWORD_RESET_PASSWORD_URL, hm)
								.toString();
						ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_FIND_PASSWORD_RESET_PASSWORD,
								url, mListener);
						cThread.start();
						// Confirm stays disabled while the request is outstanding, so a second tap
						// cannot start another thread; only the failure path turns it back on.
						mConfirm.setEnabled(false);
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}
			} else {
				Toast.makeText(mWrapperActivity,
						mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_unsame),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts only on its first press, not on repeats, and returns to the previous dialog;
		// the event is still passed to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mLastDialog != null)
				mLastDialog.show();
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Callbacks from ConnectThread. They touch no views themselves and instead post to
	 * myMessageHandler, so view changes happen on the thread that created the dialog.
	 */
	private LKFindPasswordListenerTwo mListener = new LKFindPasswordListenerTwo() {

		@Override
		public void onSuccess(String msg) {
			// Marks the user as logged in with the new password before the handler runs.
			UserInforApplication.getInstance().setPassword(mConfirmPassword.getText().toString());
			UserInforApplication.getInstance().setLogin(true);
			Message message = new Message();
			message.what = ResetPassword.GUI_STOP_START_DIALOG;
			myMessageHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			mReturnMsg = code;
			Message message = new Message();
			message.what = ResetPassword.GUI_STOP_FAILE;
			myMessageHandler.sendMessage(message);

		}
	};

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs this dialog.
	 */
	Handler myMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GUI_STOP_FAILE:
				// On failure the progress bar is removed and Confirm is enabled again, so the user
				// can retry with the same or edited input.
				mProgressBar.setVisibility(View.GONE);
				mConfirm.setEnabled(true);
				if (mReturnMsg == PARAMETER_IS_NOT_LEGAL) {
					Toast.makeText(mWrapperActivity,
							mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_illegal_hint),
							Toast.LENGTH_SHORT).show();
				} else if (mReturnMsg == ACCOUNT_NO_EXITS) {
					Toast.makeText(mWrapperActivity,
							mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_no_exist),
							Toast.LENGTH_SHORT).show();
				} else if (mReturnMsg == NO_BIND_PHONE) {
					Toast.makeText(mWrapperActivity,
							mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_no_bind),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mWrapperActivity,
							mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_modify_password_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case GUI_STOP_START_DIALOG:
				// Stores the account as a history entry with the Base64-encoded new password, the
				// current time, status 1 and the random-password flag set to 1. It updates an
				// existing entry or adds a new one, then closes the database.
				DBManager dbManager = new DBManager(mWrapperActivity);
				UserHistory userHistory = new UserHistory();
				userHistory.setUsername(UserInforApplication.getInstance().getmPassportName());
				userHistory.setPassword(Base64.encodeObject(mConfirmPassword.getText().toString()));
				userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
				userHistory.setStatus(1);
				userHistory.setIsRandomPassword(1);
				if (dbManager.isExist(userHistory)) {
					dbManager.updateUserHistory(userHistory);
				} else {
					dbManager.add(userHistory);
				}
				dbManager.closeDB();
				UserInforApplication.getInstance().setPassword(mConfirmPassword.getText().toString()); // 登录成功之后，保存当前password
				mProgressBar.setVisibility(View.GONE);
				// Both the previous dialog and this one are closed before LoginingDialog is shown.
				if (mLastDialog != null)
					mLastDialog.dismiss();
				dismiss();
				LoginingDialog loginingDialog = new LoginingDialog(mWrapperActivity);
				loginingDialog.show();
				break;
			}
		}
	};
}
