/*
 * Shows a dialog where the user enters an account name and an SMS verification code to begin a
 * password reset. The get-code button sends a ConnectThread request with mLkGetValiCodeListener
 * and starts a 300-second MyCount countdown on that button. The confirm button sends the name and
 * code with mListener. Both listeners only post Message objects to myMessageHandler, which updates
 * the views and, after a successful confirm, opens ResetPassword. mLastDialog, when given, is
 * hidden while this dialog is open and shown again on close, cancel or back. An SMS listener
 * registered in onCreate is cleared in onStop.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LKFindPasswordListenerOne;
import com.taldatec.sdk.listener.LKGetValiCodeListener;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;

import java.util.HashMap;

/**
 * 获取验证码对话框
 */
@SuppressWarnings("deprecation")
public class GetMessageVerificationCode extends Dialog implements android.view.View.OnClickListener{
	
	/**
	 * Failure codes that myMessageHandler compares with mReturnMsg to choose the toast text.
	 */
	protected final int MOBILE_IS_NOT_LEGAL = -1302; // 手机号不合法
	protected final int CAN_NOT_CONNECT_HOST = -202; // 无法连接服务器

	/**
	 * A failure code of 0 selects the no-bound-phone toast. onFailed writes mReturnMsg before
	 * posting the message, so the handler reads the code of that same failure.
	 */
	protected final int NO_BIND_MOBILE =  0; // 账号没有绑定任何手机
	/**
	 * The what values posted by the two listeners and dispatched in myMessageHandler.
	 */
	protected static final int GUI_SEND_MESSAGE_FAILE = 0x0103; // 验证码发送失败
	protected static final int GUI_SEND_MESSAGE_SUCCESS = 0x0104; // 验证码发送成功
	protected static final int GUI_STOP_FAILE = 0x0106; // 验证失败
	protected static final int GUI_STOP_START_DIALOG = 0x0107; // 开始显示对话框
	private Button mCancel;
	private Button mConfirmFindPassword;
	private ImageButton mClose;
	private Button mGetMessage;
	private TextView mFindPasswordLabel;
	public ProgressBar mProgressBar;
	/**
	 * Created anew on each get-code click that passes the network check; a send failure cancels it
	 * and sets it back to null.
	 */
	private MyCount mMyCount;
	private EditText mLkId;
	private EditText mMessage;
	/**
	 * Last failure code from the get-code request, read only in the GUI_SEND_MESSAGE_FAILE branch.
	 */
	private int mReturnMsg = 0;
	private WrapperActivity mWrapperActivity;
	/**
	 * Dialog that opened this one, or null when the one-argument constructor is used; every use is
	 * null-checked.
	 */
	private Dialog mLastDialog;
	private View mClearPassport;
	
	/**
	 * The previous dialog is dismissed at once so only this one is visible. The cast requires the
	 * Activity to be a WrapperActivity.
	 */
	public GetMessageVerificationCode(Activity context, Dialog dialog) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mLastDialog = dialog;
		
 		mLastDialog.dismiss();
		mWrapperActivity = (WrapperActivity)context;
	}
	
	/**
	 * No previous dialog is kept, so closing this dialog reveals nothing behind it.
	 */
	public GetMessageVerificationCode(Context context) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity =(WrapperActivity)context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);
		// Only a portrait orientation uses lk_sdk_dialog_layout_width; any other value uses the
		// orientation width.
		View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_modify_password_dialog1_xml,null);
		// A portrait orientation selects lk_sdk_dialog_layout_width. Any other value uses the
		// orientation width.
		if(UserInforApplication.getInstance().getmScreenOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			this.setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}else{
			this.setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		// Views are found by tag, and onClick compares the same tag strings, so renaming a tag in
		// the layout means changing both places.
		mConfirmFindPassword = (Button) view.findViewWithTag("lk_sdk_modify_password_confirm_button");
		mClose = (ImageButton) view.findViewWithTag("lk_sdk_modify_passwotd_close");
		mGetMessage = (Button) view.findViewWithTag("lk_sdk_login_modify_password_getmessage_button");
		mFindPasswordLabel = (TextView) view.findViewWithTag("lk_sdk_modify_password_otherwayind_button");
		mProgressBar = (ProgressBar) view.findViewWithTag("lk_sdk_login_modify_password_progressBar");
		mLkId = (EditText) view.findViewWithTag("lk_modify_password_lkid");
		mLkId.addTextChangedListener(new CharsWatcher(mLkId));
		mMessage = (EditText) view.findViewWithTag("lk_sdk_modify_password_message");
		mMessage.addTextChangedListener(new CharsWatcher(mMessage));
		mCancel = (Button) view.findViewWithTag("lk_sdk_cancel");
		
		mProgressBar.setVisibility(View.INVISIBLE);
		mConfirmFindPassword.setOnClickListener(this);
		mClose.setOnClickListener(this);
		mGetMessage.setOnClickListener(this);
		mFindPasswordLabel.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		
		// 短信验证找回密码的时候，Edittext自动获取光标
		mLkId.setText(UserInforApplication.getInstance().getmPassportName());//用户名
		// The code field gets focus only with a SIM, a non-empty stored name, auto-fill on and a
		// digits-only native number. Without a SIM or a stored name, the name field gets focus. In
		// the remaining cases focus is not requested at all.
		if(UserInforApplication.getInstance().isHadSim()&&!mLkId.getText().toString().equals("")){
			//检查是否打开手机自动填入功能
			if(LkAppInfor.getInstance().phoneRegisterAutoFill()){
				String phoneNumber = PublicToolUtil.getNativePhoneNumber(getContext());
				if(TextUtils.isDigitsOnly(phoneNumber)){
					mMessage.setFocusable(true);
					mMessage.requestFocus();
				}
			}
		}else{
			mLkId.setFocusable(true);
			mLkId.requestFocus();
		}
		
		//检查是否打开短信监听自动填写验证码
		if(LkAppInfor.getInstance().phoneVerifyCodeAutoFill()){
			// setText runs through runOnUiThread so the code field is only written on the UI
			// thread, whatever thread delivers the code.
			LKSdkPlatform.getInstance().registerMsgListener(new LKSdkPlatform.LKMsgListener() {
				
				@Override
				public void onVerifyCodeReceived(final String code) {
					mWrapperActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mMessage.setText(code);
						}
					});
				}
			});
		}
		
		mClearPassport = view.findViewWithTag("lk_sdk_delete_content_text");
		mClearPassport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLkId.setText("");
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Registering null drops the SMS listener so a later code no longer writes into this
		// stopped dialog.
		LKSdkPlatform.getInstance().registerMsgListener(null);
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		// Clicks are told apart by view tag; a view without a tag is ignored.
		Object tag = v.getTag();
		if(tag!=null){
			if (tag.equals("lk_sdk_modify_password_confirm_button")) {
				// 发送修改密码
				if(mMessage.getText().toString().equals("")||mLkId.getText().toString().equals("")){
					
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_hint_string), Toast.LENGTH_SHORT).show();
				}else
				if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
					
				} else {
					// 网络可以用
					UserInforApplication.getInstance().setmMessage(mMessage
							.getText().toString());
					UserInforApplication.getInstance().setmPassportName(mLkId
							.getText().toString());
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("passportName", mLkId.getText().toString());
					hm.put("phoneNum", "13800000000");
					hm.put("valiCode", mMessage.getText().toString());
					String url = PublicToolUtil.getUrl(
							ConnectContent.MODIFY_PASSWORD_URL_GET_VALICODE_URL, hm)
							.toString();
					// 启动线程连接网络
					ConnectThread cThread = new ConnectThread(
							ConnectContent.ACTION_FIND_PASSWORD_GET_VALICODE, url,
							mListener);
					cThread.start();
					// Stays visible until the handler hides it on GUI_STOP_FAILE or
					// GUI_STOP_START_DIALOG.
					mProgressBar.setVisibility(View.VISIBLE);
					
				}

			} else if (tag.equals("lk_sdk_modify_passwotd_close")
					|| tag.equals("lk_sdk_cancel")) {
				// 关闭对话框
				if(mLastDialog!=null){
					mLastDialog.show();
				}
				
				dismiss();
			} else if (tag.equals("lk_sdk_login_modify_password_getmessage_button")) {
				// 发送短信获取验证码
				if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
					
				} else {
					// The request uses the stored passport name, not the current text of mLkId.
					// Edits to the field are stored only when confirm is pressed.
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("passportName", UserInforApplication.getInstance()
							.getmPassportName());
					hm.put("phoneNum", "13800000000");
					String url = PublicToolUtil.getUrl(
							ConnectContent.GET_PASSWORD_VALICODE, hm).toString();
					// 启动线程连接网络
					ConnectThread cThread = new ConnectThread(
							ConnectContent.ACTION_GET_PASSORDD_VALICODE, url,
							mLkGetValiCodeListener);
					cThread.start();
					// 300 * 1000 ms with one-second ticks: the button stays disabled and counts
					// down for five minutes unless a send failure cancels the timer.
					mMyCount = new MyCount(300 * 1000, 1000);
					mMyCount.start();
				}
			} else if (v.getTag().equals("lk_sdk_modify_password_otherwayind_button")) {
				// Opens LkCenterMainActivity with showActivity set to openUrl; this dialog stays
				// open.
				Intent intent = new Intent(mWrapperActivity,LkCenterMainActivity.class);
	 	    	intent.putExtra("showActivity", "openUrl");
	 	    	mWrapperActivity.startActivity(intent);

			}
			
		}
	}

	/**
	 * 从服务器得到信息再 隐藏Dialog
	 */
	private LKFindPasswordListenerOne mListener = new LKFindPasswordListenerOne() {

		// The confirm result becomes GUI_STOP_START_DIALOG on success or GUI_STOP_FAILE on
		// failure. The failure code is not used.
		@Override
		public void onSuccess(String msg) {
			// 成功执行跳转
			Message message = new Message();
			message.what = GetMessageVerificationCode.GUI_STOP_START_DIALOG;
			myMessageHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			Message message = new Message();
			message.what = GetMessageVerificationCode.GUI_STOP_FAILE;
			myMessageHandler.sendMessage(message);
		}
	};
	private LKGetValiCodeListener mLkGetValiCodeListener = new LKGetValiCodeListener() {

		// A sent code posts GUI_SEND_MESSAGE_SUCCESS, which the handler ignores, so the countdown
		// keeps running.
		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = GetMessageVerificationCode.GUI_SEND_MESSAGE_SUCCESS;
			myMessageHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			mReturnMsg = code;
			Message message = new Message();
			message.what = GetMessageVerificationCode.GUI_SEND_MESSAGE_FAILE;
			myMessageHandler.sendMessage(message);
		}

	};
	/**
	 * A Handler built without a Looper binds to the Looper of the thread creating the dialog, so
	 * all view changes below run on that thread.
	 */
	Handler myMessageHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GUI_SEND_MESSAGE_FAILE:
				// A send failure stops the countdown and re-enables the button with its normal
				// label, so the user can retry at once.
				mMyCount.cancel();
				mMyCount = null;
				mGetMessage.setText(mWrapperActivity.getResources().getString(
						ResourceManager.lk_sdk_get_valicode_string));
				mGetMessage.setEnabled(true);
				// For example, -1302 shows the wrong-mobile toast, 0 shows the no-bound-account
				// toast, and any other code, such as -202, shows the generic send-failure toast.
				if(mReturnMsg==MOBILE_IS_NOT_LEGAL){
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_mobile_is_wrong), Toast.LENGTH_SHORT).show();
				}else if(mReturnMsg==NO_BIND_MOBILE){
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_no_bind), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_send_message_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			case GUI_SEND_MESSAGE_SUCCESS:
				
				break;
			case GUI_STOP_FAILE:
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(mWrapperActivity,
						mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_bind_hint_string), Toast.LENGTH_LONG).show();
				break;
			case GUI_STOP_START_DIALOG:
				// 转到下一个Dialog
				// 关闭掉进度条
				mProgressBar.setVisibility(View.GONE);
				
				// ResetPassword receives this dialog as its previous dialog. The earlier dialog
				// and this one are then both dismissed.
				new ResetPassword(mWrapperActivity, GetMessageVerificationCode.this).show();
				if(mLastDialog!=null){
					mLastDialog.dismiss();
				}
				dismiss();
				break;
			}
		}
	};
	/**
	 * 点击手机自带的返回键处理事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press restores the previous dialog and dismisses this one. Repeats
		// skip that step, and every key still reaches super.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			if(mLastDialog!=null){
				mLastDialog.show();
			}
			
			this.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Countdown that keeps the get-code button disabled and shows the remaining seconds.
	 */
	class MyCount extends CountDownTimer{

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onTick(long millisUntilFinished) {
			mGetMessage.setEnabled(false);
			// Integer division truncates, so 125400 ms left gives "(125" followed by the hint
			// string.
			mGetMessage.setText("("+millisUntilFinished/1000+mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_message_hint_string));
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onFinish() {
			// When the countdown ends, the button gets its normal label and is enabled again.
			mGetMessage.setText(mWrapperActivity.getResources().getString(
					ResourceManager.lk_sdk_get_valicode_string));
			mGetMessage.setEnabled(true);
		}
		
	}
}
