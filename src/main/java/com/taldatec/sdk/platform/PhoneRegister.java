/*
 * Runs phone-number registration as a dialog in front of a WrapperActivity: one button requests an
 * SMS code, the confirm button sends the phone number, code and password, and close or back
 * returns to the dialog it replaced. Requests run on ConnectThread; their listeners store the
 * result in mReturnMsg or mReturnMsgJson and post a message to myMessageHandler, which updates the
 * views on the main looper. A 30-second MyCount keeps the code button locked after each request.
 * On success the account is saved to the local database and a LoginingDialog replaces this one.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKBaseListener;
import com.taldatec.sdk.listener.LKGetValiCodeListener;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.DigitWatcher;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.Base64;
import com.lk.sdk.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 手机号注册：为手机号获取短信验证码，设置密码，注册后以手机号账号登录。
 */
public class PhoneRegister extends Dialog implements View.OnClickListener
{
	/**
	 * Server error codes compared against the failure code in the handler; each selects its own
	 * toast, and any other code gets a generic one.
	 */
	protected final int ACCOUNT_IS_EXITS = -1407;
	protected final int ACCOUNT_IS_NOT_LEGAL = -100;
	protected final int MOBILE_IS_NOT_LEGAL = -1302;
	protected final int VALICODE_IS_ERROR = -1303;
	protected final int SEND_MESSAGE_OVER_LIMIT = 911;
	/**
	 * Message ids posted from the request listeners to myMessageHandler.
	 */
	protected static final int GUI_GET_MESSAGE_FAILE = 0x102;
	protected static final int GUI_GET_MESSAGE_SUCCESS = 0x104;
	protected static final int GUI_STOP_FAILE = 0x106;
	protected static final int GUI_STOP_START_DIALOG = 0x107;

	private WrapperActivity mWrapperActivity;
	private Dialog mLastDialog;
	private EditText mPhoneNumber;
	private EditText mMessage;
	private EditText mPassword;
	private Button mGetMessage;
	private ProgressBar mProgressBar;
	private MyCount mMyCount;
	/**
	 * Shared between the network listeners and the handler: a listener writes it just before
	 * posting the message that reads it.
	 */
	private int mReturnMsg = 0;
	/**
	 * Raw success body of the register call, parsed for passportName in the handler.
	 */
	private String mReturnMsgJson = "";

	/**
	 * The previous dialog is hidden as soon as this one is built and kept so that close or back
	 * can show it again.
	 */
	public PhoneRegister(Activity context, Dialog dialog)
	{
		super(context, ResourceManager.lk_sdk_dialog_style);
		mLastDialog = dialog;
		mLastDialog.dismiss();
		this.mWrapperActivity = (WrapperActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(ResourceManager.getResId(getContext(),
				"layout", "lk_sdk_mobile_register_dialog"), null);
		// Portrait and landscape use different width constants; the height always wraps the
		// content.
		if (UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		else
		{
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		mPhoneNumber = (EditText) view.findViewWithTag("lk_sdk_phone_register_phone_edittext");
		mPhoneNumber.addTextChangedListener(new DigitWatcher(mPhoneNumber));
		mMessage = (EditText) view.findViewWithTag("lk_sdk_phone_register_message_edittext");
		mPassword = (EditText) view.findViewWithTag("lk_sdk_phone_register_password_edittext");
		mGetMessage = (Button) view.findViewWithTag("lk_sdk_phone_register_getmessage_button");
		mProgressBar = (ProgressBar) view.findViewWithTag("lk_sdk_phone_register_progressbar");

		mGetMessage.setOnClickListener(this);
		view.findViewWithTag("lk_sdk_phone_register_confirm_button").setOnClickListener(this);
		view.findViewWithTag("lk_sdk_phone_register_close_imagebutton").setOnClickListener(this);

		// 本机号码自动填入
		if (LkAppInfor.getInstance().phoneRegisterAutoFill())
		{
			String phoneNum = PublicToolUtil.getNativePhoneNumber(getContext());
			// The number is filled in only when it is non-empty and all digits, and then focus
			// moves on to the code field.
			if (!TextUtils.isEmpty(phoneNum) && TextUtils.isDigitsOnly(phoneNum))
			{
				mPhoneNumber.setText(phoneNum);
				mMessage.requestFocus();
			}
		}

		// 短信验证码自动填入
		if (LkAppInfor.getInstance().phoneVerifyCodeAutoFill())
		{
			LKSdkPlatform.getInstance().registerMsgListener(new LKSdkPlatform.LKMsgListener()
			{
				@Override
				public void onVerifyCodeReceived(final String code)
				{
					// The listener's calling thread isn't fixed here, so the code is posted to the
					// UI thread, the only thread allowed to change the EditText.
					mWrapperActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mMessage.setText(code);
						}
					});
				}
			});
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The SMS listener must not write into a dialog that is no longer shown.
		LKSdkPlatform.getInstance().registerMsgListener(null);
	}

	@Override
	public void onClick(View v)
	{
		// Read once for every button, including close, though only the two request branches use
		// it.
		String phone = mPhoneNumber.getText().toString();
		if (v.getTag().equals("lk_sdk_phone_register_getmessage_button"))
		{
			// Only the length is checked here: 11 characters pass, so a 10-digit entry shows the
			// phone hint and nothing is sent.
			if (phone.length() != 11)
			{
				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(
						ResourceManager.lk_sdk_phone_input_hint_string), Toast.LENGTH_SHORT).show();
			}
			else if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity))
			{
				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(
						ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
			}
			else
			{
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("phoneNum", phone);
				String url = PublicToolUtil.getUrl(ConnectContent.GET_MESSAGE_VALICODE_URL, hm).toString();
				ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_VALI_CODE, url,
						mLkGetValiCodeListener);
				cThread.start();
				// Off at once so a second tap cannot send another code before the countdown runs.
				mGetMessage.setEnabled(false);
				// 30 000 ms in 1 000 ms steps: the button shows a falling count and is enabled
				// again in onFinish.
				mMyCount = new MyCount(30 * 1000, 1000);
				mMyCount.start();
			}
		}
		else if (v.getTag().equals("lk_sdk_phone_register_confirm_button"))
		{
			String code = mMessage.getText().toString();
			String password = mPassword.getText().toString();
			// Checks run in order and stop at the first one that fails: empty fields, then phone
			// length, then a password under 6 characters, then the network.
			if (phone.equals("") || code.equals("") || password.equals(""))
			{
				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(
						ResourceManager.lk_sdk_input_hint_string), Toast.LENGTH_SHORT).show();
			}
			else if (phone.length() != 11)
			{
				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(
						ResourceManager.lk_sdk_phone_input_hint_string), Toast.LENGTH_SHORT).show();
			}
			else if (password.length() < 6)
			{
				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(
						ResourceManager.lk_sdk_password_is_short), Toast.LENGTH_SHORT).show();
			}
			else if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity))
			{
				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(
						ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The progress bar stays visible until the handler gets a register success or
				// failure.
				mProgressBar.setVisibility(View.VISIBLE);
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("phoneNum", phone);
				hm.put("password", password);
				hm.put("valiCode", code);
				hm.put("userMAC", Utils.id(mWrapperActivity));
				String url = PublicToolUtil.getUrl(ConnectContent.MOBILE_REGISTER_URL, hm).toString();
				ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_MOBILE_REGISTER, url,
						mRegisterListener);
				cThread.start();
			}
		}
		else if (v.getTag().equals("lk_sdk_phone_register_close_imagebutton"))
		{
			// Showing the previous dialog before dismissing this one keeps a dialog on screen;
			// back does the same below.
			mLastDialog.show();
			dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A repeat count of 0 acts on the first press only, so holding back doesn't fire it again;
		// returning true stops the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			mLastDialog.show();
			dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Runs on whatever thread ConnectThread calls it from, so it only records the code and hands
	 * off to the main-looper handler.
	 */
	private LKGetValiCodeListener mLkGetValiCodeListener = new LKGetValiCodeListener()
	{
		@Override
		public void onSuccess(String msg)
		{
			myMessageHandler.sendEmptyMessage(GUI_GET_MESSAGE_SUCCESS);
		}

		@Override
		public void onFailed(int err)
		{
			mReturnMsg = err;
			myMessageHandler.sendEmptyMessage(GUI_GET_MESSAGE_FAILE);
		}
	};

	/**
	 * Register result: success keeps the raw body for the handler, and failure keeps the code.
	 */
	private LKBaseListener mRegisterListener = new LKBaseListener()
	{
		@Override
		public void onSuccess(String msg)
		{
			mReturnMsgJson = msg;
			myMessageHandler.sendEmptyMessage(GUI_STOP_START_DIALOG);
		}

		@Override
		public void onFailed(int err)
		{
			mReturnMsg = err;
			myMessageHandler.sendEmptyMessage(GUI_STOP_FAILE);
		}
	};

	/**
	 * Bound to the main looper, so every case may touch views no matter which thread sent the
	 * message.
	 */
	private Handler myMessageHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case GUI_GET_MESSAGE_SUCCESS:
					Toast.makeText(mWrapperActivity, ResourceManager.getStringValue(mWrapperActivity,
							"lk_sdk_string_message_code_has_send"), Toast.LENGTH_SHORT).show();
					break;

				case GUI_GET_MESSAGE_FAILE:
					// The button can be used again at once.
					mMyCount.cancel();
					mMyCount = null;
					mGetMessage.setText(mWrapperActivity.getResources().getString(
							ResourceManager.lk_sdk_get_valicode_string));
					mGetMessage.setEnabled(true);
					String failString;
					// For example, -1302 shows the wrong-number text and 911 the over-limit text;
					// unlisted codes fall to the send-failed text.
					if (mReturnMsg == MOBILE_IS_NOT_LEGAL)
					{
						failString = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_mobile_is_wrong);
					}
					else if (mReturnMsg == ACCOUNT_IS_EXITS)
					{
						failString = ResourceManager.getStringValue(mWrapperActivity, "lk_sdk_phone_is_exist");
					}
					else if (mReturnMsg == SEND_MESSAGE_OVER_LIMIT)
					{
						failString = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_message_over_limit);
					}
					else
					{
						failString = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_send_message_fail);
					}
					Toast.makeText(mWrapperActivity, failString, Toast.LENGTH_SHORT).show();
					break;

				case GUI_STOP_FAILE:
					mProgressBar.setVisibility(View.GONE);
					String desString;
					// Registration has its own set of codes: existing account, wrong code, bad
					// number and illegal input, with register-failed for anything else.
					if (mReturnMsg == ACCOUNT_IS_EXITS)
					{
						desString = ResourceManager.getStringValue(mWrapperActivity, "lk_sdk_phone_is_exist");
					}
					else if (mReturnMsg == VALICODE_IS_ERROR)
					{
						desString = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_verification_code_error);
					}
					else if (mReturnMsg == MOBILE_IS_NOT_LEGAL)
					{
						desString = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_mobile_is_wrong);
					}
					else if (mReturnMsg == ACCOUNT_IS_NOT_LEGAL)
					{
						desString = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_illegal_hint);
					}
					else
					{
						desString = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_register_fail);
					}
					Toast.makeText(mWrapperActivity, desString, Toast.LENGTH_SHORT).show();
					break;

				case GUI_STOP_START_DIALOG:
					mProgressBar.setVisibility(View.GONE);
					// The phone number is the new account; the server names it in passportName.
					String username = mPhoneNumber.getText().toString();
					try
					{
						// optString returns an empty string for a missing key, so the typed phone
						// number is kept; a body that isn't JSON is logged and also keeps it.
						String passportName = new JSONObject(mReturnMsgJson).optString("passportName");
						if (!TextUtils.isEmpty(passportName))
						{
							username = passportName;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					String password = mPassword.getText().toString();

					// The app-wide session gets the account name and the password as typed, while
					// the database row gets the password through Base64.encodeObject.
					UserInforApplication.getInstance().setmPassportName(username);
					UserInforApplication.getInstance().setPassword(password);
					// The database is opened for this one add and closed straight after.
					DBManager dbm = new DBManager(mWrapperActivity);
					UserHistory user = new UserHistory();
					user.setUsername(username);
					user.setPassword(Base64.encodeObject(password));
					user.setIsRandomPassword(1);
					user.setStatus(1);
					user.setLastLoginTime(PublicToolUtil.getNowTime());
					dbm.add(user);
					dbm.closeDB();

					// The login dialog is shown before both register dialogs are dismissed.
					LoginingDialog loginingDialog = new LoginingDialog(mWrapperActivity);
					loginingDialog.show();
					mLastDialog.dismiss();
					dismiss();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Drives the code button's countdown label; a new one is created for each request in onClick.
	 */
	class MyCount extends CountDownTimer
	{
		public MyCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			mGetMessage.setEnabled(false);
			// Integer division gives whole seconds: 29 400 ms left shows as "(29" followed by the
			// hint text, and each tick disables the button again.
			mGetMessage.setText("(" + millisUntilFinished / 1000 + mWrapperActivity.getResources().getString(
					ResourceManager.lk_sdk_message_hint_string));
		}

		@Override
		public void onFinish()
		{
			// Restores the normal label and re-enables the button so another code can be
			// requested.
			mGetMessage.setText(mWrapperActivity.getResources().getString(
					ResourceManager.lk_sdk_get_valicode_string));
			mGetMessage.setEnabled(true);
		}
	}
}
