/*
 * Runs one network call on a background thread and turns the reply into a listener callback. run()
 * sends a POST to the stored URL through createHttpRequest(), which returns the body text, or the
 * string {} if anything goes wrong. It then picks a branch by comparing the stored tag with the
 * ConnectContent action names. Most branches parse the body as JSON and call onSuccess with a
 * string or onFailed with an int code; -202 stands for an empty reply or any exception. Callbacks
 * therefore run on this worker thread, not on the thread that started it.
 */
package com.taldatec.sdk.util;

import android.util.Log;

import com.taldatec.sdk.listener.LKBaseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ConnectThread extends Thread {
	private static final String TAG = "lksdk/http";
	private String mTag = "";
	private String mUrl = "";
	private LKBaseListener mListener = null;

	/**
	 * Only stores the arguments; nothing is sent until start() runs run() on the new thread. A
	 * null tag or listener shows up only as an exception inside run().
	 */
	public ConnectThread(String tag, String url, LKBaseListener listener) {
		mTag = tag;
		mUrl = url;
		mListener = listener;
	}

	@Override
	public void run() {
		try {
			if (mTag.equals(ConnectContent.ACTION_LOGIN)) {
				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				Log.i(TAG, "lk_sdk_login resultCode:" + jsonObject.optString("resultCode"));
				if (!message.equals("{}")) {
					int resultCode = jsonObject.optInt("resultCode");
					if (resultCode == 1) {
						// The success payload joins the server token and the stored passport name
						// with a colon; for example, token abc and name u1 give abc:u1.
						mListener.onSuccess(jsonObject.optString("token") + ":"
								+ UserInforApplication.getInstance().getmPassportName());
					} else {
						// The code is read as a string and then parsed. If resultCode is absent,
						// optString gives an empty string, parseInt throws, and the catch reports
						// -202 instead.
						mListener.onFailed(Integer.parseInt(jsonObject.optString("resultCode")));
					}
				} else {
					mListener.onFailed(-202);
				}
			} else if (mTag.equals(ConnectContent.ACTION_MOBILE_REGISTER)) {
				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				Log.i(TAG, "lk_sdk_mobile_register:" + mUrl + ":" + message);
				if (!message.equals("{}")) {
					int resultCode = jsonObject.optInt("resultCode");
					if (resultCode == 1) {
						mListener.onSuccess(message);
					} else {
						mListener.onFailed(jsonObject.optInt("resultCode"));
					}
				} else {
					mListener.onFailed(-202);

				}
			} else if (mTag.equals(ConnectContent.ACTION_VALI_CODE)) {
//				获取验证码
				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				Log.i(TAG, "lk_sdk_getvalicode:" + mUrl + ":" + message);
				if (!message.equals("{}")) {
					int resultCode = jsonObject.optInt("resultCode");
					if (resultCode == 1) {
						mListener.onSuccess(message);

					} else {

						mListener.onFailed(jsonObject.optInt("resultCode"));
					}
				} else {
					mListener.onFailed(-202);
				}
			} else if (mTag.equals(ConnectContent.ACTION_RANDOM_REGISTER)) {
//				随机注册
				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				Log.i(TAG, "lk_sdk_register:" + mUrl + ":" + message);
				if (!message.equals("{}")) {
					int resultCode = jsonObject.optInt("resultCode");
					if (resultCode == 1) {
						mListener.onSuccess(message);
					} else {

						mListener.onFailed(jsonObject.optInt("resultCode"));
					}
				} else {
					mListener.onFailed(-202);
				}
			} else if (mTag.equals(ConnectContent.ACTION_GET_ACCOUNT)) {
//				获取随机账号
				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				Log.i(TAG, "getAccountregister:" + mUrl + ":" + message);
				if (!message.equals("{}")) {
					// Success here depends on a non-empty passportName, not on resultCode; a
					// missing key reads as the empty string and counts as failure.
					String passportNameString = jsonObject.optString("passportName");
					if (!passportNameString.equals("")) {
						mListener.onSuccess(message);
					} else {

						mListener.onFailed(jsonObject.optInt("resultCode"));
					}
				} else {
					mListener.onFailed(-202);
				}
//				访问登陆服务器绑定手机
			} else if (mTag.equals(ConnectContent.ACTION_BIND_MOBILE)) {
				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				Log.i(TAG, "lk_sdk_bind_mobile:" + mUrl + ":" + message);
				if (!message.equals("{}")) {
					String resultCode = jsonObject.optInt("resultCode") + "";
					if (resultCode.equals("1")) {
						mListener.onSuccess(message);
					} else {
						mListener.onFailed(jsonObject.optInt("resultCode"));
					}
				} else {
					mListener.onFailed(-202);
				}
			} else if (mTag.equals(ConnectContent.ACTION_BIND_MOBILE_GET_VALICODE)) {

				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				Log.i(TAG, "lk_sdk_bind_mobile_getvalicode:" + mUrl + ":" + message);
				if (!message.equals("{}")) {
					int resultCode = jsonObject.optInt("resultCode");
					if (resultCode == 1) {
						mListener.onSuccess(message);
					} else {
						mListener.onFailed(jsonObject.optInt("resultCode"));

					}
				} else {
					mListener.onFailed(-202);

				}
			} else if (mTag.equals(ConnectContent.ACTION_FIND_PASSWORD_GET_VALICODE)) {
				// This branch skips the {} check. A failed request parses to an empty object,
				// optInt returns 0, and the caller gets onFailed(0) rather than -202. Success
				// passes the fixed string 1, not the body.
				int resultCode = new JSONObject(createHttpRequest(new URL(mUrl))).optInt("resultCode");
				if (resultCode == 1) {
					mListener.onSuccess("1");
				} else {
					mListener.onFailed(resultCode);
				}
			} else if (mTag.equals(ConnectContent.ACTION_GET_PASSORDD_VALICODE)) {
//				根据手机号获取验证码
				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				Log.i(TAG, "lk-sdk-modify_password_getvalicode:" + mUrl + ":" + message);
				if (!message.equals("{}")) {
					int resultCode = jsonObject.optInt("resultCode");
					if (resultCode == 1) {
						mListener.onSuccess(message);
					} else {

						mListener.onFailed(jsonObject.optInt("resultCode"));
					}
				} else {
					mListener.onFailed(-202);

				}
			} else if (mTag.equals(ConnectContent.ACTION_FIND_PASSWORD_RESET_PASSWORD)) {

				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				if (!message.equals("{}")) {
					int resultCode = jsonObject.optInt("resultCode");
					// For password reset the success code is 104, not 1; the modify-password
					// branch below uses the same value.
					if (resultCode == 104) {
						mListener.onSuccess(message);
					} else {

						mListener.onFailed(jsonObject.optInt("resultCode"));
					}
				} else {
					mListener.onFailed(-202);

				}
			} else if (mTag.equals(ConnectContent.ACTION_USER_LOGOUT)) {
//				登出

				mListener.onSuccess("1");

			} else if (mTag.equals(ConnectContent.ACTION_USER_BOUTIQUE)) {
//				获取游戏集合
				String message = createHttpRequest(new URL(mUrl));
				// The body is forwarded without JSON parsing, so any text other than {} counts as
				// success, including a reply that is not JSON.
				if (!message.equals("{}")) {
					mListener.onSuccess(message);
				} else {
					mListener.onFailed(-202);
				}
			} else if (mTag.equals(ConnectContent.ACTION_INIT)) {
//				初始化激活游戏
				createHttpRequest(new URL(mUrl));
			} else if (mTag.equals(ConnectContent.ACTION_MODIFY_PASSWORD)) {
//				修改密码
				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				if (!message.equals("{}")) {
					int resultCode = jsonObject.optInt("resultCode");
					if (resultCode == 104) {
						mListener.onSuccess(message);
					} else {

						mListener.onFailed(jsonObject.optInt("resultCode"));
					}
				} else {
					mListener.onFailed(-202);

				}
			} else if (mTag.equals(ConnectContent.ACTION_SUBMIT_QUESTION)) {
//				提交问题
				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				if (!message.equals("{}")) {
					// This endpoint reports through a string field named result, and every failure
					// is flattened to -1.
					String result = jsonObject.optString("result");
					if (result.equals("1")) {
						mListener.onSuccess(message);
					} else {
						mListener.onFailed(-1);
					}
				}
				else {
					mListener.onFailed(-202);
				}
			} else if (mTag.equals(ConnectContent.ACTION_GET_QUESTION)) {
//				获取问题
				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				if (!message.equals("{}")) {
					int resultCode = jsonObject.optInt("resultCode");
					if (resultCode == 1) {
						mListener.onSuccess(message);
					} else {
						mListener.onFailed(resultCode);
					}
				}
				else {
					mListener.onFailed(-202);
				}
			} else if (mTag.equals(ConnectContent.ACTION_SEND_USER_INFOR)) {
//				发送用户信息到服务器
				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				if (!message.equals("{}")) {
					int resultCode = jsonObject.optInt("resultCode");
					if (resultCode == 1) {
						mListener.onSuccess(message);
					} else {
						// Any server code other than 1 is reported as -202, the same code used for
						// a failed request.
						mListener.onFailed(-202);
					}
				} else {
					mListener.onFailed(-202);
				}
			} else if (mTag.equals(ConnectContent.ACTION_GET_USER_INFOR)) {
//				获取用户信息
				String message = createHttpRequest(new URL(mUrl));
				if (!message.equals("{}")) {
					mListener.onSuccess(message);
				} else {
					mListener.onFailed(-202);
				}
			}
//			查询此手机登陆过的账号
			else if(mTag.equals(ConnectContent.ACTION_GET_HISTORY_ACCOUNT)){
				Log.i(TAG, mUrl);
				String message = createHttpRequest(new URL(mUrl));
				JSONObject jsonObject = new JSONObject(message);
				// This endpoint uses the key result_code and has no {} check, so a failed request
				// gives onFailed(0). On success only the passport field is passed on.
				if(jsonObject.optInt("result_code") == 1){
					mListener.onSuccess(jsonObject.optString("passport"));
				}
				else{
					mListener.onFailed(jsonObject.optInt("result_code"));
				}
				// Logged after the callback, so this line is skipped if the listener throws.
				Log.i(TAG, "查询历史登陆账号："+ message);
			}
			else {
				String message = createHttpRequest(new URL(mUrl));
				Log.d(TAG, "msg:" + message);
				JSONObject jsonObject = new JSONObject(message);
				// This is the fallback for tags with no branch of their own. A missing resultCode
				// defaults to -1, so a failed request ({}) reports -1 rather than -202, and
				// success carries an empty string.
				int code = jsonObject.optInt("resultCode", -1);
				if (code == 1) {
					mListener.onSuccess("");
				} else {
					mListener.onFailed(code);
				}
			}
		} catch (Exception e) {
			// The listener is null-checked only here. With a null listener, the branch's own call
			// throws, lands here, and nothing is reported. An exception thrown by onSuccess also
			// lands here, so the listener can receive onFailed(-202) after onSuccess.
			if (mListener != null) {
				mListener.onFailed(-202);
			}

		}
	}

	/**
	 * Sends a POST with no body, waiting up to 10 s to connect and 7 s for each read, and returns
	 * the whole response body as text. Any exception, including the one getInputStream throws for
	 * an HTTP error status, is printed and leaves the default {} as the result.
	 */
	private static String createHttpRequest(URL url) {
		ByteArrayOutputStream baos = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		String message = "{}"; // 如果出错返回 空的JSON字符串
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(7 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("contentType", "utf-8");
			conn.connect();
			Log.i(TAG, "conn.getResponseCode(): " + conn.getResponseCode());
			Log.i(TAG, "conn.getContent(): " + conn.getContent());
			Log.i(TAG, "getHeader: " + conn.getHeaderFields());
			Log.i(TAG, "conn.getResponseMessage(): " + conn.getResponseMessage());
			// 逐字节读取响应内容
			is = conn.getInputStream();
			baos = new ByteArrayOutputStream();
			int i = -1;
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			// The bytes are decoded with the platform default charset, since no charset is given.
			message = new String(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleanup runs on both the success and the failure path. Close failures are ignored,
			// so the body or {} is still returned.
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return message;
	}
}
