/*
 * A dialog that binds a phone number to the signed-in passport account in two network steps: it
 * requests an SMS validation code for the number, then submits the number together with that code.
 * Each button click builds a parameter map, turns it into a URL with PublicToolUtil.getUrl and
 * starts a ConnectThread with one of two listeners. The listener callbacks store any failure code
 * in returnMsg and post a message to myMessageHandler, which shows the matching toast or closes
 * the dialogs. The "later" and close buttons and a successful bind all dismiss this dialog and the
 * optional previous dialog, then open a LoginingDialog; Back instead re-shows the previous dialog.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.taldatec.sdk.listener.LKBindMobileListener;
import com.taldatec.sdk.listener.LKGetValiCodeListener;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.DigitWatcher;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;

import java.util.HashMap;

/**
 * 绑定手机和获取短信验证码
 */
public class BindMobile extends Dialog implements android.view.View.OnClickListener{
	// 绑定手机成功和绑定手机失败
	protected final int BIND_SUCCESS = 1;
	/**
	 * Server result codes that the handler compares against returnMsg to choose a toast;
	 * BIND_OVER_LIMIT is checked for both the code request and the bind request.
	 */
	protected final int PARAMETER_IS_NOT_LEGAL = -100;
	protected final int CAN_NOT_CONNECT_HOST = -202;
	protected final int BIND_OVER_LIMIT = -6;
	/**
	 * Values for Message.what, used to send listener results over to myMessageHandler.
	 */
	protected static final int GUI_GET_MESSAGE_FAILE = 0x102;
	protected static final int GUI_GET_MESSAGE_SUCCESS = 0x104;
	protected static final int GUI_STOP_FAILE = 0x106;
	protected static final int GUI_STOP_START_DIALOG = 0x107;
	// 验证码输入错误
	protected final int VALICODE_IS_ERROR = -1303;
	// 手机号码格式错误
	protected final int MOBILE_IS_NOT_LEGAL = -1302;
	// 需要绑定的手机已被其它帐户绑定
	protected final int MOBILE_IS_BINDED_MOBILE = -1304;
	// 发送短信次数超出限制
	protected final int SEND_MESSAGE_OVER_LIMIT = 911;

	/**
	 * Last failure code, shared by both listeners and read by the handler; each onFailed writes it
	 * before posting its message, so the handler reads the code of that failure.
	 */
	private int returnMsg = 0;

	// 获取验证码和绑定成功后会有提示，进行的操作，需要Activity，来显示Toast
	private WrapperActivity mWrapperActivity;
	// 绑定成功或取消，需要在点击后，将上一层dismiss
	private Dialog mLastDialog;
	// 绑定手机监听，获取验证码监听
	private LKBindMobileListener mLkBindMobileListener = new LKBindMobileListener() {
		@Override
		public void onSuccess(String returnContent) {
			// The returned content is ignored; a successful bind only posts GUI_STOP_START_DIALOG.
			Message message = new Message();
			message.what = GUI_STOP_START_DIALOG;
			myMessageHandler.sendMessage(message);
		}
		@Override
		public void onFailed(int returnCode) {
			// Set before sending the message because the handler's GUI_STOP_FAILE case reads this
			// field.
			returnMsg = returnCode;
			Message message = new Message();
			message.what = GUI_STOP_FAILE;
			myMessageHandler.sendMessage(message);
		}
	};
	private LKGetValiCodeListener mLkGetValiCodeListener = new LKGetValiCodeListener() {
		@Override
		public void onSuccess(String returnContent) {
			// The handler's success case does nothing, so the countdown started at click time is
			// the only feedback.
			Message message = new Message();
			message.what = GUI_GET_MESSAGE_SUCCESS;
			myMessageHandler.sendMessage(message);
		}
		@Override
		public void onFailed(int returnCode) {
			returnMsg = returnCode;
			Message message = new Message();
			message.what = GUI_GET_MESSAGE_FAILE;
			myMessageHandler.sendMessage(message);
		}
	};
	// 组件
	private Button mGetMessage;
	private Button mLaterBind;
	private Button mBindAndLogin;
	private TextView mUserid;
	private EditText mPhoneNumber;
	private EditText mMessage;
	private ProgressBar mProgressBar;
	private ImageButton mClose;

	/**
	 * The context is cast to WrapperActivity, so any other Activity throws ClassCastException
	 * here; dialog is the previous dialog, dismissed on exit or re-shown on Back.
	 */
	public BindMobile(Activity context, Dialog dialog) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mLastDialog = dialog;
		mWrapperActivity = (WrapperActivity) context;
	}
	// 不带上一层对话框的构造器
	public BindMobile(Context context) {
		// mLastDialog stays null here, so every null check on it skips the previous dialog.
		super(context, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = (WrapperActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 没有标题的dialog的点击区域之外不消失
		this.setCanceledOnTouchOutside(false);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = this.getLayoutInflater().inflate(
				ResourceManager.lk_sdk_bind_mobile_dialog_xml, null);
		this.setContentView(view, new RelativeLayout.LayoutParams(
				ResourceManager.lk_sdk_dialog_layout_width,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Views are found by tag, not by id; onClick dispatches on the same tag strings, so the
		// layout's tags must match both places.
		mGetMessage = (Button) view
				.findViewWithTag("lk_sdk_bind_mobile_getmessage_button");
		mLaterBind = (Button) view
				.findViewWithTag("lk_sdk_bind_mobile_later_button");
		mBindAndLogin = (Button) view
				.findViewWithTag("lk_sdk_bind_mobile_bind_button");
		mUserid = (TextView) view
				.findViewWithTag("lk_sdk_bind_mobile_dialog_userid");
		mPhoneNumber = (EditText) view
				.findViewWithTag("lk_sdk_login_bind_mobile_phone_number");
		mPhoneNumber.addTextChangedListener(new DigitWatcher(mPhoneNumber));
		mMessage = (EditText) view.findViewWithTag("lk_sdk_bind_mobile_message");
		mClose = (ImageButton) view.findViewWithTag("lk_sdk_bind_mobile_close");
		mProgressBar = (ProgressBar) view.findViewWithTag("lk_sdk_bind_mobile_progressbar");

		mGetMessage.setOnClickListener(this);
		mLaterBind.setOnClickListener(this);
		mBindAndLogin.setOnClickListener(this);
		mClose.setOnClickListener(this);

		// 显示通行证用户名
		mUserid.setText(UserInforApplication.getInstance().getmPassportName());
		// 获取sim卡显示手机号码
		if (UserInforApplication.getInstance().isHadSim()) {
			// With a SIM present the number is filled in and focus moves to the code field, since
			// only the code is left to type.
			mPhoneNumber.setText(UserInforApplication.getInstance().getmPhoneNumber());
			mMessage.setFocusable(true);
			mMessage.requestFocus();
		}
	}

	/**
	 * Dispatches on the clicked view's tag; only the four views registered in onCreate reach here.
	 */
	@Override
	public void onClick(View v) {
		// 获取验证码按钮
		if (v.getTag().equals("lk_sdk_bind_mobile_getmessage_button")) {
			// 判断手机输入格式是否正确，或者是否合法
			if (mPhoneNumber.getText().toString().length() != 11) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_phone_input_hint_string), Toast.LENGTH_SHORT)
							.show();
			} else {
				// 输入合法，发送消息，并倒计时
				if ((mPhoneNumber.getText().toString().length() == 11)) {
					// Length is already known to be 11 here; the network is checked before any
					// request is sent.
					if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
						Toast.makeText(
								mWrapperActivity,
								mWrapperActivity.getResources().getString(
										ResourceManager.lk_sdk_network_hint),
								Toast.LENGTH_SHORT).show();
					} else {
					// The code request carries passport name, password and the typed number as
					// query parameters.
					HashMap<String, String> hm = new HashMap<String, String>();				
					hm.put("passportName", UserInforApplication.getInstance().getmPassportName());
					hm.put("password", UserInforApplication.getInstance().getPassword());
					hm.put("phoneNum", mPhoneNumber.getText().toString());
					String url = PublicToolUtil.getUrl(
							ConnectContent.BIND_MOBILE_GET_VALICODE, hm).toString();
					ConnectThread cThread = new ConnectThread(
							ConnectContent.ACTION_BIND_MOBILE_GET_VALICODE, url,
							mLkGetValiCodeListener);
					cThread.start();
					// The 30-second countdown (30000 ms, 1000 ms ticks) starts right after the
					// thread starts, whatever the request's result, so the button stays locked
					// even if sending fails.
					new MyCount(1000 * 30, 1000).start();
				}
			}
		}
		}
		// 以后再说按钮
		else if (v.getTag().equals("lk_sdk_bind_mobile_later_button")) {
			// The previous dialog is dismissed before this one, and then the login dialog opens on
			// the wrapped activity.
			if(mLastDialog != null)
			{
				mLastDialog.dismiss();
			}
			this.dismiss();
			// 显示登录的dialog
			LoginingDialog loginingDialog = new LoginingDialog(
					mWrapperActivity);
			loginingDialog.show();
		}
		// 绑定按钮
		else if (v.getTag().equals("lk_sdk_bind_mobile_bind_button")) {
			// 判断输入是否合法
			if (mPhoneNumber.getText().toString().equals("")
					|| mMessage.getText().toString().equals("")) {
				// An empty number or an empty code stops the bind with a generic input hint.
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.lk_sdk_input_hint_string), Toast.LENGTH_SHORT)
						.show();
			} else {
				// A non-empty number of any length other than 11 gets the phone-format hint at the
				// else branch below.
				if (mPhoneNumber.getText().toString().length() == 11) {
					if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
						Toast.makeText(
								mWrapperActivity,
								mWrapperActivity.getResources().getString(
										ResourceManager.lk_sdk_network_hint),
								Toast.LENGTH_SHORT).show();
					} else {
						// 发送绑定手机请求
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("passportName", UserInforApplication.getInstance().getmPassportName());
						hm.put("password", UserInforApplication.getInstance().getPassword());
						hm.put("phoneNum", mPhoneNumber.getText().toString());
						// The bind request is the code request's parameters plus the typed
						// validation code.
						hm.put("valiCode", mMessage.getText().toString());
						String url = PublicToolUtil.getUrl(
								ConnectContent.BIND_MOBILE_URL, hm).toString();
						ConnectThread cThread = new ConnectThread(
								ConnectContent.ACTION_BIND_MOBILE, url,
								mLkBindMobileListener);
						cThread.start();
						// The bar stays visible until the handler hides it in either the failure
						// or the success case.
						mProgressBar.setVisibility(View.VISIBLE);
					}
				} else {
						Toast.makeText(
								mWrapperActivity,
								mWrapperActivity.getResources().getString(
										ResourceManager.lk_sdk_phone_input_hint_string), Toast.LENGTH_SHORT)
								.show();
				}
			}
		}
		// 关闭按钮
		else if (v.getTag().equals("lk_sdk_bind_mobile_close")) {
			// Same exit path as the "later" button.
			if(mLastDialog != null)
			{
				mLastDialog.dismiss();
			}
			this.dismiss();
			LoginingDialog loginingDialog = new LoginingDialog(
					mWrapperActivity);
			loginingDialog.show();
		}
	}

	//Handler，用来更新主线程UI
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A Handler built with no Looper attaches to the thread that constructs the dialog, so
			// constructing it on the main thread lets these cases touch views.
			super.handleMessage(msg);
			switch (msg.what) {
			case GUI_GET_MESSAGE_SUCCESS:
				
				break;
			// Failure codes from the code request are mapped to toasts; for example -1304 shows
			// the "already bound" text, and any unlisted code shows the generic send-failure text.
			case GUI_GET_MESSAGE_FAILE:
				if (returnMsg == MOBILE_IS_NOT_LEGAL) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_mobile_is_wrong), Toast.LENGTH_SHORT)
							.show();
				} else if (returnMsg == MOBILE_IS_BINDED_MOBILE) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_mobile_is_binded), Toast.LENGTH_SHORT)
							.show();
				} else if (returnMsg == BIND_OVER_LIMIT) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_bind_over_limit), Toast.LENGTH_SHORT)
							.show();
				} else if (returnMsg == SEND_MESSAGE_OVER_LIMIT) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_message_over_limit), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_send_message_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			// The progress bar is hidden first, then the bind failure code picks a toast; for
			// example -202 shows the timeout text, and any unlisted code falls through to the
			// generic bind hint.
			case GUI_STOP_FAILE:
				mProgressBar.setVisibility(View.GONE);
				if (returnMsg == PARAMETER_IS_NOT_LEGAL) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_input_illegal_hint), Toast.LENGTH_SHORT)
							.show();

				} else if (returnMsg == CAN_NOT_CONNECT_HOST) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_bind_mobile_over_time), Toast.LENGTH_SHORT)
							.show();
				} else if (returnMsg == VALICODE_IS_ERROR) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_verification_code_error), Toast.LENGTH_SHORT)
							.show();
				} else if (returnMsg == BIND_OVER_LIMIT) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_bind_over_limit), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getString(ResourceManager.lk_sdk_bind_hint_string),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// A successful bind closes both dialogs and continues to login, the same path as the
			// "later" button.
			case GUI_STOP_START_DIALOG:
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.lk_sdk_bind_mobile_success_hint),
						Toast.LENGTH_SHORT).show();
				if (mLastDialog != null) {
					mLastDialog.dismiss();
				}
				dismiss();
				LoginingDialog loginingDialog = new LoginingDialog(
						mWrapperActivity);
				loginingDialog.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Drives the lockout of the get-code button during the countdown.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the original label comes back and the button can request
			// another code.
			mGetMessage.setText(mWrapperActivity.getResources().getString(
					ResourceManager.lk_sdk_get_valicode_string));
			mGetMessage.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button disabled and shows the whole seconds left; integer
			// division floors, so 29999 ms shows "(29" followed by the hint string.
			mGetMessage.setEnabled(false);
			mGetMessage.setText("("+ millisUntilFinished / 1000
					+ mWrapperActivity.getResources().getString(
							ResourceManager.lk_sdk_message_hint_string));
		}
	}
	
	/**
	 * Back is handled only on its first event (repeat count 0): the previous dialog is shown again
	 * and this one is dismissed, and the key still goes on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				if(mLastDialog != null)
				{	
					mLastDialog.show();
				}
				this.dismiss();
			}
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
