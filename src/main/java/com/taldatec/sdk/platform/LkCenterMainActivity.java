/*
 * Hosts several account-center screens in one activity and picks which one to build from the
 * "showActivity" intent extra: password change, mobile binding with an SMS code, payment history,
 * a real-name profile form, the saved-account list, the customer-service question form, or an
 * embedded web page. Each builder inflates its own layout, finds widgets by tag string, and starts
 * a ConnectThread with a URL from PublicToolUtil.getUrl and a listener. The listeners do not touch
 * widgets; they post Message codes to myMessageHandler or messageHandler, which update the views,
 * the UserInforApplication singleton and the local database. Fields such as mMark, mData,
 * returnMsg, sex, mPassword and mGetMessage are shared by the builders, listeners, handlers,
 * adapter and dialogs, so a screen's builder must have run before its handler cases arrive.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.QuestionInfor;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKBindMobileListener;
import com.taldatec.sdk.listener.LKGetUserinforListener;
import com.taldatec.sdk.listener.LKGetValiCodeListener;
import com.taldatec.sdk.listener.LKModifyPasswordListener;
import com.taldatec.sdk.listener.LKSendQuestionListener;
import com.taldatec.sdk.listener.LKSendUserinfroListener;
import com.taldatec.sdk.pay.ChargeHistory;
import com.taldatec.sdk.ui.WebViewWrapper;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.DigitWatcher;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.Base64;
import com.taldatec.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LkCenterMainActivity extends Activity {
	/**
	 * Row mode read by MyAdapter: 1 means saved-account rows from mData, and any other value means
	 * pay-record rows from mPayRecordInforBeans; the MyAdapter constructor overwrites it with the
	 * mode it is given.
	 */
	private int mMark = 0;
	/**
	 * Category id sent with a service question as "questionTypeId"; starts at "1001", the same
	 * value the first category radio sets, and is replaced whenever another category radio is
	 * checked.
	 */
	private String mQuestionTypeid = "1001";

	/**
	 * Account-list rows built by getData; each map carries "lk_idlogo" (label text), "username"
	 * and "imagebutton", and MyAdapter and CustomHintDialog index it by list position.
	 */
	private List<Map<String, Object>> mData;
	private ListView mListView;
	/**
	 * Screen selector copied from the intent extra in onCreate; each value maps to exactly one
	 * builder method.
	 */
	private String showActivity;
	/**
	 * Pay-record rows that MyAdapter reads whenever mMark is not 1.
	 */
	private List<PayRecordInforBean> mPayRecordInforBeans;

	/**
	 * Cached child views for one list row so getView can skip findViewWithTag on recycled rows;
	 * account rows fill title, info and deleteButton, pay-record rows fill stateText, moneyText
	 * and payIdText, so any one holder has only half its fields set.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView info;
		public ImageButton deleteButton;
		public TextView stateText;
		public TextView moneyText;
		public TextView payIdText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the orientation held in the shared UserInforApplication and stores the current
		// display size there before any layout is inflated, so code that reads the singleton's
		// width and height sees this screen's metrics.
		setRequestedOrientation(UserInforApplication.getInstance()
				.getmScreenOrientation());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		UserInforApplication.getInstance().setmScreenWidth(dm.widthPixels);
		UserInforApplication.getInstance().setmScreenHeight(dm.heightPixels);
		// Exactly one builder below runs for a matching value; a value matching none leaves the
		// activity with no content view set.
		showActivity = getIntent().getStringExtra("showActivity");

		if (showActivity.equals("modifyPassword")) {
			modifyPassword();
		} else if (showActivity.equals("bindMobile")) {
			bindMobile();
		} else if (showActivity.equals("payRecord")) {
			payRecord();
		} else if (showActivity.equals("userInfor")) {
			userInformation();
		} else if (showActivity.equals("accountManager")) {
			accountManager();
		} else if (showActivity.equals("gmOnline")) {
			serviceXml();
		} else if (showActivity.equals("openUrl")) {
			openUrl();
		}
	}

	/**
	 * Builds the password-change screen. Confirm runs its checks in order and stops at the first
	 * failure with its own toast: all three fields non-empty, new equals confirm, new at least 6
	 * characters, network available. For example "abc12" typed in both new fields passes the match
	 * check and fails the length check, so no request is sent. Only when all pass is the request
	 * started; the reply arrives through mLkModifyPasswordListener and is handled in
	 * myMessageHandler.
	 */
	private void modifyPassword() {
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_modify_password_xml, null);
		setContentView(view);
		ImageButton mBackUsercenter = (ImageButton) view
				.findViewWithTag("lk_sdk_modifypassword_back");
		Button mBackGame = (Button) view
				.findViewWithTag("lk_sdk_modifypassord_backgame");
		// The back-to-game button is hidden but still gets the shared listener, where its tag also
		// leads to finish().
		mBackGame.setVisibility(View.GONE);

		Button mCancelModify = (Button) view
				.findViewWithTag("lk_sdk_modifypassword_cancel_button");

		Button mConfirmModify = (Button) view
				.findViewWithTag("lk_sdk_confirm_modifypassword_button");

		final EditText mCurrentPassword = (EditText) view
				.findViewWithTag("lk_sdk_modifypassword_currentpassword");
		// Each password field gets its own CharsWatcher bound to that field, so input filtering is
		// per field.
		mCurrentPassword
				.addTextChangedListener(new CharsWatcher(mCurrentPassword));
		final EditText mNewPassword = (EditText) view
				.findViewWithTag("lk_sdk_modifypassword_newpassword");
		mNewPassword.addTextChangedListener(new CharsWatcher(mNewPassword));
		final EditText mConfirmPassword = (EditText) view
				.findViewWithTag("lk_sdk_modifypassword_confirmpassword");
		mConfirmPassword
				.addTextChangedListener(new CharsWatcher(mConfirmPassword));

		TextView mUserAccount = (TextView) view
				.findViewWithTag("lk_sdk_modifypassword_account");
		mUserAccount.setText(UserInforApplication.getInstance()
				.getmPassportName());
		// One listener serves every button on this screen and dispatches on the view tag, so the
		// tag strings here must match the tags in the layout exactly.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null) {
					if (tag.equals("lk_sdk_modifypassword_back")
							|| tag.equals("lk_sdk_modifypassord_backgame")
							|| tag.equals("lk_sdk_modifypassword_cancel_button")) {
						// Back, back-to-game and cancel all just close this activity; nothing is
						// saved.
						finish();
					} else if (tag.equals("lk_sdk_confirm_modifypassword_button")) {
						// An empty string in any of the three fields shows the generic input hint
						// rather than a field-specific message.
						if (!mCurrentPassword.getText().toString().equals("")
								&& !mNewPassword.getText().toString()
										.equals("")
								&& !mConfirmPassword.getText().toString()
										.equals("")) {
							if (mNewPassword.getText().toString()
									.equals(mConfirmPassword.getText().toString())) {
								if (mNewPassword.getText().toString().length() >= 6) {

									if (PublicToolUtil
											.isNetworkAvailable(LkCenterMainActivity.this)) {
										// The new password is kept in a field because the success
										// case of myMessageHandler runs later, after the server
										// replies, and writes it to the database and the singleton
										// only then.
										mPassword = mNewPassword.getText()
												.toString();
										HashMap<String, String> hm = new HashMap<String, String>();
										hm.put("passportName",
												UserInforApplication
														.getInstance()
														.getmPassportName());
										hm.put("originalPW", mCurrentPassword
												.getText().toString());
										hm.put("newPW", mNewPassword.getText()
												.toString());
										// The parameter map is turned into the request URL by
										// PublicToolUtil.getUrl; the action constant passed to
										// ConnectThread pairs this request with
										// mLkModifyPasswordListener for the reply.
										String url = PublicToolUtil.getUrl(
												ConnectContent.MODIFY_PASSWORD,
												hm).toString();
										ConnectThread cThread = new ConnectThread(
												ConnectContent.ACTION_MODIFY_PASSWORD,
												url,
												mLkModifyPasswordListener);
										cThread.start();
									} else {
										Toast.makeText(
												LkCenterMainActivity.this,
												getResources()
														.getString(
																ResourceManager.lk_sdk_network_hint),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(
											LkCenterMainActivity.this,
											getResources()
													.getString(
															ResourceManager.lk_sdk_input_limit),
											Toast.LENGTH_SHORT).show();
								}

							} else {
								Toast.makeText(
										LkCenterMainActivity.this,
										getResources()
												.getString(
														ResourceManager.lk_sdk_input_unsame),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(
									LkCenterMainActivity.this,
									getResources()
											.getString(
													ResourceManager.lk_sdk_input_hint_string),
									Toast.LENGTH_SHORT).show();
						}

					}
				}
			}
		};
		mBackUsercenter.setOnClickListener(listener);
		mBackGame.setOnClickListener(listener);
		mCancelModify.setOnClickListener(listener);
		mConfirmModify.setOnClickListener(listener);
	}

	// 绑定手机号码
	private MyCount mMyCount;
	private Button mGetMessage;

	/**
	 * Builds the mobile-binding screen with two requests: "get message" asks the server to send a
	 * verification code (the number must be exactly 11 characters), and confirm sends number plus
	 * code (both non-empty, number 11 characters). After a code request a 30-second MyCount
	 * disables the button and shows the remaining seconds. A code delivered through
	 * LKSdkPlatform's message listener is written straight into the code field.
	 */
	private void bindMobile() {
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_bind_mobile_xml, null);
		setContentView(view);
		ImageButton mBackUsercenter = (ImageButton) view
				.findViewWithTag("lk_sdk_bindmobile_backcenter");
		Button mBackGame = (Button) view
				.findViewWithTag("lk_sdk_bindmobile_backgame");
		// Hidden, but its tag is still handled by the shared listener below.
		mBackGame.setVisibility(View.GONE);
		// Stored in a field rather than a local because MyCount and the GUI_GET_MESSAGE_FAILE case
		// of myMessageHandler change its text and enabled state.
		mGetMessage = (Button) view.findViewWithTag("lk_sdk_bindmobile_getmessage");
		Button mCancel = (Button) view.findViewWithTag("lk_sdk_bindmobile_cancel");
		Button mConfirm = (Button) view.findViewWithTag("lk_sdk_bindmobile_confirm");
		final EditText mMobileNumber = (EditText) view
				.findViewWithTag("lk_sdk_bindmobile_phonenumber");
		// DigitWatcher is bound to the phone field; the 11-character checks below still count the
		// field's text as it stands.
		mMobileNumber.addTextChangedListener(new DigitWatcher(mMobileNumber));
		final EditText mMobileMessage = (EditText) view
				.findViewWithTag("lk_sdk_bindmobile_message");
		// Auto-fill runs only when the app configuration enables it and the device returns a
		// non-empty number; focus then moves to the code field so the user can type or receive the
		// code next.
		if (LkAppInfor.getInstance().phoneRegisterAutoFill()) {
			String phone = PublicToolUtil.getNativePhoneNumber(this);
			if (!TextUtils.isEmpty(phone)) {
				mMobileNumber.setText(phone);
				mMobileMessage.requestFocus();
			}
		}

		TextView mUserAccount = (TextView) view
				.findViewWithTag("lk_sdk_bindmobile_currentacctount");
		mUserAccount.setText(UserInforApplication.getInstance()
				.getmPassportName());
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null) {
					if (tag.equals("lk_sdk_bindmobile_backcenter")
							|| tag.equals("lk_sdk_bindmobile_backgame")
							|| tag.equals("lk_sdk_bindmobile_cancel")) {
						finish();
					} else if (tag.equals("lk_sdk_bindmobile_getmessage")) {
						// Only the length is tested here: for example a 10-character entry shows
						// the phone-format toast and sends nothing, while 11 characters go on to
						// the network check.
						if (mMobileNumber.getText().toString().length() == 11) {
							if (PublicToolUtil
									.isNetworkAvailable(LkCenterMainActivity.this)) {
								// The request carries the account name and the cached password
								// from the singleton along with the number, so those must be set
								// before this screen is used.
								HashMap<String, String> hm = new HashMap<String, String>();
								hm.put("passportName", UserInforApplication
										.getInstance().getmPassportName());
								hm.put("password", UserInforApplication
										.getInstance().getPassword());
								hm.put("phoneNum", mMobileNumber.getText()
										.toString());
								String url = PublicToolUtil.getUrl(
										ConnectContent.BIND_MOBILE_GET_VALICODE,
										hm).toString();
								ConnectThread cThread = new ConnectThread(
										ConnectContent.ACTION_BIND_MOBILE_GET_VALICODE,
										url, mLkGetValiCodeListener);
								cThread.start();
								// 30 * 1000 ms with 1000 ms ticks gives a 30-second countdown that
								// starts as soon as the request thread is started, without waiting
								// for the reply; a failure reply cancels it early in
								// myMessageHandler.
								mMyCount = new MyCount(30 * 1000, 1000);
								mMyCount.start();
							} else {
								Toast.makeText(
										LkCenterMainActivity.this,
										getResources()
												.getString(
														ResourceManager.lk_sdk_network_hint),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(
									LkCenterMainActivity.this,
									getResources()
											.getString(
													ResourceManager.lk_sdk_phone_input_hint_string),
									Toast.LENGTH_SHORT).show();
						}
					} else if (v.getTag().equals("lk_sdk_bindmobile_confirm")) {
						// Empty number or empty code shows the generic input hint before the
						// length check runs.
						if (!mMobileNumber.getText().toString().equals("")
								&& !mMobileMessage.getText().toString()
										.equals("")) {
							// A non-empty number of the wrong length gets the wrong-mobile toast
							// here, unlike the code request, which uses the phone-input hint for
							// the same case.
							if (mMobileNumber.getText().toString().length() == 11) {
								if (PublicToolUtil
										.isNetworkAvailable(LkCenterMainActivity.this)) {
									HashMap<String, String> hm = new HashMap<String, String>();
									hm.put("passportName",
											UserInforApplication.getInstance()
													.getmPassportName());
									hm.put("password", UserInforApplication
											.getInstance().getPassword());
									hm.put("phoneNum", mMobileNumber.getText()
											.toString());
									hm.put("valiCode", mMobileMessage.getText()
											.toString());
									// Same parameters as the code request plus "valiCode"; the
									// reply goes to mLkBindMobileListener and then to the
									// BIND_MOBILE_* cases of myMessageHandler.
									String url = PublicToolUtil.getUrl(
											ConnectContent.BIND_MOBILE_URL, hm)
											.toString();
									ConnectThread cThread = new ConnectThread(
											ConnectContent.ACTION_BIND_MOBILE,
											url, mLkBindMobileListener);
									cThread.start();
								} else {
									Toast.makeText(
											LkCenterMainActivity.this,
											getResources()
													.getString(
															ResourceManager.lk_sdk_network_hint),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(
										LkCenterMainActivity.this,
										getResources()
												.getString(
														ResourceManager.lk_sdk_mobile_is_wrong),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(
									LkCenterMainActivity.this,
									getResources()
											.getString(
													ResourceManager.lk_sdk_input_hint_string),
									Toast.LENGTH_SHORT).show();
						}
					}
				}

			}
		};
		mBackUsercenter.setOnClickListener(listener);
		mBackGame.setOnClickListener(listener);
		mGetMessage.setOnClickListener(listener);
		mCancel.setOnClickListener(listener);
		mConfirm.setOnClickListener(listener);
		// Registers a listener on the platform singleton so a verification code received elsewhere
		// fills the code field; the callback's thread is not assumed, so the text is set through
		// runOnUiThread. onDestroy clears this registration by passing null.
		LKSdkPlatform.getInstance().registerMsgListener(
				new LKSdkPlatform.LKMsgListener() {
					@Override
					public void onVerifyCodeReceived(String code) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mMobileMessage.setText(code);
							}
						});
					}
				});
	}

	// 支付记录
	private void payRecord() {
		// Builds the payment-history screen: the listing itself comes from a ChargeHistory view
		// added into the container before setContentView, and this method only wires the two close
		// buttons and shows the current account name.
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_pay_record_xml, null);
		FrameLayout chargeHistoryContainer = (FrameLayout) view
				.findViewWithTag("lk_sdk_charge_history_container");
		ChargeHistory chargeHistory = new ChargeHistory(this);
		chargeHistoryContainer.addView(chargeHistory);
		setContentView(view);
		// Sets pay-record mode for MyAdapter, although this screen shows its records through
		// ChargeHistory rather than the adapter.
		mMark = 0;
		Button mBackgame = (Button) view
				.findViewWithTag("lk_sdk_pay_record_back_game");
		mBackgame.setVisibility(View.GONE);
		ImageButton mBackUserCenter = (ImageButton) view
				.findViewWithTag("lk_sdk_pay_record_backcebter");
		TextView mCurrentAccount = (TextView) view
				.findViewWithTag("lk_sdk_payrecord_currentaccount");
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null) {
					if (tag.equals("lk_sdk_pay_record_back_game")
							|| tag.equals("lk_sdk_pay_record_backcebter")) {
						finish();
					}
				}
			}
		};
		mBackgame.setOnClickListener(listener);
		mBackUserCenter.setOnClickListener(listener);
		mCurrentAccount.setText(UserInforApplication.getInstance()
				.getmPassportName());

	}

	// 用户信息
	private ProgressBar mProgressBar;
	/**
	 * Handler for the profile screen, created in userInformation; the get and send user-info
	 * listeners post to it, so those requests must only be started after this assignment, as
	 * userInformation does.
	 */
	private Handler messageHandler;

	/**
	 * Builds the real-name profile form. If the singleton has no cached real name it fetches the
	 * profile from the server with the progress bar showing; otherwise it fills every field from
	 * the singleton and locks them with submit disabled. The date fields default to today only
	 * when still empty, and the three image buttons open a date picker. Submit validates name and
	 * 18-character id and then shows ModifyUserInforHint, which sends the data; the reply arrives
	 * in messageHandler.
	 */
	private void userInformation() {
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_userinfor_xml, null);
		setContentView(view);
		final EditText realNameText = (EditText) view
				.findViewWithTag("lk_sdk_user_real_name");
		final EditText idCardText = (EditText) view
				.findViewWithTag("lk_sdk_user_idcard");
		// The id field is bound to DigitWatcher like the date fields.
		idCardText.addTextChangedListener(new DigitWatcher(idCardText));
		ImageButton backUsercenter = (ImageButton) view
				.findViewWithTag("lk_sdk_userinfor_back");

		RadioGroup sexRadioGroup = (RadioGroup) view
				.findViewWithTag("lk_sdk_select_sex");
		Button backGame = (Button) view
				.findViewWithTag("lk_sdk_userinfor_backgame");
		backGame.setVisibility(View.GONE);
		TextView nickName = (TextView) view
				.findViewWithTag("lk_sdk_user_nickname");
		TextView userId = (TextView) view.findViewWithTag("lk_sdk_userid");
		Button mCancel = (Button) view.findViewWithTag("lk_sdk_cancel");
		Button mSubmit = (Button) view.findViewWithTag("lk_sdk_submit");
		ImageButton yearButton = (ImageButton) view
				.findViewWithTag("lk_sdk_show_year");
		ImageButton monthButton = (ImageButton) view
				.findViewWithTag("lk_sdk_show_month");
		ImageButton dayButton = (ImageButton) view
				.findViewWithTag("lk_sdk_show_day");
		final EditText yearEditText = (EditText) view
				.findViewWithTag("lk_sdk_year_text");
		yearEditText.addTextChangedListener(new DigitWatcher(yearEditText));
		final EditText monthEditText = (EditText) view
				.findViewWithTag("lk_sdk_month_text");
		monthEditText.addTextChangedListener(new DigitWatcher(monthEditText));
		final EditText dayEditText = (EditText) view
				.findViewWithTag("lk_sdk_day_text");
		dayEditText.addTextChangedListener(new DigitWatcher(dayEditText));
		final EditText countryEditText = (EditText) view
				.findViewWithTag("lk_sdk_country");
		mProgressBar = (ProgressBar) view
				.findViewWithTag("lk_sdk_userinfor_progressbar");
		final RadioButton female = (RadioButton) view
				.findViewWithTag("lk_sdk_female");
		final RadioButton male = (RadioButton) view
				.findViewWithTag("lk_sdk_user_male");

		final EditText postCodeEditText = (EditText) view
				.findViewWithTag("lk_sdk_postCode");
		final EditText contectAddressEditText = (EditText) view
				.findViewWithTag("lk_sdk_address");
		final EditText qqEditText = (EditText) view.findViewWithTag("lk_sdk_qq");
		final EditText provinceEditText = (EditText) view
				.findViewWithTag("lk_sdk_province");
		// Maps the radio choice into the sex field: male gives 2, female gives 1, and it stays 0
		// if neither fires. The listener is set before either fill path runs, and
		// RadioButton.setChecked inside a RadioGroup also triggers it, so sex follows the loaded
		// or cached gender too.
		sexRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (group.getCheckedRadioButtonId() == ResourceManager.lk_sdk_male) {
							sex = 2;
						} else if (group.getCheckedRadioButtonId() == ResourceManager.lk_sdk_female) {
							sex = 1;
						}
					}
				});

		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// A failed fetch only hides the progress bar; the fields stay empty and editable
				// and today's date remains in the date fields.
				case GET_USERINFOR_FAILE: {
					mProgressBar.setVisibility(View.GONE);
				}
					break;
				case GET_USERINFOR_SUCCESS: {
					mProgressBar.setVisibility(View.GONE);
					try {
						// The response is a JSON object whose "passport" value is itself JSON
						// text, so it is read with optString and parsed a second time.
						String objString = (String) msg.obj;
						// 解析josn
						Log.i("lk_sdk_getuserinfor", objString);
						JSONObject jsonObject = new JSONObject(objString);
						String passport = jsonObject.optString("passport");

						JSONObject passportJson = new JSONObject(passport);
						// The literal string "null" for realName means no profile is on file; the
						// form is then left editable. Any other value fills every field, disables
						// it and caches the values in the singleton.
						if (!passportJson.optString("realName").equals("null")) {

							Log.i("lk_sdk_getuserinfor_realName",
									passportJson.optString("realName"));
							// Free-text fields arrive URL-encoded and are decoded as UTF-8,
							// matching the URLEncoder calls in ModifyUserInforHint.
							realNameText.setText(URLDecoder.decode(passportJson
									.optString("realName"), "utf-8"));
							realNameText.setEnabled(false);
							idCardText.setText(passportJson.optString("idCode"));
							idCardText.setEnabled(false);
							// Gender "1" checks female; any other value, including an empty one,
							// checks male.
							if (passportJson.optString("gender").equals("1")) {
								female.setChecked(true);
								male.setChecked(false);
							} else {
								male.setChecked(true);
								female.setChecked(false);
							}
							// The birthday is split on "-": a value shaped like "1990-05-17
							// 00:00:00" gives "1990", "05" and "17 00:00:00", and substring(0, 2)
							// keeps "17" for the day field. The split needs at least three parts
							// and the day part at least two characters; otherwise an exception
							// ends the filling at that point.
							yearEditText.setText(passportJson.optString(
									"birthday").split("-")[0]);
							yearEditText.setEnabled(false);
							monthEditText.setText(passportJson.optString(
									"birthday").split("-")[1]);
							monthEditText.setEnabled(false);
							dayEditText.setText(passportJson.optString(
									"birthday").split("-")[2].substring(0, 2));
							dayEditText.setEnabled(false);

							// Each optional field shows an empty string when the server sends the
							// literal "null", otherwise its value, decoded where it was encoded.
							if (passportJson.optString("country").equals("null")) {
								countryEditText.setText("");
							} else {
								countryEditText.setText(URLDecoder.decode(
										passportJson.optString("country"),
										"utf-8"));
							}
							countryEditText.setEnabled(false);
							if (passportJson.optString("province").equals(
									"null")) {
								provinceEditText.setText("");
							} else {
								provinceEditText.setText(URLDecoder.decode(
										passportJson.optString("province"),
										"utf-8"));
							}
							provinceEditText.setEnabled(false);
							if (passportJson.optString("postCode").equals("null")) {
								postCodeEditText.setText("");
							} else {
								postCodeEditText.setText(passportJson
										.optString("postCode"));
							}

							postCodeEditText.setEnabled(false);
							if (passportJson.optString("address")
									.equals("null")) {
								contectAddressEditText.setText("");
							} else {
								contectAddressEditText.setText(URLDecoder
										.decode(passportJson
												.optString("address"), "utf-8"));
							}

							contectAddressEditText.setEnabled(false);

							// The contact field takes the first of the "QQ" and "IM" keys that is
							// not "null", and is empty when both are.
							if (passportJson.optString("QQ").equals("null")) {
								if (passportJson.optString("IM").equals("null")) {
									qqEditText.setText("");
								} else {
									qqEditText.setText(passportJson
											.optString("IM"));
								}
							} else {
								qqEditText.setText(passportJson.optString("QQ"));
							}
							qqEditText.setEnabled(false);

							// Submitting is disabled once a profile exists, so the form is
							// read-only after the first successful submission.
							mSubmit.setEnabled(false);
							// Caches the shown values in the singleton so the next visit takes the
							// else branch below and needs no request; the contact text is stored
							// as both qq and msn.
							UserInforApplication.getInstance().setBirthday(
									yearEditText.getText().toString() + "-"
											+ monthEditText.getText().toString()
											+ "-"
											+ dayEditText.getText().toString());
							UserInforApplication.getInstance().setCountry(
									countryEditText.getText().toString());
							UserInforApplication.getInstance().setIDCard(
									idCardText.getText().toString());
							UserInforApplication.getInstance().setRealname(
									realNameText.getText().toString());
							UserInforApplication.getInstance().setProvience(
									provinceEditText.getText().toString());
							UserInforApplication.getInstance().setSex(
									sex + "");
							UserInforApplication.getInstance()
									.setContectAddress(
											contectAddressEditText.getText()
													.toString());
							UserInforApplication.getInstance().setPostcode(
									postCodeEditText.getText().toString());
							UserInforApplication.getInstance().setQq(
									qqEditText.getText().toString());
							UserInforApplication.getInstance().setMsn(
									qqEditText.getText().toString());

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				// On a successful submit the typed values are cached exactly as sent, then the
				// user-center screen is opened with "usercenter" and this activity finishes with
				// no transition animation.
				case SEND_USERINFOR_SUCCESS:

					UserInforApplication.getInstance().setBirthday(
							yearEditText.getText().toString() + "-"
									+ monthEditText.getText().toString() + "-"
									+ dayEditText.getText().toString());
					UserInforApplication.getInstance().setCountry(
							countryEditText.getText().toString());
					UserInforApplication.getInstance().setIDCard(
							idCardText.getText().toString());
					UserInforApplication.getInstance().setRealname(
							realNameText.getText().toString());
					UserInforApplication.getInstance().setProvience(
							provinceEditText.getText().toString());
					UserInforApplication.getInstance().setSex(sex + "");
					UserInforApplication.getInstance().setContectAddress(
							contectAddressEditText.getText().toString());
					UserInforApplication.getInstance().setPostcode(
							postCodeEditText.getText().toString());
					UserInforApplication.getInstance().setQq(
							qqEditText.getText().toString());
					UserInforApplication.getInstance().setMsn(
							qqEditText.getText().toString());

					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_modify_password_hint_string),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(LkCenterMainActivity.this,
							UserCenterActivity.class);
					intent.putExtra("showActivity", "usercenter");
					LkCenterMainActivity.this.startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
					break;
				// A failed submit shows a retry-later toast and leaves the form as typed, so the
				// user can submit again.
				case SEND_USERINFOR_FAILE:
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_later_submit_service),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		};

		// An empty cached real name is taken to mean the profile has not been loaded in this
		// session, so the server is asked; a non-empty one means the profile exists and is filled
		// from the cache without a request.
		if (UserInforApplication.getInstance().getRealname().equals("")) {
			mProgressBar.setVisibility(View.VISIBLE);
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("passportName", UserInforApplication.getInstance()
					.getmPassportName());
			hm.put("password", UserInforApplication.getInstance().getPassword());
			String url = PublicToolUtil.getUrl(ConnectContent.GET_USERINFOR_URL,
					hm).toString();
			ConnectThread cThread = new ConnectThread(
					ConnectContent.ACTION_GET_USER_INFOR, url,
					mLkGetUserinforListener);
			cThread.start();
		} else {
			realNameText.setText(UserInforApplication.getInstance()
					.getRealname());
			realNameText.setEnabled(false);
			idCardText.setText(UserInforApplication.getInstance().getIDCard());
			idCardText.setEnabled(false);
			if (UserInforApplication.getInstance().getSex().equals("1")) {
				female.setChecked(true);
				male.setChecked(false);
			} else {
				male.setChecked(true);
				female.setChecked(false);
			}

			// The cached birthday was built as year-month-day from the three fields, so index 2 is
			// the bare day and needs no trimming, unlike the server value.
			yearEditText.setText(UserInforApplication.getInstance()
					.getBirthday().split("-")[0]);
			yearEditText.setEnabled(false);
			monthEditText.setText(UserInforApplication.getInstance()
					.getBirthday().split("-")[1]);
			monthEditText.setEnabled(false);
			dayEditText.setText(UserInforApplication.getInstance()
					.getBirthday().split("-")[2]);
			dayEditText.setEnabled(false);
			countryEditText.setText(UserInforApplication.getInstance()
					.getCountry());
			countryEditText.setEnabled(false);
			provinceEditText.setText(UserInforApplication.getInstance()
					.getProvience());
			provinceEditText.setEnabled(false);
			postCodeEditText.setText(UserInforApplication.getInstance()
					.getPostcode());
			postCodeEditText.setEnabled(false);
			contectAddressEditText.setText(UserInforApplication.getInstance()
					.getContectAddress());
			contectAddressEditText.setEnabled(false);

			// An empty cached qq value falls back to the cached msn value.
			if (UserInforApplication.getInstance().getQq().equals("")) {
				qqEditText.setText(UserInforApplication.getInstance().getMsn());
			} else {
				qqEditText.setText(UserInforApplication.getInstance().getQq());
			}
			qqEditText.setEnabled(false);
			mSubmit.setEnabled(false);
		}

		// Today's date in GMT+8 is the default; Time.month is 0-based, so +1 gives the calendar
		// month. It is written only when the year field is still empty, which is always the case
		// while a server fetch is pending, so a later successful fetch overwrites it.
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		int month = time.month + 1;
		int day = time.monthDay;

		if (yearEditText.getText().toString().equals("")) {
			yearEditText.setText(year + "");
			monthEditText.setText(month + "");
			dayEditText.setText(day + "");
		}
		// Both the nickname and user id labels show the passport name; an empty name leaves them
		// as laid out.
		if (!UserInforApplication.getInstance().getmPassportName().equals("")) {
			nickName.setText(UserInforApplication.getInstance()
					.getmPassportName());
			userId.setText(UserInforApplication.getInstance()
					.getmPassportName());
		}

		// The picker starts on the device's current date; onDateSet gets a 0-based month, so
		// picking March gives month 2 and the field shows "3". Values are written without zero
		// padding.
		Calendar calendar = Calendar.getInstance();
		OnDateSetListener dateListener = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int dayOfMonth) {
				yearEditText.setText(year + "");
				monthEditText.setText(month + 1 + "");
				dayEditText.setText(dayOfMonth + "");

			}
		};
		final DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// Year, month and day buttons all open the same picker instance, and whichever is pressed
		// the picker sets all three fields.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null) {
					if (tag.equals("lk_sdk_userinfor_back")
							|| tag.equals("lk_sdk_userinfor_backgame")
							|| tag.equals("lk_sdk_cancel")) {
						finish();
					} else if (tag.equals("lk_sdk_submit")) {
						// Checks run in order: name and id both non-empty, then id exactly 18
						// characters; a 15-character id shows the id-error toast. Only then is the
						// birthday built as year-month-day with no padding, and the confirmation
						// dialog is opened rather than sending directly.
						if (!realNameText.getText().toString().equals("")
								&& !idCardText.getText().toString().equals("")) {
							if (idCardText.getText().toString().length() == 18) {
								String birthday = yearEditText.getText()
										.toString()
										+ "-"
										+ monthEditText.getText().toString()
										+ "-"
										+ dayEditText.getText().toString();
								Log.i("lk_sdk_birthday", birthday);
								ModifyUserInforHint modifyUserInforHint = new ModifyUserInforHint(
										LkCenterMainActivity.this, realNameText
												.getText().toString(),
										idCardText.getText().toString(), sex
												+ "", birthday, countryEditText
												.getText().toString(),
										provinceEditText.getText().toString(),
										postCodeEditText.getText().toString(),
										contectAddressEditText.getText()
												.toString(), qqEditText
												.getText().toString());
								modifyUserInforHint.show();
							} else {
								Toast.makeText(
										LkCenterMainActivity.this,
										getResources().getString(
												ResourceManager.lk_sdk_idcard_error),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(
									LkCenterMainActivity.this,
									getResources().getString(
											ResourceManager.lk_sdk_idcard_realname_no_null),
									Toast.LENGTH_SHORT).show();
						}
					} else if (tag.equals("lk_sdk_show_year")
							|| tag.equals("lk_sdk_show_month")
							|| tag.equals("lk_sdk_show_day")) {
						dialog.show();
					}
				}

			}
		};
		backUsercenter.setOnClickListener(listener);
		backGame.setOnClickListener(listener);
		mCancel.setOnClickListener(listener);
		mSubmit.setOnClickListener(listener);
		yearButton.setOnClickListener(listener);
		monthButton.setOnClickListener(listener);
		dayButton.setOnClickListener(listener);
	}

	/**
	 * Server result codes compared with returnMsg in myMessageHandler to choose a failure message.
	 */
	protected final int BIND_SUCCESS = 1;
	protected final int PARAMETER_IS_NOT_LEGAL = -100;
	protected final int CAN_NOT_CONNECT_HOST = -202;
	protected final int BIND_OVER_LIMIT = -6;
	protected final int VALICODE_IS_ERROR = -1303;
	protected final int MOBILE_IS_NOT_LEGAL = -1302;
	protected final int PASSWORD_IS_WRONG = -1402;
	protected final int ACCOUNT_IS_BINDED = -1304;
	/**
	 * Code for the server's message-sending limit; unlike the others it is positive.
	 */
	protected final int SEND_MESSAGE_OVER_LIMIT = 911;

	/**
	 * New password held between the modify request and the MODIFY_PASSWORD_SUCCESS case, which
	 * stores it.
	 */
	private String mPassword = "";

	/**
	 * Last failure code, written by a listener's onFailed just before it posts its message and
	 * read by the handler when that message is processed.
	 */
	private int returnMsg = 0;

	/**
	 * Gender chosen on the profile screen: 0 before any choice, 1 female, 2 male; sent and cached
	 * as its string form.
	 */
	private int sex = 0;

	/**
	 * Locally stored questions, loaded when the history radio is checked; item clicks index this
	 * list directly, which lines up with the list rows because rows are built from its first
	 * entries in order.
	 */
	private List<QuestionInfor> questionInfors;

	/**
	 * Message codes: 256–261 and 264 are handled by myMessageHandler, 513–516 by messageHandler,
	 * and 517–518 by myMessageHandler.
	 */
	protected static final int BIND_MOBILE_FAILE = 256;

	protected static final int BIND_MOBILE_SUCCESS = 257;

	protected static final int GUI_GET_MESSAGE_FAILE = 258;

	protected static final int MODIFY_PASSWORD_SUCCESS = 259;

	protected static final int GUI_GET_MESSAGE_SUCCESS = 260;

	protected static final int MODIFY_PASSWORD_FAILE = 261;
	protected static final int GET_USERINFOR_SUCCESS = 513;
	protected static final int GET_USERINFOR_FAILE = 514;
	protected static final int SEND_USERINFOR_SUCCESS = 515;
	protected static final int SEND_USERINFOR_FAILE = 516;
	protected static final int SEND_QUESTION_SUCCESS = 517;
	protected static final int SEND_QUESTION_FAIL = 518;
	protected static final int GET_SERVER_QUESTION_SUCCESS = 519;
	protected static final int GET_SERVER_QUESTION_FAIL = 520;
	protected static final int GUI_STOP_NOTIFIER = 264;

	/**
	 * Each listener below turns its callback into a Message on a Handler created on the main
	 * thread, so widget and database work in the handler runs there rather than on the thread that
	 * made the callback.
	 */
	private LKModifyPasswordListener mLkModifyPasswordListener = new LKModifyPasswordListener() {

		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = MODIFY_PASSWORD_SUCCESS;
			myMessageHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			returnMsg = code;
			Message message = new Message();
			message.what = MODIFY_PASSWORD_FAILE;
			myMessageHandler.sendMessage(message);
		}
	};
	private LKBindMobileListener mLkBindMobileListener = new LKBindMobileListener() {

		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = BIND_MOBILE_SUCCESS;
			myMessageHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			returnMsg = code;
			Message message = new Message();
			message.what = BIND_MOBILE_FAILE;
			myMessageHandler.sendMessage(message);
		}
	};
	private LKGetValiCodeListener mLkGetValiCodeListener = new LKGetValiCodeListener() {

		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = GUI_GET_MESSAGE_SUCCESS;
			myMessageHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			returnMsg = code;
			Message message = new Message();
			message.what = GUI_GET_MESSAGE_FAILE;
			myMessageHandler.sendMessage(message);
		}
	};
	/**
	 * The only listener that passes the response body, as msg.obj, because the
	 * GET_USERINFOR_SUCCESS case parses it.
	 */
	private LKGetUserinforListener mLkGetUserinforListener = new LKGetUserinforListener() {

		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = GET_USERINFOR_SUCCESS;
			message.obj = msg;
			messageHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			returnMsg = code;
			Message message = new Message();
			message.what = GET_USERINFOR_FAILE;
			messageHandler.sendMessage(message);
		}
	};
	/**
	 * Unlike the other failure callbacks, this one does not record the code in returnMsg; the
	 * failure case shows one fixed message.
	 */
	private LKSendUserinfroListener mLkSendUserinfroListener = new LKSendUserinfroListener() {

		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = SEND_USERINFOR_SUCCESS;
			messageHandler.sendMessage(message);

		}

		@Override
		public void onFailed(int code) {
			Message message = new Message();
			message.what = SEND_USERINFOR_FAILE;
			messageHandler.sendMessage(message);
		}
	};
	private LKSendQuestionListener mLkSendQuestionListener = new LKSendQuestionListener() {

		@Override
		public void onSuccess(String msg) {
			Message message = new Message();
			message.what = SEND_QUESTION_SUCCESS;
			myMessageHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			Message message = new Message();
			message.what = SEND_QUESTION_FAIL;
			myMessageHandler.sendMessage(message);
		}
	};

	/**
	 * Adapter serving two row kinds chosen by the outer mMark: saved accounts with a delete
	 * button, or pay records with state, amount and id.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		/**
		 * Writes the mode into the outer field, so the adapter and the rest of the activity share
		 * one value.
		 */
		public MyAdapter(Context context, int mark) {
			mMark = mark;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// Mode 1 counts mData; any other mode counts mPayRecordInforBeans, so the list for the
			// chosen mode must be set before the adapter is attached.
			return mMark == 1 ? mData.size() : mPayRecordInforBeans.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns no item; rows are read from mData or mPayRecordInforBeans by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Pay-record rows are never enabled, so they take no taps; account rows keep the base
		 * adapter's enabled state.
		 */
		public boolean isEnabled(int position) {
			boolean result;
			if (mMark == 1) {
				result = super.isEnabled(position);
			} else {
				result = false;
			}
			return result;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Account rows reuse a recycled view's ViewHolder and set a fresh delete-button
			// listener each bind, so the button always opens the dialog for the row's current
			// position.
			if (mMark == 1) {

				ViewHolder holder;

				if (convertView == null) {

					holder = new ViewHolder();
					convertView = mInflater.inflate(
							ResourceManager.lk_sdk_list_manager_xml, null);
					holder.title = (TextView) convertView
							.findViewWithTag("lk_sdk_useraccount_tag_label");
					holder.info = (TextView) convertView
							.findViewWithTag("lk_sdk_useraccount_tag");
					holder.deleteButton = (ImageButton) convertView
							.findViewWithTag("lk_sdk_delete_button");
					convertView.setTag(holder);
				} else {

					holder = (ViewHolder) convertView.getTag();
				}

				// 设置textview内容
				holder.title.setText((String) mData.get(position).get(
						"lk_idlogo"));
				holder.info.setText((String) mData.get(position).get("username"));
				holder.deleteButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						showInfo(position);
					}
				});
			} else if (mMark == 2) {
				// Mode 2 discards the recycled view so a new pay-record layout is always inflated.
				convertView = null;
			}
			// Any mode other than 1, including 0 and 2, uses the pay-record layout.
			if (mMark != 1) {

				ViewHolder holder;

				if (convertView == null) {

					holder = new ViewHolder();
					convertView = mInflater.inflate(
							ResourceManager.lk_sdk_pay_record_item_xml, null);
					holder.stateText = (TextView) convertView
							.findViewWithTag("lk_sdk_pay_record_state");
					holder.moneyText = (TextView) convertView
							.findViewWithTag("lk_sdk_pay_record_number");
					holder.payIdText = (TextView) convertView
							.findViewWithTag("lk_sdk_payid");
					convertView.setTag(holder);
				} else {

					holder = (ViewHolder) convertView.getTag();
				}

				// A charge state of "0" shows the failure text in red; every other value shows the
				// success text in black.
				if (mPayRecordInforBeans.get(position).getChargeState()
						.equals("0")) {
					holder.stateText.setText(getResources().getString(
							ResourceManager.lk_sdk_pay_charge_state_fail));
					holder.stateText.setTextColor(Color.RED);
				} else {
					holder.stateText.setText(getResources().getString(
							ResourceManager.lk_sdk_pay_charge_state_success));
					holder.stateText.setTextColor(Color.BLACK);
				}

				holder.moneyText.setText(mPayRecordInforBeans.get(position)
						.getChargeMoney());
				holder.payIdText.setText(mPayRecordInforBeans.get(position)
						.getChargeId());

			}
			return convertView;
		}

	}

	/**
	 * Main-thread handler for the password, binding, code-request and question replies; it reads
	 * the shared returnMsg, mPassword, mGetMessage, mMyCount and question fields set by the screen
	 * builders and listeners.
	 */
	Handler myMessageHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case MODIFY_PASSWORD_SUCCESS:

				// On success the new password is Base64-encoded with encodeObject into the stored
				// user history, the singleton's cached password is updated, the database is
				// closed, and the user-center screen is opened before this activity finishes.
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
				dbManager.closeDB();
				Intent intent = new Intent(LkCenterMainActivity.this,
						UserCenterActivity.class);
				intent.putExtra("showActivity", "usercenter");
				LkCenterMainActivity.this.startActivity(intent);
				finish();
				break;
			case MODIFY_PASSWORD_FAILE:

				// Only a wrong current password gets its own message; every other code gives the
				// generic failure text.
				if (returnMsg == PASSWORD_IS_WRONG) {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources()
									.getString(
											ResourceManager.lk_sdk_account_password_not_match),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_modify_password_fail),
							Toast.LENGTH_SHORT).show();
				}

				break;
			case BIND_MOBILE_SUCCESS:
				Toast.makeText(
						LkCenterMainActivity.this,
						getResources().getString(
								ResourceManager.lk_sdk_bind_mobile_success_hint),
						Toast.LENGTH_SHORT).show();
				finish();

				break;
			case BIND_MOBILE_FAILE:

				// Maps known binding failure codes to specific messages; any unmatched code,
				// including the default 0, shows the generic binding hint.
				if (returnMsg == PARAMETER_IS_NOT_LEGAL) {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_input_illegal),
							Toast.LENGTH_SHORT).show();
				} else if (returnMsg == BIND_OVER_LIMIT) {
					Toast.makeText(LkCenterMainActivity.this,
							getResources()
							.getString(ResourceManager.lk_sdk_bind_mobile_over_time),
							Toast.LENGTH_SHORT).show();
				} else if (returnMsg == VALICODE_IS_ERROR) {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_verification_code_error),
							Toast.LENGTH_SHORT).show();
				} else if (returnMsg == CAN_NOT_CONNECT_HOST) {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_no_connect_engine),
							Toast.LENGTH_SHORT).show();
				} else if (returnMsg == SEND_MESSAGE_OVER_LIMIT) {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_message_over_limit),
							Toast.LENGTH_SHORT).show();
				} else if (returnMsg == ACCOUNT_IS_BINDED) {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
							ResourceManager.lk_sdk_account_is_bind),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							LkCenterMainActivity.this,
							getString(ResourceManager.lk_sdk_bind_hint_string),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// A successful code request changes nothing; the countdown keeps running until it
			// finishes.
			case GUI_GET_MESSAGE_SUCCESS:
				break;
			case GUI_GET_MESSAGE_FAILE:
				// A failed code request stops the countdown and restores the button label and
				// enabled state so the user can retry at once.
				mMyCount.cancel();
				mMyCount = null;
				mGetMessage.setText(getResources().getString(
						ResourceManager.lk_sdk_get_valicode_string));
				mGetMessage.setEnabled(true);
				if (returnMsg == MOBILE_IS_NOT_LEGAL) {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_mobile_is_wrong),
							Toast.LENGTH_SHORT).show();
				} else if (returnMsg == PARAMETER_IS_NOT_LEGAL) {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_input_illegal),
							Toast.LENGTH_SHORT).show();
				} else if (returnMsg == ACCOUNT_IS_BINDED) {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_account_is_bind),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							LkCenterMainActivity.this,
							getResources().getString(
									ResourceManager.lk_sdk_send_message_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;

			case GUI_STOP_NOTIFIER:

				finish();
				break;
			// On a successful submission the question is saved locally with the current time; the
			// title and content fields are read now, when the reply arrives, and cleared only if
			// the save reports success. The success toast is shown either way.
			case SEND_QUESTION_SUCCESS:
				QuestionInfor questionInfor = new QuestionInfor();

				questionInfor
						.setQuestionNameString(mQuestionTitle.getText().toString());
				questionInfor.setQuestionContent(mQuestionContent.getText()
						.toString());
				questionInfor.setQuestionLoginTime(PublicToolUtil.getNowTime());
				DBManager dbManager2 = new DBManager(LkCenterMainActivity.this);

				if (dbManager2.saveQuestion(questionInfor)) {

					mQuestionTitle.setText("");
					mQuestionContent.setText("");
				}

				dbManager2.closeDB();
				Toast.makeText(
						LkCenterMainActivity.this,
						getResources().getString(
								ResourceManager.lk_sdk_submit_service_success),
						Toast.LENGTH_SHORT).show();

				break;
			case SEND_QUESTION_FAIL:
				
				Toast.makeText(
						LkCenterMainActivity.this,
						getResources().getString(
								ResourceManager.lk_sdk_later_submit_service),
						Toast.LENGTH_SHORT).show();
				
				break;

			}

		}

	};
	/**
	 * Question inputs, assigned in serviceXml and read again in the SEND_QUESTION_SUCCESS case.
	 */
	private EditText mQuestionTitle;
	private EditText mQuestionContent;

	/**
	 * Countdown for the code button: each tick disables the button and shows "(" plus whole
	 * seconds left and a hint string; integer division means 29,600 ms left shows 29. On finish
	 * the original label returns and the button is enabled.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mGetMessage.setEnabled(false);
			mGetMessage.setText("(" + millisUntilFinished / 1000
					+ getResources().getString(ResourceManager.lk_sdk_message_hint_string));
		}

		@Override
		public void onFinish() {

			mGetMessage.setText(getResources().getString(
					ResourceManager.lk_sdk_get_valicode_string));
			mGetMessage.setEnabled(true);
		}

	}

	/**
	 * Confirmation dialog for deleting the saved account at mPosition in mData; it shows that
	 * username followed by "?".
	 */
	class CustomHintDialog extends Dialog implements android.view.View.OnClickListener {

		private Button mCancel;
		private Button mConfirm;
		private TextView mUserNameTextView;
		private int mPosition = 0;

		public CustomHintDialog(Context context, int position) {

			super(context, ResourceManager.lk_sdk_dialog_style);
			mPosition = position;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = getLayoutInflater().inflate(
					ResourceManager.lk_sdk_custom_hint_dialog_xml, null);
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_hint_dialog_layout_width,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			mUserNameTextView = (TextView) view
					.findViewWithTag("lk_sdk_custom_hint_dialog_useraccount");
			// Reads the username from mData when the dialog is created, so the dialog refers to
			// the row as it was at that moment.
			mUserNameTextView.setText(mData.get(mPosition).get("username")
					.toString()
					+ "?");
			mCancel = (Button) view
					.findViewWithTag("lk_sdk_custom_dialog_cancel_delete");
			mConfirm = (Button) view
					.findViewWithTag("lk_sdk_custom_dialog_confirm_delete");
			mCancel.setOnClickListener(this);
			mConfirm.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			// Tags are compared without a null check, so both buttons in the dialog layout must
			// carry tags.
			if (v.getTag().equals("lk_sdk_custom_dialog_cancel_delete")) {

				dismiss();
			} else if (v.getTag().equals("lk_sdk_custom_dialog_confirm_delete")) {
				// Deletes the account from the database by username, then rebuilds mData from the
				// database and attaches a new account-mode adapter so the list shows the result.
				DBManager dbManager = new DBManager(LkCenterMainActivity.this);
				dbManager.deleteByUserName(mData.get(mPosition).get("username")
						.toString());
				dbManager.closeDB();
				mData = getData();
				mMark = 1;
				MyAdapter myAdapter = new MyAdapter(LkCenterMainActivity.this,
						LkCenterMainActivity.this.mMark);
				mListView.setAdapter(myAdapter);
				dismiss();

			}
		}

	}

	/**
	 * Confirmation dialog for the profile submission; it holds the form values captured when
	 * submit was pressed and sends them only when the user confirms.
	 */
	class ModifyUserInforHint extends Dialog implements
			android.view.View.OnClickListener {

		String realName = "";
		String idCard = "";
		String sex = "";
		String birthday = "";
		String country = "";
		String province = "";
		String postcode = "";
		String contactaddress = "";
		String msnAndqq = "";

		public ModifyUserInforHint(Context context, String realname,
				String idCard, String sex, String birthday, String country,
				String province, String postcode, String contactaddress,
				String msnAndqq) {

			super(context);
			this.realName = realname;
			this.idCard = idCard;
			this.sex = sex;
			this.birthday = birthday;
			this.country = country;
			this.province = province;
			this.postcode = postcode;
			this.contactaddress = contactaddress;
			this.msnAndqq = msnAndqq;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LkCenterMainActivity.this.getLayoutInflater().inflate(
					ResourceManager.lk_sdk_submit_userinfor_dialog, null);
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			view.findViewWithTag("lk_sdk_custom_dialog_confirm")
					.setOnClickListener(this);
			view.findViewWithTag("lk_sdk_custom_dialog_cancel")
					.setOnClickListener(this);

		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Back dismisses the dialog and still passes the key on to the default handling.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				dismiss();

			}

			return super.onKeyDown(keyCode, event);
		}

		@Override
		public void onClick(View v) {
			// The phone number is read only when the singleton reports a SIM, else left empty; the
			// same value fills both "telephone" and "mobile". Free-text values are URL-encoded as
			// UTF-8, "city" is always empty, and the contact text is sent under both "msn" and
			// "qq". The reply goes to mLkSendUserinfroListener.
			if (v.getTag().equals("lk_sdk_custom_dialog_confirm")) {
				String phoneNumber = "";
				if (UserInforApplication.getInstance().isHadSim()) {
					phoneNumber = PublicToolUtil
							.getPhoneNumber(LkCenterMainActivity.this);
				}
				try {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("passportName", UserInforApplication.getInstance()
							.getmPassportName());
					hm.put("password", UserInforApplication.getInstance()
							.getPassword());
					hm.put("realName", URLEncoder.encode(realName, "utf-8"));
					hm.put("idCode", idCard);
					hm.put("gender", sex);
					hm.put("birthday", birthday);
					hm.put("country", URLEncoder.encode(country, "utf-8"));
					hm.put("province", URLEncoder.encode(province, "utf-8"));
					hm.put("city", "");
					hm.put("postCode", postcode);
					hm.put("address",
							URLEncoder.encode(contactaddress, "utf-8"));
					hm.put("telephone", phoneNumber);
					hm.put("mobile", phoneNumber);
					hm.put("msn", msnAndqq);
					hm.put("qq", msnAndqq);
					String url = PublicToolUtil.getUrl(
							ConnectContent.SEND_USERINFOR_URL, hm).toString();
					ConnectThread cThread = new ConnectThread(
							ConnectContent.ACTION_SEND_USER_INFOR, url,
							mLkSendUserinfroListener);
					cThread.start();
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
				dismiss();
			} else if (v.getTag().equals("lk_sdk_custom_dialog_cancel")) {
				dismiss();
			}

		}
	}

	/**
	 * Builds the account-list rows from the users stored in the database. The loop starts at index
	 * 1, so the first user returned by queryUserBean is left out: three stored users give two
	 * rows, with "imagebutton" values "button1" and "button2".
	 */
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list = new ArrayList<Map<String, Object>>();
		DBManager dbManager = new DBManager(this);
		List<UserBean> historyList = dbManager.queryUserBean();
		dbManager.closeDB();
		for (int i = 1; i < historyList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("lk_idlogo",
					getString(ResourceManager.lk_sdk_lkid_label));
			map.put("username", historyList.get(i).getUsername());
			map.put("imagebutton", "button" + i);
			list.add(map);
		}
		return list;
	}

	/**
	 * Opens the delete confirmation for the account row at position; used by both the row's delete
	 * button and a long press.
	 */
	public void showInfo(int position) {
		new CustomHintDialog(this, position).show();
	}

	/**
	 * Builds the saved-account manager: shows the current account, fills the list from getData in
	 * account mode, does nothing on a tap, and opens the delete dialog on a long press. The
	 * long-press handler returns false, so the event is not reported as consumed.
	 */
	private void accountManager() {
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_account_manager_xml, null);
		setContentView(view);
		ImageButton mBackUserCenter = (ImageButton) view
				.findViewWithTag("lk_sdk_accountmanager_backusercenter");
		Button mBackGame = (Button) view
				.findViewWithTag("lk_sdk_account_backgame");
		mBackGame.setVisibility(View.GONE);
		TextView mCurrentAccount = (TextView) view
				.findViewWithTag("lk_sdk_current_account");
		mListView = (ListView) view.findViewWithTag("lk_sdk_alluser_listview");

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null) {
					if (tag.equals("lk_sdk_accountmanager_backusercenter")
							|| tag.equals("lk_sdk_account_backgame")) {
						finish();
					}
				}
			}
		};
		mBackUserCenter.setOnClickListener(listener);
		mBackGame.setOnClickListener(listener);
		mCurrentAccount.setText(UserInforApplication.getInstance()
				.getmPassportName());
		mData = getData();
		mMark = 1;
		MyAdapter myAdapter = new MyAdapter(this, mMark);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				showInfo(position);

				return false;
			}
		});

	}

	/**
	 * Builds the customer-service screen. The category radios set mQuestionTypeid and show the
	 * question form; the history radio hides the form and lists up to ten locally saved question
	 * titles, and picking one shows its title and content. Submit validates title and content and
	 * sends the question; the reply goes to mLkSendQuestionListener and myMessageHandler.
	 */
	private void serviceXml() {
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_service_center_xml, null);
		setContentView(view);
		// Starts empty so the history item-click listener has a list even before the history radio
		// is chosen.
		questionInfors = new ArrayList<QuestionInfor>();
		final Button mBackQuestion = (Button) view
				.findViewWithTag("lk_sdk_back_question");
		final ListView questionListView = (ListView) view
				.findViewWithTag("lk_sdk_question_list");
		final ScrollView mScrollView = (ScrollView) view
				.findViewWithTag("lk_sdk_question_scrollview");
		final ScrollView mReplay = (ScrollView) view
				.findViewWithTag("lk_sdk_replay");
		mQuestionTitle = (EditText) view.findViewWithTag("lk_sdk_question_title");
		mQuestionContent = (EditText) view
				.findViewWithTag("lk_sdk_question_content");
		final TextView mCheckQuestionTitle = (TextView) view
				.findViewWithTag("lk_sdk_check_question_title");
		final TextView mCheckQuestionContent = (TextView) view
				.findViewWithTag("lk_sdk_check_question_content");

		RadioGroup mQuestions = (RadioGroup) view
				.findViewWithTag("lk_sdk_questions_group");
		final LinearLayout questionSubmitLayout = (LinearLayout) view
				.findViewWithTag("lk_sdk_question_submit_interface");
		mQuestions.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The four category radios map to ids "1001" to "1004"; each hides the history
				// list and shows the form.
				if (checkedId == ResourceManager.lk_sdk_bug_question) {
					mQuestionTypeid = "1001";
					questionListView.setVisibility(View.GONE);
					mScrollView.setVisibility(View.VISIBLE);
				} else if (checkedId == ResourceManager.lk_sdk_set_update) {
					mQuestionTypeid = "1002";
					questionListView.setVisibility(View.GONE);
					mScrollView.setVisibility(View.VISIBLE);
				} else if (checkedId == ResourceManager.lk_sdk_question_recharge) {
					mQuestionTypeid = "1003";
					questionListView.setVisibility(View.GONE);
					mScrollView.setVisibility(View.VISIBLE);
				} else if (checkedId == ResourceManager.lk_sdk_question_complaint) {
					questionListView.setVisibility(View.GONE);
					mScrollView.setVisibility(View.VISIBLE);
					mQuestionTypeid = "1004";
				} else if (checkedId == ResourceManager.lk_sdk_check_question) {
					// Choosing history reloads the saved questions from the database each time it
					// is picked.
					mScrollView.setVisibility(View.GONE);
					DBManager dbManager = new DBManager(
							LkCenterMainActivity.this);
					questionInfors = dbManager.findQuestionInfor();
					dbManager.closeDB();
					ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
					// Only the first ten questions are listed: 14 saved gives rows 0–9, which
					// match indices 0–9 of questionInfors used by the item click below.
					if (questionInfors.size() < 10) {
						for (int i = 0; i < questionInfors.size(); i++) {
							Log.i("lk_sdk_question",
									questionInfors.get(i)
											.getQuestionNameString());
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("questionName", questionInfors.get(i)
									.getQuestionNameString());
							listItem.add(map);
						}
					} else {
						for (int i = 0; i < 10; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("questionName", questionInfors.get(i)
									.getQuestionNameString());
							listItem.add(map);
						}
					}
					SimpleAdapter listItemAdapter = new SimpleAdapter(
							LkCenterMainActivity.this,
							listItem,
							ResourceManager.lk_sdk_questiong_list_view_xml,
							new String[] { "questionName" },
							new int[] { ResourceManager.lk_sdk_question_name });
					questionListView.setAdapter(listItemAdapter);
					questionListView
							.setOnItemClickListener(new OnItemClickListener() {

								// Selecting a question shows its title and content in the reply
								// area and hides the submit form; the back-question button
								// reverses this.
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									mBackQuestion.setVisibility(View.VISIBLE);
									mReplay.setVisibility(View.VISIBLE);
									questionSubmitLayout.setVisibility(View.GONE);
									mCheckQuestionTitle
											.setText(questionInfors
													.get(position)
													.getQuestionNameString());
									mCheckQuestionContent
											.setText(questionInfors
													.get(position)
													.getQuestionContent());

								}
							});

					questionListView.setVisibility(View.VISIBLE);

				}

			}
		});
		Button mBackGame = (Button) view
				.findViewWithTag("lk_sdk_user_center_backgame");
		mBackGame.setVisibility(View.GONE);
		Button mSubmit = (Button) view.findViewWithTag("lk_sdk_submit_question");

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null) {
					if (tag.equals("lk_sdk_user_center_backgame")) {
						finish();
					} else if (tag.equals("lk_sdk_submit_question")) {
						// Checks run in order: both fields non-empty, then title at least 6
						// characters, then content at least 6; a 4-character title shows the
						// title-limit toast and sends nothing.
						if (!mQuestionContent.getText().toString()
								.equals("")
								&& !mQuestionTitle.getText().toString()
										.equals("")) {
							if (mQuestionTitle.getText().toString().length() < 6) {
								Toast.makeText(
										LkCenterMainActivity.this,
										getResources()
												.getString(
														ResourceManager.lk_sdk_question_title_limit),
										Toast.LENGTH_SHORT).show();
							} else if (mQuestionContent.getText().toString()
									.length() < 6) {
								Toast.makeText(
										LkCenterMainActivity.this,
										getResources()
												.getString(
														ResourceManager.lk_sdk_question_content_limit),
										Toast.LENGTH_SHORT).show();
							} else {
								try {
									HashMap<String, String> hm = new HashMap<String, String>();
									// Every value is URL-encoded as UTF-8. The typeOption fields
									// are fixed at "0", "MD5String" is the MD5 of the passport
									// name, and "Cookie" and "dynamicParams" both carry the
									// passport name.
									hm.put("playerAccount", URLEncoder.encode(
											UserInforApplication.getInstance()
													.getmPassportName(),
											"utf-8"));
									hm.put("questionTypeId", URLEncoder.encode(
											mQuestionTypeid, "utf-8"));
									hm.put(
											"questionType",
											URLEncoder.encode(mQuestionTitle
													.getText().toString(),
													"utf-8"));
									hm.put("typeOptionId",
											URLEncoder.encode("0", "utf-8"));
									hm.put("typeOption",
											URLEncoder.encode("0", "utf-8"));
									hm.put(
											"playerId",
											URLEncoder.encode(
													UserInforApplication
															.getInstance()
															.getmPlayerId(),
													"utf-8"));
									hm.put(
											"gameRole",
											URLEncoder.encode(
													UserInforApplication
															.getInstance()
															.getmGameRole(),
													"utf-8"));
									hm.put("gameId", URLEncoder.encode(
											LkAppInfor.getInstance().getmAppId(),
											"utf-8"));
									hm.put(
											"gameServer",
											URLEncoder.encode(
													UserInforApplication
															.getInstance()
															.getmGameServer(),
													"utf-8"));
									hm.put(
											"questionText",
											URLEncoder.encode(
													mQuestionContent.getText()
															.toString(),
													"utf-8"));
									hm.put(
											"MD5String",
											URLEncoder.encode(
													MD5.getMD5(UserInforApplication
															.getInstance()
															.getmPassportName()),
													"utf-8"));
									hm.put("Cookie", URLEncoder.encode(
											UserInforApplication.getInstance()
													.getmPassportName(),
											"utf-8"));
									hm.put("dynamicParams", URLEncoder.encode(
											UserInforApplication.getInstance()
													.getmPassportName(),
											"utf-8"));
									String serverUrl = PublicToolUtil
											.getUrl(
													ConnectContent.SEND_SERVER_QUESTION_URL,
													hm).toString();
									// Unlike the other screens, no network-availability check runs
									// before this request.
									ConnectThread cThread = new ConnectThread(
											ConnectContent.ACTION_SUBMIT_QUESTION,
											serverUrl, mLkSendQuestionListener);
									cThread.start();

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						} else {
							Toast.makeText(
									LkCenterMainActivity.this,
									getResources()
											.getString(
													ResourceManager.lk_sdk_input_hint_string),
									Toast.LENGTH_SHORT).show();
						}

					} else if (tag
							.equals("lk_sdk_submit_question_interface")) {
						mScrollView.setVisibility(View.VISIBLE);
						questionListView.setVisibility(View.GONE);
					} else if (tag.equals("lk_sdk_back_question")) {
						mBackQuestion.setVisibility(View.GONE);
						mReplay.setVisibility(View.GONE);
						questionSubmitLayout.setVisibility(View.VISIBLE);

					}
				}

			}
		};
		mBackGame.setOnClickListener(listener);
		mSubmit.setOnClickListener(listener);
		mBackQuestion.setOnClickListener(listener);
	}

	/**
	 * Shows a WebViewWrapper for a fixed page inside the frame in the web-view layout; no other
	 * widgets are wired.
	 */
	private void openUrl() {
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_findpassword_webview, null);
		setContentView(view);
		FrameLayout frameLayout = (FrameLayout) view
				.findViewWithTag("lk_sdk_frame_findpassword_webview");
		WebViewWrapper mFindPasswordView = new WebViewWrapper(this,
				"http://passport.vendor.example/turnModifyPage.do?method=modifyMain1");
		frameLayout.addView(mFindPasswordView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the message listener that bindMobile registered, so the platform no longer holds
		// a callback into this activity's code field.
		LKSdkPlatform.getInstance().registerMsgListener(null);
	}
}
