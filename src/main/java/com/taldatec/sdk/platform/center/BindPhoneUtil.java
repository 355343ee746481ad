/*
 * Builds the bind-phone screen of the user center and drives its two server calls: asking for an
 * SMS verification code, and binding the typed number to the logged-in passport. getView must run
 * first, because it stores the activity and the get-code button that every later callback and the
 * countdown use. Each request runs on a ConnectThread, and its listener posts the view work back
 * with runOnUiThread. The confirm click opens a progress dialog that bindSucc or bindFailed
 * closes. The get-code click starts a 30-second countdown that locks the button until the
 * countdown ends or the request fails.
 */
package com.taldatec.sdk.platform.center;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.listener.LKBaseListener;
import com.taldatec.sdk.listener.LKBindMobileListener;
import com.taldatec.sdk.listener.LKGetValiCodeListener;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

import java.util.HashMap;

public class BindPhoneUtil {

	/**
	 * Server result codes that the listeners' failure code is compared against; any code not
	 * matched in the failure handlers gets a generic message.
	 */
	protected final int BIND_SUCCESS=1;
	protected final int PARAMETER_IS_NOT_LEGAL=-100;//参数不合法
	protected final int CAN_NOT_CONNECT_HOST=-202;//不能连接主机
	protected final int BIND_OVER_LIMIT=-6;//绑定信息超过
	protected final int VALICODE_IS_ERROR=-1303;//验证码错误
	protected final int MOBILE_IS_NOT_LEGAL=-1302;//手机号码格式不正确
	
	protected final int PASSWORD_IS_WRONG=-1402;//密码错误
	private final static int BIND_MOBILE_SUCCESS=0x201;
	private final static int BIND_MOBILE_FAILE=0x202;
	protected final int ACCOUNT_IS_BINDED=-1304;//该账户已绑定
	protected final int SEND_MESSAGE_OVER_LIMIT=911;//短信发送超过限制

	/**
	 * Countdown for the get-code button; a new one is created on every click and
	 * getMessageCodeFailed cancels it.
	 */
	private MyCount mCountDownTimer;
	/**
	 * Progress dialog shown while the bind request runs; it is set back to null once a bind
	 * callback has dismissed it.
	 */
	private Dialog mProgressDialog;
	private Activity mActivity;
	private EditText mMobileMessage;
	private EditText mMobileNumber;
	private Button mGetMessage;


	/**
	 * Inflates the layout by name, finds each widget by its view tag and wires the cancel,
	 * get-code and confirm buttons, then returns the view for the caller to place.
	 */
	public View getView(final Activity activity) {
		mActivity=activity;
		View view=BaseHelper.getView("lk_sdk_user_center_bind_phone", activity);
		View widget=view.findViewWithTag("lk_sdk_mofify_password_cancel_button");
		widget.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		TextView passportTextView=(TextView)view.findViewWithTag("lk_sdk_passport");
		passportTextView.setText(UserInforApplication.getInstance().getmPassportName());
		//修改密码确认
		widget=view.findViewWithTag("lk_sdk_mofify_password_confirm_button");
		//获取验证码
		mGetMessage=(Button)view.findViewWithTag("lk_sdk_mobile_register_getmessage_button");
		mGetMessage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A fresh timer of 30000 ms that ticks every 1000 ms; it is stored before
				// validation, so it exists even when getMessageCode returns without starting it.
				mCountDownTimer=new MyCount(30000, 1000);
				// mMobileNumber is read at click time, and it is assigned further down in getView,
				// before any click can happen.
				getMessageCode(mActivity, mMobileNumber.getText().toString(), mLkGetValiCodeListener,mCountDownTimer);
			}
		});
		mMobileNumber=(EditText)view.findViewWithTag("lk_sdk_mobile_register_phone_number");
		mMobileMessage=(EditText)view.findViewWithTag("lk_sdk_mobile_register_message");
		View.OnClickListener mConfirmClickListener= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: an empty field, then a length other than exactly 11, then
				// no network; each failure shows a toast and sends nothing.
				if(mMobileNumber.getText().toString().equals("")||mMobileMessage.getText().toString().equals("")){
					Toast.makeText(activity, activity.getResources().getString(ResourceManager.lk_sdk_input_hint_string), Toast.LENGTH_SHORT).show();
					return;
				}
				if(mMobileNumber.getText().toString().length()!=11){
					Toast.makeText(activity, activity.getResources().getString(ResourceManager.lk_sdk_mobile_is_wrong), Toast.LENGTH_SHORT).show();
					return;
				}
				//如果没有连接网络
				if(!PublicToolUtil.isNetworkAvailable(activity)){
					Toast.makeText(activity, activity.getResources().getString(ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
					return;
				}
				else {
					// The dialog stays up until bindSucc or bindFailed dismisses it.
					mProgressDialog = BaseHelper.showProgress(mActivity, "", ResourceManager.getStringValue(mActivity, "lk_sdk_string_in_progress"),
							true, false, null);
				}
				// Sends the stored passport name and password plus the typed number and code,
				// which getUrl encodes into the bind URL.
				HashMap<String,String> hm=new HashMap<String,String>();
				hm.put("passportName", UserInforApplication.getInstance().getmPassportName());
				hm.put("password", UserInforApplication.getInstance().getPassword());
				hm.put("phoneNum", mMobileNumber.getText().toString());
				hm.put("valiCode", mMobileMessage.getText().toString());
				String url=PublicToolUtil.getUrl(ConnectContent.BIND_MOBILE_URL, hm).toString();
				// The request runs off the UI thread, and its result arrives in
				// mLkBindMobileListener.
				ConnectThread cThread=new ConnectThread(ConnectContent.ACTION_BIND_MOBILE,url,mLkBindMobileListener);
				cThread.start();
			}
		};
		widget.setOnClickListener(mConfirmClickListener);



		return view;
	}


	/**
	 * 绑定成功
	 */
	private void bindSucc(){
		// Shows success, dismisses the progress dialog and only then finishes the activity.
		Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_bind_mobile_success_hint), Toast.LENGTH_SHORT).show();
		if(mProgressDialog!=null)
			mProgressDialog.dismiss();
		mProgressDialog=null;
		mActivity.finish();
	}

	/**
	 * 绑定失败的提示
	 */
	private void bindFailed(int returnMsg) {
		// Maps the server code to a toast; for example -1303 shows the code-error text, while
		// -1402, which has no branch here, gets the generic bind hint.
		if(returnMsg==PARAMETER_IS_NOT_LEGAL){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_input_illegal), Toast.LENGTH_SHORT).show();
		}else if(returnMsg==BIND_OVER_LIMIT){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_bind_mobile_over_time), Toast.LENGTH_SHORT).show();
		}else  if(returnMsg==VALICODE_IS_ERROR){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_verification_code_error), Toast.LENGTH_SHORT).show();
		}else  if(returnMsg==CAN_NOT_CONNECT_HOST){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_no_connect_engine), Toast.LENGTH_SHORT).show();
	
		}else if(returnMsg==SEND_MESSAGE_OVER_LIMIT){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_message_over_limit), Toast.LENGTH_SHORT).show();
		}
		else if(returnMsg==ACCOUNT_IS_BINDED){
			Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_account_is_bind), Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(mActivity, mActivity.getString(ResourceManager.lk_sdk_bind_hint_string), Toast.LENGTH_SHORT).show();

		}
		// Dismissed for every code so the user can retry; nulling it stops a later callback from
		// dismissing it again.
		if(mProgressDialog!=null)
			mProgressDialog.dismiss();
		mProgressDialog=null;
	}

	//获取验证码
	public static void getMessageCode(Activity context,String phoneNumber,LKBaseListener listener,MyCount countDown){
		// Only numbers shorter than 11 characters are rejected here, whereas the confirm click
		// needs exactly 11; a 12-digit number still goes to the server.
		if(phoneNumber==null||phoneNumber.length()<11){
			Toast.makeText(context, context.getResources().getString(ResourceManager.lk_sdk_phone_input_hint_string), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!PublicToolUtil.isNetworkAvailable(context)){
			Toast.makeText(context, context.getResources().getString(ResourceManager.lk_sdk_network_hint), Toast.LENGTH_SHORT).show();
			return;
		}

		HashMap<String,String> hm=new HashMap<String,String>();
		hm.put("passportName", UserInforApplication.getInstance().getmPassportName());
		hm.put("password", UserInforApplication.getInstance().getPassword());
		hm.put("phoneNum", phoneNumber);
		String url=PublicToolUtil.getUrl(ConnectContent.BIND_MOBILE_GET_VALICODE, hm).toString();
		ConnectThread cThread=new ConnectThread(ConnectContent.ACTION_BIND_MOBILE_GET_VALICODE,url,listener);
		cThread.start();
		// A null countdown skips the button lock; the timer starts right after the thread is
		// launched, not when the server answers.
		if(countDown!=null){
			countDown.start();
		}
	}



	/**
	 * 获取验证码的监听
	 */
	private LKGetValiCodeListener mLkGetValiCodeListener=new LKGetValiCodeListener(){
		@Override
		public void onSuccess(String msg) {
			// The toast is posted to the UI thread, whichever thread calls the listener.
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					getMessageCodeSucc();
				}
			});
		}
		@Override
		public void onFailed(final int code) {
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					getMessageCodeFailed(code);
				}		
			});
		}	
	};


	private void getMessageCodeFailed(int returnMsg){
		// Stops the countdown and restores the button at once so the user can ask for a new code;
		// this relies on the click handler having set the timer.
		mCountDownTimer.cancel();
		mCountDownTimer=null;
		mGetMessage.setText(mActivity.getResources().getString(ResourceManager.lk_sdk_get_valicode_string));
			mGetMessage.setEnabled(true);
			// Only three server codes get a specific toast; every other code shows the
			// send-failure message.
			if(returnMsg==MOBILE_IS_NOT_LEGAL){
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_mobile_is_wrong), Toast.LENGTH_SHORT).show();
				return;
			}
			else if(returnMsg==PARAMETER_IS_NOT_LEGAL){
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_input_illegal), Toast.LENGTH_SHORT).show();
				return;
			}
			else if(returnMsg==ACCOUNT_IS_BINDED){
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_account_is_bind), Toast.LENGTH_SHORT).show();
				return;
			}
			else{
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.lk_sdk_send_message_fail), Toast.LENGTH_SHORT).show();
			}
			
	}

	/**
	 * 获取验证码成功
	 */
	private void getMessageCodeSucc() {
		// After a successful send the button stays locked until the countdown finishes.
		Toast.makeText(mActivity, ResourceManager.getStringValue(mActivity, "lk_sdk_string_message_code_has_send"), Toast.LENGTH_SHORT).show();
	}

	//手机绑定的监听
	private LKBindMobileListener mLkBindMobileListener=new LKBindMobileListener(){
		@Override
		public void onSuccess(String msg) {  	
			Message message=new Message();
			message.what=BIND_MOBILE_SUCCESS;
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					bindSucc();			
				}		
			});
		}
		@Override
		public void onFailed(final int code) {
			Message message=new Message();
			message.what=BIND_MOBILE_FAILE;
			// code is final so the Runnable can capture it for bindFailed on the UI thread.
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					bindFailed(code);			
				}
			});
		}
	};

	/*定义一个倒计时的内部类*/
	public class MyCount extends CountDownTimer {
		/**
		 * millisInFuture is the total length and countDownInterval the spacing between ticks, both
		 * in milliseconds.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the original label and re-enables the button when the time runs out.
			mGetMessage.setText(mActivity.getResources().getString(ResourceManager.lk_sdk_get_valicode_string));
			mGetMessage.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Keeps the button disabled on every tick; the label shows whole seconds left, for
			// example 29400 ms gives 29 by integer division, after an opening parenthesis and
			// before the hint string.
			mGetMessage.setEnabled(false);
			mGetMessage.setText("("+millisUntilFinished / 1000 +mActivity.getResources().getString(ResourceManager.lk_sdk_message_hint_string));
		}
	}
}
