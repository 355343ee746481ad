/*
 * A registration dialog takes a username and password, checks them locally and sends them to the
 * server on a background ConnectThread. The thread's listener callbacks only set fields and post
 * message codes to a Handler bound to the main looper. That Handler updates the views and, on
 * success, stores the account, saves a screenshot and opens LoginingDialog. mLastDialog holds the
 * dialog that opened this one, and the close and back paths show it again. A hidden panel can show
 * a bundled terms page in a WebView, and the back key and touch events close that panel before
 * anything else.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKGetRandomAccountListener;
import com.taldatec.sdk.listener.LKRandomRegisterListener;
import com.taldatec.sdk.platform.center.BindPhoneUtil;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.ScreenShot;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.Base64;
import com.lk.sdk.Utils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomRegister extends Dialog implements OnClickListener
{
	private EditText mUserid;
	private EditText mUserPassword;
	private String mUsername = "";
	private String mPassword = "";
	private Button mPhoneRegister;
	private Button mConfirmRegister;
	private ProgressBar mProgressBar;
	/**
	 * Filled by mGetAccountListener off the UI thread and parsed only in the GUI_STOP_NOTIFIER
	 * branch of myMessageHandler.
	 */
	private String mReturnMsgJson = "";
	/**
	 * Server error codes compared against mReturnMsg to choose the failure toast; any other code
	 * gets the generic failure text.
	 */
	protected final int ACCOUNT_IS_EXITS = -1407;
	protected final int ACCOUNT_IS_NOT_LEGAL = -100;
	protected final int CAN_NOT_CONNECT_HOST = -202;
	/**
	 * Values for Message.what, posted by the listeners and switched on in myMessageHandler.
	 */
	protected static final int GUI_STOP_FAILE = 0x106;
	protected static final int GUI_STOP_START_DIALOG = 0x107;
	private ImageButton mClose;
	private ImageButton mModifyPassword;
	private WrapperActivity mWrapperActivity;
	/**
	 * Null when the one-argument constructor is used, so every use checks for null first.
	 */
	private Dialog mLastDialog;
	/**
	 * Written in onFailed before the message is sent, so the handler reads the code of the failure
	 * it is handling.
	 */
	private int mReturnMsg = 0;
	/**
	 * Starts as true, so the terms count as accepted until the user taps the check image.
	 */
	private boolean mRegulationChecked = true;
	private WebView mRegulationsWebView;
	private ImageView mCheckBox;
	private View mRegulationContainer;
	private View mContentContainer;
	private View mServiceItem;
	/**
	 * Set only when the auto-filled phone number was accepted; after a successful registration it
	 * causes a message-code request for that number.
	 */
	private boolean mHasFillPhoneNumber = false;
	protected static final int GUI_STOP_NOTIFIER = 0x108;
	protected static final int GUI_THREADING_NOTIFIER = 0x109;

	/**
	 * Dismisses the given dialog at once, so it must not be null; the context must be a
	 * WrapperActivity or the cast throws.
	 */
	public RandomRegister(Activity context, Dialog dialog)
	{
		super(context, ResourceManager.lk_sdk_dialog_style);
		mLastDialog = dialog;
		mLastDialog.dismiss();
		this.mWrapperActivity = (WrapperActivity) context;
	}

	public RandomRegister(Activity context)
	{
		super(context, ResourceManager.lk_sdk_dialog_style);
		this.mWrapperActivity = (WrapperActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_random_register_dialog_xml, null);
		// The dialog width depends on the orientation stored in UserInforApplication; the height
		// always wraps the content.
		if (UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			setContentView(view,new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		else
		{
			setContentView(view,new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		// Views are found by tag, and onClick dispatches on these same tag strings, so the layout
		// tags and the strings here must match.
		mPhoneRegister = (Button) view
				.findViewWithTag("lk_sdk_random_register_mobile_button");
		mConfirmRegister = (Button) view
				.findViewWithTag("lk_sdk_random_confirm_register_button");
		mClose = (ImageButton) view
				.findViewWithTag("lk_sdk_random_register_close_imagebutton");
		mModifyPassword = (ImageButton) view
				.findViewWithTag("lk_sdk_random_modify_button");

		mUserid = (EditText) view
				.findViewWithTag("lk_sdk_random_register_userid_edittext");
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));
		mUserPassword = (EditText) view
				.findViewWithTag("lk_sdk_random_register_showcode_edittext");

		mProgressBar = (ProgressBar) view
				.findViewWithTag("lk_sdk_random_register_progressbar");

		mCheckBox = (ImageView) view.findViewWithTag("lk_sdk_check_item");
		mCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mRegulationChecked = !mRegulationChecked;
				if (mRegulationChecked)
				{
					mCheckBox
							.setBackgroundResource(ResourceManager.lk_sdk_remember_account_imagebutton);
				}
				else
				{
					mCheckBox
							.setBackgroundResource(ResourceManager.lk_sdk_unremember_account_imagebutton);
				}
			}
		});

		mModifyPassword.setOnClickListener(this);
		mPhoneRegister.setOnClickListener(this);
		mConfirmRegister.setOnClickListener(this);
		mClose.setOnClickListener(this);

		// The phone number is used only when it is non-empty and all digits; in that case focus
		// moves to the password because the username is already filled in.
		if(LkAppInfor.getInstance().phoneRegisterAutoFill()){
			String phoneNum = PublicToolUtil.getNativePhoneNumber(getContext());
			if(!TextUtils.isEmpty(phoneNum) && TextUtils.isDigitsOnly(phoneNum)){
				mUserid.setText(phoneNum);
				mHasFillPhoneNumber = true;
				mUserPassword.requestFocus();
			}else{
				mUserid.requestFocus();
			}
		}else{
			mUserid.requestFocus();
		}

		initView();

		mRegulationsWebView = (WebView) view.findViewWithTag("lk_sdk_regulations_item");
		mRegulationsWebView.setVerticalScrollBarEnabled(false);
		mRegulationsWebView.setHorizontalScrollBarEnabled(false);
		mRegulationsWebView.setScrollBarStyle(0x01000000);
		mRegulationsWebView.setBackgroundColor(0x00000000);

		mRegulationContainer = view.findViewWithTag("lk_sdk_regulations_container");
		// The terms panel starts out GONE and becomes visible only through showRegulations.
		mRegulationContainer.setVisibility(View.GONE);

		mServiceItem = view.findViewWithTag("lk_sdk_service_item");
		mServiceItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showRegulations();
			}
		});

		mContentContainer = view.findViewWithTag("lk_sdk_content_container");
		// Sizes the terms panel to cover the content plus the top padding dimension, e.g. 400 px
		// of content and 20 px of padding give 420 px. The listener removes itself only after it
		// sees a positive height, so layout passes at zero height keep it registered.
		mContentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				final int contentHeight = mContentContainer.getHeight();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRegulationContainer.getLayoutParams();
				params.height = contentHeight + getContext().getResources().getDimensionPixelSize(
						getContext().getResources().getIdentifier("lk_sdk_top_padding", "dimen", getContext().getPackageName()));

				mRegulationContainer.setLayoutParams(params);
				if (contentHeight > 0)
					mContentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		View closeRegulation = view.findViewWithTag("lk_sdk_regulation_close");
		closeRegulation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mRegulationContainer.setVisibility(View.INVISIBLE);
			}
		});

		View deleteContent = view.findViewWithTag("lk_sdk_delete_content_text");
		deleteContent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mUserid.setText("");
			}
		});

		PublicToolUtil.actionStatistic(getOwnerActivity(), -1174142976, "");
	}

	/**
	 * Makes the panel visible and loads the bundled HTML asset again on each call; an exception is
	 * logged and the panel stays shown.
	 */
	private void showRegulations()
	{
		mRegulationContainer.setVisibility(View.VISIBLE);

		WebSettings webSettings = mRegulationsWebView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(false);
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		try
		{
			mRegulationsWebView.loadUrl("file:///android_asset/taldatec-regulations.html");
		} catch (Exception e)
		{
			Log.d("lk_sdk", "显示条款出现异常：" + e.getMessage());
		}
	}

	private void initView()
	{

	}

	@Override
	public void onClick(View v)
	{
		if (v.getTag().equals("lk_sdk_random_register_mobile_button"))
		{
			PublicToolUtil.actionStatistic(getOwnerActivity(),
					-1174142208, "");
			// When phone registration is preferred, this goes back to mLastDialog and closes
			// itself. Otherwise it hides mLastDialog and opens a PhoneRegister with this dialog as
			// its predecessor, and this dialog stays open underneath.
			if (LkAppInfor.getInstance().phoneRegisterPrefer()) {
				if (mLastDialog != null) {
					mLastDialog.show();
				}
				dismiss();
			} else {
				if (mLastDialog != null) {
					mLastDialog.dismiss();
				}
				Dialog phoneRegister = new PhoneRegister(mWrapperActivity, this);
				phoneRegister.show();
			}
		}
		else if (v.getTag().equals("lk_sdk_random_confirm_register_button"))
		{
			// The checks run in order and the first failure shows its toast and stops: terms
			// accepted, neither field empty, username length 6 to 30, password length at least 6,
			// network available, and no "lk" in any case. For example, "abc12" fails on length
			// with the username-illegal hint.
			mUsername = mUserid.getText().toString();
			mPassword = mUserPassword.getText().toString();

			PublicToolUtil.actionStatistic(getOwnerActivity(),
					-1174273792,
					mRegulationChecked + ":" +  mUsername);

			if (!mRegulationChecked) {
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.lk_sdk_observe_term),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (mUsername.equals("") || mPassword.equals(""))
			{
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.lk_sdk_username_password_no_null),
						Toast.LENGTH_SHORT).show();

			}
			else if (mUsername.length() < 6 || mUsername.length() > 30)
			{
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.lk_sdk_username_illegal),
						Toast.LENGTH_SHORT).show();
			}
			else if (mPassword.length() < 6)
			{
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.lk_sdk_password_is_short),
						Toast.LENGTH_SHORT).show();
			}
			else if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity))
			{
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.lk_sdk_network_hint),
						Toast.LENGTH_SHORT).show();
			}
			else if (mUsername.indexOf("lk") != -1 || mUsername.indexOf("LK") != -1 || mUsername.indexOf("Lk") != -1 || mUsername.indexOf("lK") != -1)
			{
				Toast.makeText(mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.lk_sdk_no_lk), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Only the username is lowercased before sending; the password goes as typed,
				// along with the device id from Utils.id. The result comes back through
				// mCommitListener on the worker thread.
				mProgressBar.setVisibility(View.VISIBLE);
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("passportName", mUserid.getText().toString().toLowerCase());
				hm.put("password", mUserPassword.getText().toString());
				hm.put("userMAC", Utils.id(mWrapperActivity));
				String url = PublicToolUtil.getUrl(
						ConnectContent.RANDOM_REGISTER_URL, hm).toString();
				ConnectThread cThread = new ConnectThread(
						ConnectContent.ACTION_RANDOM_REGISTER, url, mCommitListener);
				cThread.start();
			}

		}
		else if (v.getTag().equals("lk_sdk_random_register_close_imagebutton"))
		{
			dismiss();
			if (mLastDialog != null)
			{
				mLastDialog.show();
			}
			PublicToolUtil.actionStatistic(getOwnerActivity(),
					-1174142208, "");
		}
		else if (v.getTag().equals("lk_sdk_random_modify_button"))
		{
			// Unlocks the password field for editing, puts the cursor at the end of the text and
			// hides the modify button so it can be used once.
			mUserPassword.setEnabled(true);
			mUserPassword.setFocusable(true);
			mUserPassword.requestFocus();
			mUserPassword.setSelection(mUserPassword.getText().length());
			mModifyPassword.setVisibility(View.GONE);
		}
	}

	/**
	 * While the terms panel is visible, a first back press hides it and every key is consumed.
	 * Otherwise a first back press shows mLastDialog again and closes this dialog, and other keys
	 * fall through as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (mRegulationContainer != null && mRegulationContainer.getVisibility() == View.VISIBLE)
		{
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
			{
				mRegulationContainer.setVisibility(View.GONE);
			}
			// While the regulations are shown every key is consumed
			return true;
		}
		else
		{
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
			{
				if (mLastDialog != null)
				{
					mLastDialog.show();
				}
				dismiss();
				return true;
			}
		}

		return false;
	}

	/**
	 * Any touch the dialog receives hides a visible terms panel, and the event is still reported
	 * as not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mRegulationContainer.getVisibility() == View.VISIBLE)
		{
			mRegulationContainer.setVisibility(View.GONE);
		}

		return false;
	}
	/**
	 * Builds a name of the form prefix-year-month-day-hour-minute_second.png from local time. One
	 * is added to the month because Calendar months start at zero, and the fields are not
	 * zero-padded. The result is ScreenShot.shoot's result, or false when a NullPointerException
	 * is caught.
	 */
	private boolean saveScreenShoot(String uid,String pwd)
	{
		boolean result=false;
		Calendar cal = Calendar.getInstance(); 
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		int hour = cal.get(Calendar.HOUR_OF_DAY);     //24小时制
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);    
		
		try {
			StringBuilder sb=new StringBuilder();
			sb.append("taldatec");
			sb.append("-");
			sb.append(year);
			sb.append("-");
			sb.append(month);
			sb.append("-");
			sb.append(day);
			sb.append("-");
			sb.append(hour);
			sb.append("-");
			sb.append(minute);
			sb.append("_");
			sb.append(second);
			sb.append(".png");
			result=ScreenShot.shoot(getContext(), sb.toString(), uid, pwd);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return result;

	
	}

	/**
	 * Called from the ConnectThread, so it touches no views and only posts message codes to the
	 * main-looper handler.
	 */
	private LKRandomRegisterListener mCommitListener = new LKRandomRegisterListener()
	{
		@Override
		public void onSuccess(String msg)
		{
			Message message = new Message();
			message.what = GUI_STOP_START_DIALOG;
			myMessageHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int err)
		{
			mReturnMsg = err;
			Message message = new Message();
			message.what = GUI_STOP_FAILE;
			myMessageHandler.sendMessage(message);
		}
	};

	/**
	 * Stores the raw JSON before posting GUI_STOP_NOTIFIER so the handler can fill the fields from
	 * it; a failure posts GUI_THREADING_NOTIFIER without keeping the code.
	 */
	private LKGetRandomAccountListener mGetAccountListener = new LKGetRandomAccountListener()
	{
		@Override
		public void onSuccess(String msg)
		{
			mReturnMsgJson = msg;
			Message message = new Message();
			message.what = GUI_STOP_NOTIFIER;
			myMessageHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int err)
		{
			Message message = new Message();
			message.what = GUI_THREADING_NOTIFIER;
			myMessageHandler.sendMessage(message);
		}
	};

	/**
	 * Bound to the main looper, so every branch runs on the UI thread whichever thread sent the
	 * message; each branch first hides the progress bar.
	 */
	private Handler myMessageHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case GUI_STOP_FAILE:
					mProgressBar.setVisibility(View.GONE);
					String desString = "";
					if (mReturnMsg == ACCOUNT_IS_EXITS)
					{
						desString = mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_is_exist);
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

					PublicToolUtil.actionStatistic(getOwnerActivity(), -1174273790, desString);
					break;

				// The success steps run in this order: request an SMS code if the phone number was
				// auto-filled, save the name and password in the session singleton, then store a
				// history row marked as a random password with status 1. After that come the
				// toast, the screenshot and the statistic, and finally the login dialog opens and
				// both dialogs close.
				case GUI_STOP_START_DIALOG:
					mProgressBar.setVisibility(View.GONE);

					if (mHasFillPhoneNumber) {
						BindPhoneUtil.getMessageCode(mWrapperActivity, mUsername, null, null);
					}

					UserInforApplication.getInstance().setmPassportName(mUsername);
					UserInforApplication.getInstance().setPassword(mPassword);
					DBManager dbm = new DBManager(mWrapperActivity);
					UserHistory user = new UserHistory();

					user.setUsername(mUsername);
					// The stored password is Base64-encoded with encodeObject, not kept as plain
					// text.
					user.setPassword(Base64.encodeObject(mPassword));
					user.setIsRandomPassword(1);
					user.setStatus(1);
					user.setLastLoginTime(PublicToolUtil.getNowTime());
					dbm.add(user);
					// The DBManager is closed right after the single insert, so each success opens
					// and closes its own connection.
					dbm.closeDB();

					PublicToolUtil.showToast("center", ResourceManager.getStringValue(
							getContext(), "lk_sdk_save_account_dialog_hint"), getContext());

					saveScreenShoot(mUsername, mPassword);

					PublicToolUtil.actionStatistic(getOwnerActivity(), -1174273791,"");
					LoginingDialog loginingDialog = new LoginingDialog(mWrapperActivity);
					loginingDialog.show();
					if (mLastDialog != null) {
						mLastDialog.dismiss();
					}

					dismiss();

					break;

				case GUI_STOP_NOTIFIER:
					mProgressBar.setVisibility(View.GONE);
					try
					{
						// passportName uses optString and so gives "" when absent, while a missing
						// passportPwd throws JSONException. In that case the username may already
						// have been replaced and the password is left unchanged.
						JSONObject jsonObject = new JSONObject(mReturnMsgJson);
						mUserid.setText(jsonObject.optString("passportName"));
						mUserid.setSelection(mUserid.getText().toString().length());
						mUserPassword.setText(new String(Base64.decode(jsonObject.getString("passportPwd"))));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					break;

				// The failure code is not kept here, so any account-generation failure shows the
				// same toast.
				case GUI_THREADING_NOTIFIER:
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_produce_account_fail), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
}
