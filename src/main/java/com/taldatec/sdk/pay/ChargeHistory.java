/*
 * Shows the current user's charge records in a pull-to-refresh list. Construction inflates the
 * layout and at once posts the first-page request ("begin") on a worker thread, which hands its
 * outcome to myMessageHandler. On a non-empty first page the handler builds the adapter and only
 * then registers the pull-from-end listener; each pull runs MyAsyncTask for the "next" page and
 * appends to the same record list. The list mPayRecordInforBeans is shared by the handler, the
 * task and the adapter. The JSESSIONID captured from the first response is sent with later
 * requests.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.platform.PayRecordInforBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看历史类
 */
public class ChargeHistory extends FrameLayout {

	/**
	 * Empty until the first successful response stores the server's JSESSIONID cookie; requests
	 * send the Cookie header only once it is non-empty.
	 */
	private String sessionId = "";
	private String TAG = "lk_sdk";
	private Dialog mLoadingDialog = null;
	private List<PayRecordInforBean> mPayRecordInforBeans;
	private PullToRefreshListView mChargeHistoryListView;
	MyAdapter mChargeHistoryAdapter = null;
	/**
	 * Message codes exchanged between the worker thread and myMessageHandler.
	 */
	protected static final int PAY_RECORD_LISTENER_SUCCESS = 263;
	protected static final int PAY_RECORD_LISTENER_FAIL = 265;
	/**
	 * Page marker passed to MyAsyncTask; onPostExecute only appends results when the task carries
	 * this value.
	 */
	private static final int LK_SDKLOADMORE_INDEX = 2;
	private Activity mActivity;
	private TextView mHistoryNullIcon;

	public ChargeHistory(Activity activity) {
		super(activity);
		mActivity = activity;
		// Field initializers, including myMessageHandler, have already run at this point (they run
		// after super() and before the constructor body), so the request started here can post to
		// the handler.
		init();
	}

	private void init() {
		View view = View.inflate(getContext(), ResourceManager.lk_sdk_pay_content_charge_history, null);
		addView(view);
		mHistoryNullIcon = (TextView) findViewWithTag("lk_sdk_pay_history_null_icon");
		mChargeHistoryListView = (PullToRefreshListView) view.findViewWithTag("lk_sdk_custom_listview");
		mChargeHistoryListView.setPullToRefreshOverScrollEnabled(false);
		// Only pulling up from the bottom fires the refresh listener, which is used as "load next
		// page".
		mChargeHistoryListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		requestData();
	}
	
	private void requestData(){
		// Progress dialog shown while the first page loads; the worker's finally block dismisses
		// it whatever the outcome.
		mLoadingDialog = BaseHelper.showProgress(mActivity, "", ResourceManager.getStringValue(mActivity, "lk_sdk_pay_history_loading"), true, false, null);
		new Thread(new Runnable() {

					@Override
					public void run() {
						String result = "";
						Message message;
						try {
							HttpClient httpClient = new DefaultHttpClient();
							// Connect and socket timeouts of 5000 ms apply to this first request.
							httpClient.getParams().setParameter(
									"http.connection.timeout", 5000);
							httpClient.getParams().setParameter(
									"http.socket.timeout", 5000);
							HttpPost post = new HttpPost(Constants.PAY_RECORD);
							if (!sessionId.equals("")) {
								post.setHeader("Cookie", "JSESSIONID="
										+ sessionId);
							}

							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair(
									"passportName",
									UserInforApplication.getInstance()
											.getmPassportName()));
							String appId = LkAppInfor.getInstance()
									.getmAppId();
							params.add(new BasicNameValuePair("gameId", appId));
							// "begin" asks for the first page; MyAsyncTask sends "next" for the
							// following ones.
							params.add(new BasicNameValuePair("pageIndex",
									"begin"));
							// Request key: the app id and the current time in milliseconds go to
							// orderToken, and the returned bytes are Base64-encoded into a form
							// field.
							byte[] orderToken = com.lk.sdk.Utils.orderToken(mActivity,
									appId, String
											.valueOf(System.currentTimeMillis()));
							String token = new String(Base64
									.encodeBase64(orderToken));
							params.add(new BasicNameValuePair("key", token));

							HttpEntity entity = new UrlEncodedFormEntity(
									params, "utf-8");
							post.setEntity(entity);
							HttpResponse httpResponse = httpClient
									.execute(post);
							httpResponse.toString();
							if (httpResponse.getStatusLine().getStatusCode() == 200) {

								// The body is URL-decoded as GBK before it is logged and parsed.
								result = URLDecoder.decode(EntityUtils
										.toString(httpResponse.getEntity()),
										"gbk");
								Log
										.i(TAG, result);
								CookieStore cookieStore = ((DefaultHttpClient) httpClient)
										.getCookieStore();
								List<Cookie> cookies = cookieStore.getCookies();
								// Stops at the first cookie named JSESSIONID and keeps its value
								// for later requests.
								for (int i = 0; i < cookies.size(); i++) {
									if ("JSESSIONID".equals(cookies.get(i)
											.getName())) {
										sessionId = cookies.get(i).getValue();
										break;
									}
								}
								Log.i(TAG, "获取充值列表：" + result);

								// Text before the first colon equal to "0" means the server
								// refused, for example "0:..." gives the FAIL message; a JSON body
								// like {"result":[...]} splits to {"result" and goes to SUCCESS.
								if (result.split(":")[0].equals("0")) {
									message = new Message();
									message.what = PAY_RECORD_LISTENER_FAIL;
									myMessageHandler.sendMessage(message);
									return;
								} else {
									message = new Message();
									message.what = PAY_RECORD_LISTENER_SUCCESS;
									message.obj = result;
									myMessageHandler.sendMessage(message);

								}
							} else {
								message = new Message();
								message.what = PAY_RECORD_LISTENER_FAIL;
								myMessageHandler.sendMessage(message);

							}

						} catch (Exception e) {
							message = new Message();
							message.what = PAY_RECORD_LISTENER_FAIL;
							myMessageHandler.sendMessage(message);

						}finally{
							if (mLoadingDialog != null) {
								mLoadingDialog.dismiss();
								mLoadingDialog = null;
							}
						}
					}
				}).start();
	}
	
	public void onLoadMore() {
		new MyAsyncTask(mActivity, LK_SDKLOADMORE_INDEX).execute();
	}

	/**
	 * Runs on the thread that constructed the view and turns worker outcomes into UI changes.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 获取充值记录成功
			case PAY_RECORD_LISTENER_SUCCESS:
				if (!TextUtils.isEmpty((String) msg.obj)) {
					// jsonAnalysis gives null when the JSON is malformed and an empty list when
					// "result" has no entries; both lead to the empty-history icon.
					mPayRecordInforBeans = jsonAnalysis(msg.obj.toString());

					if (mPayRecordInforBeans != null && mPayRecordInforBeans.size() != 0) {
						mChargeHistoryAdapter = new MyAdapter(mActivity);
						mChargeHistoryListView.setAdapter(mChargeHistoryAdapter);
						// Registered only after a non-empty first page, so load-more always finds
						// the adapter and the shared list already in place.
						mChargeHistoryListView
								.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
									@Override
									public void onRefresh(
											PullToRefreshBase<ListView> refreshView) {
										onLoadMore();
									}
								});
					} else
						mHistoryNullIcon.setVisibility(View.VISIBLE);

				} else
					mHistoryNullIcon.setVisibility(View.VISIBLE);
				break;

			// 获取充值记录失败
			case PAY_RECORD_LISTENER_FAIL:
				Log.i(TAG, "获取充值记录失败！");
				mHistoryNullIcon.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Maps each object in the "result" array to a record bean using deal_state, charge_detail_id
	 * and charge_money; a missing key or bad JSON gives null for the whole page rather than a
	 * partial list.
	 */
	private List<PayRecordInforBean> jsonAnalysis(String result) {
		List<PayRecordInforBean> records = new ArrayList<PayRecordInforBean>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = (JSONArray) jsonObject.get("result");
			for (int index = 0; index < jsonArray.length(); index++) {
				JSONObject recordJson = (JSONObject) jsonArray.get(index);
				PayRecordInforBean record = new PayRecordInforBean();
				record.setChargeState(recordJson.getString("deal_state"));
				record.setChargeId(recordJson
						.getString("charge_detail_id"));
				record.setChargeMoney(recordJson
						.getString("charge_money"));
				records.add(record);
			}
			return records;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Fetches the next page off the UI thread and appends it to the shared list; the Context
	 * argument is not kept.
	 */
	class MyAsyncTask extends AsyncTask<String, String, String> {
		private int index;

		public MyAsyncTask(Context context, int index) {
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost post = new HttpPost(Constants.PAY_RECORD);
				// Reuses the session cookie from the first request so the server can work out
				// which page is "next".
				if (!sessionId.equals("")) {
					post.setHeader("Cookie", "JSESSIONID=" + sessionId);
				}

				List<NameValuePair> formParams = new ArrayList<NameValuePair>();
				formParams.add(new BasicNameValuePair("passportName",
						UserInforApplication.getInstance().getmPassportName()));
				String appId = LkAppInfor.getInstance().getmAppId();
				formParams.add(new BasicNameValuePair("gameId", appId));
				formParams.add(new BasicNameValuePair("pageIndex", "next"));
				byte[] orderToken = com.lk.sdk.Utils.orderToken(mActivity, appId, String
						.valueOf(System.currentTimeMillis()));
				String token = new String(Base64.encodeBase64(orderToken));
				formParams.add(new BasicNameValuePair("key", token));

				HttpEntity entity = new UrlEncodedFormEntity(formParams, "utf-8");
				post.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					result = URLDecoder.decode(EntityUtils
							.toString(httpResponse.getEntity()), "gbk");
					Log.i(TAG, result);
					if (!result.split(":")[0].equals("0")) {
						Log.i(TAG, result);
					}
				}

			} catch (Exception e) {
				// An empty result tells onPostExecute to skip appending.
				result = "";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result, from a failed request or non-200 status, appends nothing.
			if (index == LK_SDKLOADMORE_INDEX && !result.equals("")) {

				List<PayRecordInforBean> payRecordInforBeans = new ArrayList<PayRecordInforBean>();
				payRecordInforBeans = jsonAnalysis(result);

				if (payRecordInforBeans != null) {
					for (int i = 0; i < payRecordInforBeans.size(); i++) {
						// Each parsed record is copied into a new bean before being added to the
						// shared list.
						PayRecordInforBean record = new PayRecordInforBean();
						record.setChargeState(payRecordInforBeans.get(
								i).getChargeState());
						record.setChargeId(payRecordInforBeans.get(i)
								.getChargeId());
						record.setChargeMoney(payRecordInforBeans.get(
								i).getChargeMoney());
						mPayRecordInforBeans.add(record);
					}
				}
				
				mChargeHistoryAdapter.notifyDataSetChanged();
			}
			// Called in every case so the pull indicator resets even when nothing was loaded.
			mChargeHistoryListView.onRefreshComplete();
		}
	}

	/**
	 * Rows come straight from mPayRecordInforBeans, so appending to that list and calling
	 * notifyDataSetChanged shows the new page.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Colours are looked up by resource name once, when the adapter is built.
		 */
		private int mSuccColor = getResources().getColor(
				getResources().getIdentifier("lk_sdk_color_green_light", "color", getContext().getPackageName()));
		private int mFailedColor = getResources().getColor(
				getResources().getIdentifier("lk_sdk_color_red", "color", getContext().getPackageName() ));

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mPayRecordInforBeans.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so the list shows records without reacting to taps.
			return false;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// New row views store their text views in a ViewHolder tag; recycled views read them
			// back instead of searching again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						ResourceManager.lk_sdk_pay_record_item_xml, null);
				holder.stateText = (TextView) convertView
						.findViewWithTag("lk_sdk_pay_record_state");
				holder.moneyText = (TextView) convertView
						.findViewWithTag("lk_sdk_pay_record_number");
				holder.chargeIdText = (TextView) convertView
						.findViewWithTag("lk_sdk_payid");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 充值状态 0 为失败，其余为成功
			if (mPayRecordInforBeans.get(position).getChargeState().equals("0")) {
				holder.stateText.setText(mActivity
						.getResources()
						.getString(ResourceManager.lk_sdk_pay_charge_state_fail));
				holder.stateText.setTextColor(mFailedColor);

			} else {
				holder.stateText
						.setText(mActivity
								.getResources()
								.getString(
										ResourceManager.lk_sdk_pay_charge_state_success));
				holder.stateText.setTextColor(mSuccColor);
			}

			holder.moneyText.setText(mPayRecordInforBeans.get(position).getChargeMoney());
			holder.chargeIdText.setText(mPayRecordInforBeans.get(position).getChargeId());

			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView stateText;
		public TextView moneyText;
		public TextView chargeIdText;
	}

}
