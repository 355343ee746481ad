/*
 * Shows an SMS payment panel inside a PayView. The constructor picks a table of face values and
 * product ids from the SIM's carrier and builds the layout only when one matched. Choosing a face
 * value from the chooser dialog refreshes the hint texts, while a background request fetches the
 * exchange ratio used in the product text. Pressing the confirm button attached by mountPayButton
 * posts an order request on a worker thread. The main-looper handler then parses the reply and
 * hands order id, product and amount to the billing library, whose listener reports the outcome
 * back to the PayView.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jure.tools.JureCheckTools;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.ResourceManager;
import com.skyte.sdk.ebilling2.ApiParameter;
import com.skyte.sdk.ebilling2.EBilling;
import com.skyte.sdk.ebilling2.ESMSListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PaySms extends FrameLayout implements AdapterView.OnItemClickListener {

	private Activity mActivity = null;
	private PayView mPayView = null;
	
	private String mProduct;

	private Button mPayButton = null;

	private static final String TAG = "lksdk/pay";

	// cp id
	private static final String CP_ID = "YOUR_CP_ID";

	// private key
	private static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";

	/**
	 * Maps each face-value label, exactly as it appears in the amount field, to the product id
	 * that startPay passes to ApiParameter.setInitParams; a label with no entry gives startPay a
	 * null product id.
	 */
	private static final Hashtable<String, String> TELECOM_IDS = new Hashtable<String, String>();
	static {
		TELECOM_IDS.put("5元", "YX-LG-22005");
		TELECOM_IDS.put("10元", "YX-LG-22010");
		TELECOM_IDS.put("15元", "YX-LG-22015");
	}

	/**
	 * Chooser order for the labels, because a Hashtable keeps no order; every key here must also
	 * be in TELECOM_IDS.
	 */
	private static final String[] TELECOM_KEYS = new String[] { "5元", "10元", "15元" };

	private static final Hashtable<String, String> UNICOM_IDS = new Hashtable<String, String>();
	static {
		UNICOM_IDS.put("5元", "YX-LG-23005");
		UNICOM_IDS.put("10元", "YX-LG-23010");
		UNICOM_IDS.put("15元", "YX-LG-23015");
	}

	private static final String[] UNICOM_KEYS = new String[] { "5元", "10元", "15元" };

	private static final Hashtable<String, String> CHINA_MOBILE_IDS = new Hashtable<String, String>();
	static {
		CHINA_MOBILE_IDS.put("5元", "YX-LG-21005");
		CHINA_MOBILE_IDS.put("10元", "YX-LG-21010");
		CHINA_MOBILE_IDS.put("15元", "YX-LG-21015");
		CHINA_MOBILE_IDS.put("20元", "YX-LG-21020");
		CHINA_MOBILE_IDS.put("25元", "YX-LG-21025");
	}

	/**
	 * This table offers five face values, the other two carriers three each.
	 */
	private static final String[] CHINA_MOBILE_KEYS = new String[] { "5元", "10元", "15元", "20元", "25元" };

	private TextView mTvPlayer;
	private String mAccount;

	private TextView mPayAmount = null;
	
	private TextView mPayHint = null;
	private String mPayHintFormat = null;
	
	private TextView mProductInfo = null;
	
	private String mProductInfoFormat = null;
	/**
	 * Multiplier shown in the product text; it stays 5 until a ratio reply arrives, and also when
	 * that reply is not an integer.
	 */
	private int mExchangeRatio = 5;
	
	public PaySms(Activity activity, PayView pay_view) {
		super(activity);
		
		mActivity = activity;
		mPayView = pay_view;
		// Resets the shared PayView status before anything is shown.
		mPayView.setPayStatus(PayView.PAY_STATUS.NOT_START, "", false);
		String carrier = JureCheckTools.checkIMSI(mActivity);
		Log.d(TAG, "短信充值通道为：" + carrier);

		// The three checks are independent; a carrier string matching none, or a null one, leaves
		// mCurrentIds and mCurrentKeys null.
		if (carrier != null) {
			if (carrier.equals("电信")) {
				Log.i(TAG, "pay_type:TELECOM");
				mCurrentIds = TELECOM_IDS;
				mCurrentKeys = TELECOM_KEYS;
			}
			
			if (carrier.equals("联通")) {
				Log.i(TAG, "pay_type:UNICOM");
				mCurrentIds = UNICOM_IDS;
				mCurrentKeys = UNICOM_KEYS;
			}
			
			if (carrier.equals("移动")) {
				Log.i(TAG, "pay_type:CHINA_MOBILE");
				mCurrentIds = CHINA_MOBILE_IDS;
				mCurrentKeys = CHINA_MOBILE_KEYS;
			}
		}

		// Without a matched table the layout is never inflated, so the panel stays empty and
		// mTvPlayer, mPayAmount and the other views stay null.
		if (mCurrentKeys != null) {
			init();
		}
	}

	private void init() {
		// Views in this layout are found by tag, so the tags used below must match the layout
		// resource.
		View view = inflate(getContext(), ResourceManager.getResId(mActivity, "layout", "lk_sdk_pay_content_sms"), null);
		addView(view);

		mTvPlayer = (TextView) view.findViewWithTag("lk_sdk_pay_player_account");
		
		mPayAmount = (TextView) view.findViewWithTag("lk_sdk_pay_amount");
		mPayAmount.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mCurrentKeys != null){
					mDialog = Utils.chooseDialog(mActivity, getFaceValueList(), Constants.Sign.money, PaySms.this);
				}
			}
		});		
		
		// if mPayAmount's height is too large... make the title same height.. 
		mPayAmount.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override 
			public void onGlobalLayout() { 
				// Runs after the first layout pass, when the amount field's height is known,
				// copies it to the title, then removes itself so later layouts leave the title
				// alone.
				int height = mPayAmount.getHeight();
				View title = PaySms.this.findViewWithTag("lk_sdk_pay_amount_title");
				if(title != null){
					ViewGroup.LayoutParams lp = title.getLayoutParams();
					lp.height = height;
					title.setLayoutParams(lp);
				}
				
				mPayAmount.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
			} 
		});
		
		mPayHint = (TextView)findViewWithTag("lk_sdk_pay_real_amount");	
		// Format strings kept for updateProductInfo, which fills them on every amount or ratio
		// change.
		mPayHintFormat = ResourceManager.getStringValue(mActivity, "lk_sdk_string_pay_by_sms_hint");
		
		mProductInfo = (TextView)findViewWithTag("lk_sdk_pay_product_hint");
		mProductInfoFormat = ResourceManager.getStringValue(getContext(), "lk_sdk_pay_channel_product_info");
		
		// getPayRatio returns at once, so updateProductInfo first renders with the default ratio;
		// the handler re-runs it when a ratio arrives.
		getPayRatio();
		updateProductInfo();
	}

	/**
	 * Returns the carrier's labels as a new list in chooser order, or null when no carrier
	 * matched.
	 */
	private ArrayList<String> getFaceValueList() {
		ArrayList<String> faceValues = null;
		if(mCurrentKeys != null){
			faceValues = new ArrayList<String>();
			for (String faceValue : mCurrentKeys) {
				faceValues.add(faceValue);
			}
			return faceValues;
		}
		
		return faceValues;
	}	
	
	private void getPayRatio(){

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				HttpClient gameRatioClient = new DefaultHttpClient();
				HttpPost gameRatioRequest = new HttpPost(Constants.PAY_GAME_RATIO_URL);
				
				try {
					List<NameValuePair> ratioList = new ArrayList<NameValuePair>();
					String ratioappId = LkAppInfor.getInstance().getmAppId();
					ratioList.add(new BasicNameValuePair("gameId", ratioappId));
					ratioList.add(new BasicNameValuePair("channelId", Constants.CHANNEL_SMS));

					// The key field is a token built from the app id and the current time, then
					// Base64 encoded; getOrderId builds its key the same way.
					byte[] ratiosource = com.lk.sdk.Utils.orderToken(mActivity, ratioappId,
							String.valueOf(System.currentTimeMillis()));
					String ratiokey = new String(Base64.encodeBase64(ratiosource));
					ratioList.add(new BasicNameValuePair("key", ratiokey));

					HttpEntity ratioEntity = new UrlEncodedFormEntity(ratioList,
							"utf-8");
					gameRatioRequest.setEntity(ratioEntity);
					HttpResponse ratioResponse = gameRatioClient.execute(gameRatioRequest);
					int ratioStatusCode = ratioResponse.getStatusLine()
							.getStatusCode();
					// The result field is "status:value"; status "1" sends the value to the
					// handler, so "1:8" posts "8". Any other status, a non-200 response or any
					// exception leaves the ratio unchanged, silently.
					if (ratioStatusCode == 200) {
						String ratioResult = URLDecoder.decode(
								EntityUtils.toString(ratioResponse.getEntity()),
								"utf-8");
						Log.i(TAG, ratioResult);
						JSONObject json = new JSONObject(ratioResult);
						String ratioReply = json.optString("result");
						String status = ratioReply.split(":")[0];
						if (status.equals("1")) {
							Message message = new Message();
							message.what = GET_RATE_SUCCESS;
							message.obj = ratioReply.split(":")[1];
							mHandler.sendMessage(message);
										
						} else {
							Log.i(TAG, "获取充值比例失败");
						}
					}

				} catch (Exception e) {
				} finally {
					// Runs on every path, releasing this thread's own client.
					gameRatioClient.getConnectionManager().shutdown();
				}
			}
		}).start();
		
		
	}
	
		
	/**
	 * The PayView must already contain a view tagged "lk_sdk_pay_btn_confirm"; its click listener
	 * and label are replaced by this panel's.
	 */
	public void mountPayButton() {
		mPayButton = (Button) mPayView.findViewWithTag("lk_sdk_pay_btn_confirm");
		mPayButton.setOnClickListener(mPayClickListener);
		mPayButton.setText(ResourceManager.getStringValue(mActivity, "lk_sdk_string_pay_by_sms"));
	}
	
	/**
	 * Re-renders at once because the product name appears twice in the product text.
	 */
	public void setProduct(String product){
		mProduct = product;
		updateProductInfo();
	}
	
	/**
	 * Needs init to have run; with no matched carrier mTvPlayer is null.
	 */
	public void setAccount(String account){
		mAccount = account;
		mTvPlayer.setText(account);
	}
	
	/**
	 * The argument is ignored; the amount comes only from the chooser via the amount field text.
	 */
	public void setAmount(int amount){}
	private static final int PAY_SUCCESS = 1;
	private static final int PAY_FAIL = 2;
	private static final int GET_RATE_SUCCESS = 3;
	
	/**
	 * Drops the last character of the field text, so "15元" gives "15"; an empty field makes
	 * substring throw, and "0" is returned.
	 */
	private String getAmount(){
		String amount = "0";
		String num = mPayAmount.getText().toString();		
		try{
			// remove "元" character
			amount = num.substring(0, num.length() - 1);
		}catch(Exception e){}
		
		return amount;
	}
	
	private void updateProductInfo(){
	
		int real_amount = 0;
		
		// show hint information : real amount 
		try{
			real_amount = Integer.valueOf(getAmount());
			// The hint shows twice the face value, e.g. "10元" gives 20; an unparsable amount
			// leaves the hint as it was.
			mPayHint.setText(String.format(mPayHintFormat, real_amount * 2));
		}catch (Exception e){}
		
		try {
			int money = 0;
			try{
				// A separate parse, so money stays 0 when the amount can't be read and the product
				// text still renders.
				money = Integer.valueOf(getAmount());
			}catch(Exception e){}
			
			// Arguments in order: total, product, ratio, product. With ratio 5 and "10元" the total
			// is 50.
			String info = String.format(mProductInfoFormat, 
					mExchangeRatio * money,
					mProduct, 
					mExchangeRatio,
					mProduct);
			// Colors from the first "(" through the next ")" red, brackets included. Text without
			// a closed pair is shown plain.
			int start = info.indexOf("(");
			if (start >= 0) {
				int end = info.indexOf(")", start);
				if (end > start) {
					SpannableStringBuilder builder = new SpannableStringBuilder(info);
					ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
					builder.setSpan(redSpan, start, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					mProductInfo.setText(builder);
				} else {
					mProductInfo.setText(info);
				}
			} else {
				mProductInfo.setText(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Dialog mDialog = null;
	/**
	 * Confirm-button handler; it does nothing but show a toast unless the amount parses to a
	 * positive number.
	 */
	OnClickListener mPayClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int amount = 0;
			try{
				amount = Integer.parseInt(getAmount());
			}catch(Exception e){}
			
			if (amount > 0) {
				if (mPayButton != null) {
					// The button stays disabled until the handler receives any message, which
					// stops a second order while one is in flight.
					mPayButton.setEnabled(false);
				}
				
				// 提交订单ID
				getOrderId();
			}else
				BaseHelper.showToast(mActivity, "lk_sdk_legal_money");
		}
	};
	
	/**
	 * Built once per instance from Constants.getPayUrl() at construction time.
	 */
	private final String GET_ORDER_ID_URL = Constants.getPayUrl() + "shortMessageChargingAction.do?method=charging";
	private Hashtable<String, String> mCurrentIds = null;
	private String[] mCurrentKeys = null;
	
	/**
	 * Shows a progress dialog, then posts the order request on a new thread; the reply always
	 * reaches mHandler as PAY_SUCCESS or PAY_FAIL.
	 */
	private void getOrderId() {
		mDialog = BaseHelper.showProgress(mActivity, "", 
						ResourceManager.getStringValue(mActivity, "lk_sdk_pay_warm_get_orderid"),
						true, false, null);
		
		new Thread() {

			public void run() {
				
				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost(GET_ORDER_ID_URL);
				
				try {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("gameId", LkAppInfor.getInstance().getmAppId()));
					list.add(new BasicNameValuePair("gatewayId", Constants.GETWAY_ID));
					int amount = 100;
					try{
						// When the amount can't be parsed, 100 is sent and written back to the
						// amount field.
						amount = Integer.valueOf(getAmount());
					} catch (Exception e) {
						amount = 100;
						mPayAmount.setText(new StringBuilder().append(amount).toString());
						updateProductInfo();
					}
					list.add(new BasicNameValuePair("chargeMoney", String.valueOf(amount)));
					list.add(new BasicNameValuePair("passportName", mAccount));
					String appId = LkAppInfor.getInstance().getmAppId();
					byte[] source = com.lk.sdk.Utils.orderToken(mActivity, appId,
							String.valueOf(System.currentTimeMillis()));
					String key = new String(Base64.encodeBase64(source));
					list.add(new BasicNameValuePair("key", key));

					HttpEntity entity = new UrlEncodedFormEntity(list, "utf-8");
					request.setEntity(entity);
					HttpResponse response = client.execute(request);
					int statucode = response.getStatusLine().getStatusCode();
					// A 200 reply is posted as PAY_SUCCESS even if its own status is a failure;
					// the handler checks that status before paying.
					if (statucode == 200) {
						String result = URLDecoder.decode(
								EntityUtils.toString(response.getEntity()), "utf-8");
						Log.i(TAG, result);
						JSONObject json = new JSONObject(result);
						String payResult = new String(json.optString("result"));
						Log.i(TAG, result);
						Message message = new Message();
						message.what = PAY_SUCCESS;
						message.obj = payResult;
						mHandler.sendMessage(message);
					}else {
						Message message = new Message();
						message.what = PAY_FAIL;
						mHandler.sendMessage(message);
					}

				} catch (Exception e) {
					Message message = new Message();
					message.what = PAY_FAIL;
					mHandler.sendMessage(message);
				} finally {
					client.getConnectionManager().shutdown();
					
					// Dismissed in finally so the progress dialog closes on success, failure and
					// exception alike.
					if(mDialog != null){
						mDialog.dismiss();
					}
					mDialog = null;
				}
			}
		}.start();
	}
	
	/**
	 * Billing callbacks: smsOK and smsCheckOK both report SUCCESS, but only smsCheckOK calls
	 * EBilling.save(); smsFail and smsCancel both report CANCEL with different messages.
	 */
	private ESMSListener mPayListener = new ESMSListener() {

		@Override
		public void smsOK(String transactionID)
		{
			// 支付成功通知
			Log.d(TAG, "短信支付：pay ok!" + ApiParameter.uncodename);
			mPayView.setPayStatus(PayView.PAY_STATUS.SUCCESS, 
					ResourceManager.getStringValue(mActivity, "lk_sdk_pay_success"), true);
		}

		@Override
		public void smsFail(String transactionID, int responseCode)
		{
			Log.d(TAG, "短信支付：pay failed!");
			mPayView.setPayStatus(PayView.PAY_STATUS.CANCEL, 
					ResourceManager.getStringValue(mActivity, "lk_sdk_pay_fail"), true);
		}

		@Override
		public void smsCheckOK(String transactionID)
		{
			Log.d(TAG, "短信支付：pay check ok!" + ApiParameter.uncodename);
			mPayView.setPayStatus(PayView.PAY_STATUS.SUCCESS, 
					ResourceManager.getStringValue(mActivity, "lk_sdk_pay_success"), true);
			EBilling.save();
		}

		@Override
		public void smsCancel(String transactionID, int responseCode)
		{
			// 用户取消本次支付的回调
			Log.d(TAG, "短信支付：pay cancel!");
			mPayView.setPayStatus(PayView.PAY_STATUS.CANCEL, 
					ResourceManager.getStringValue(mActivity, "lk_sdk_pay_cancels"), true);
		}
	};


	/**
	 * Bound to the main looper, so replies from the worker threads are handled on the UI thread,
	 * where views and the PayView are touched.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			
			// Re-enabled for every message type, including GET_RATE_SUCCESS.
			if(mPayButton != null){
				mPayButton.setEnabled(true);
			}

			switch (msg.what) {
			case PAY_SUCCESS:
				// 先获取订单号
				String orderId = null;
				String money = null;
				String result = (String) msg.obj;
				boolean succeed = false;
				try {
					if (!TextUtils.isEmpty(result)) {
						// The reply has the form "1:order@money"; "1:A7@10" gives order id "A7"
						// and money "10". A status other than 1 skips payment.
						String subResult = result.split(":")[0];
						if (Integer.valueOf(subResult) == 1) {
							orderId = result.split(":")[1].split("@")[0];
							money = result.split("@")[1];
							
							startPay(orderId, money);
							succeed = true;
						}
					}
					
				} catch (Exception e) {
				}
				// Parse errors and non-1 status both repost PAY_FAIL, which shows the same toast
				// as a failed request.
				if(!succeed){
					mHandler.sendEmptyMessage(PAY_FAIL);	
				}
				
				break;
				
			case PAY_FAIL:
				BaseHelper.showToast(mActivity, "lk_sdk_get_order_fail");
				break;
				
			case GET_RATE_SUCCESS:
				try {
					// A non-integer ratio keeps the previous value, and the product text is still
					// refreshed below.
					mExchangeRatio = Integer.valueOf((String) msg.obj);
				} catch (Exception e) {
					try {
						Log.d(TAG, "短信支付：兑换比例格式错误！");
					} catch (Exception e1) {
						e1.printStackTrace();
						break;
					}
				}

				try {
					updateProductInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}

		}
	};

	
	private void startPay(String orderId, String money) {
		
		// The product id is looked up by the current field text, so it must still be one of the
		// table's labels.
		String product_id = mCurrentIds.get(mPayAmount.getText().toString());
		// Appends two zeros to the server amount, so money "10" becomes "1000".
		String amount = money + "00";

		Log.d(TAG, "短信支付: order id " + orderId 
				+ ", amount " + amount + ", product id " + product_id);

		// Initialisation parameters are set before the payment parameters, which start the billing
		// flow and report through mPayListener.
		ApiParameter.setInitParams(CP_ID, product_id, PRIVATE_KEY);
		ApiParameter.setPayParams(mActivity, mPayListener, orderId, mProduct, amount);
	}

	/**
	 * This panel is the item listener passed to Utils.chooseDialog; a pick writes the label into
	 * the amount field and closes the chooser.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mCurrentKeys != null){
			try{
				// An out-of-range position is caught, leaving the field text unchanged; the
				// product text is refreshed either way.
				String face_value = mCurrentKeys[position];
				mPayAmount.setText(face_value);
			}catch(Exception e){};
			
			updateProductInfo();
		
			mDialog.dismiss();
		}
	}
}
