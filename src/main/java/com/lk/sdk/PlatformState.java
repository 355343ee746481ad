/*
 * Adapts the LK SDK singleton to the inherited platform callbacks through one eagerly built
 * instance. init stores the host activity and, on that activity's UI thread, reads manifest
 * metadata, starts the SDK and registers a logout listener. Every later UI call posts its work to
 * the same activity's UI thread. SDK listener results are turned into inherited events such as
 * onInitFinish, onLoginFinish, onPayFinish, onLogoutFinish and onLeavePlatform, while the
 * lifecycle methods show, hide or destroy the SDK floating bar.
 */
package com.lk.sdk;

import android.app.Activity;
import android.util.Log;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LKInitListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.util.ResourceManager;

public class PlatformState extends BasePlatformState
{
	/**
	 * log的tag
	 */
	private String TAG = "LK_Platform";
	
	/**
	 * Single shared instance; every listener below reports back through it.
	 */
	private static final PlatformState _instance = new PlatformState();
	
	/**
	 * Host activity set by init and null before then.
	 */
	private Activity mActivity;

	public static PlatformState getInstance()
	{
		return _instance;
	}

	public void init(final Activity activity)
	{
		Log.i(TAG, "lk_sdk_init");
		mActivity = activity;
		// init must run before login, pay, logout and the other UI calls, because they all use
		// mActivity set here.
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ResourceManager.init(mActivity);
				final String lkAppId = BasePlatformState.getMeteDataByKey(mActivity,
						"TALDATEC_APPID");
				final String lkAppKey = BasePlatformState.getMeteDataByKey(
						mActivity, "TALDATEC_APPKEY");
				final String lkAppOrientation = BasePlatformState
						.getMeteDataByKey(mActivity, "LK_Orientation");
				Log.d(TAG, "lk app id:" + lkAppId);
				Log.d(TAG, "lk app key:" + lkAppKey);
				Log.d(TAG, "lk orientation:" + lkAppOrientation);
				// Only a successful init reports onInitFinish; a failure code is just logged and
				// no inherited callback fires. The SDK init is started before the orientation and
				// the logout listener are set.
				LKSdkPlatform.getInstance().init(mActivity, lkAppId, lkAppKey,
						"", new LKInitListener()
						{

							@Override
							public void onSuccess(String msg)
							{
								Log.i(TAG, "lk_sdk_init_finish");
								Log.i(TAG, "lk sdk init success:" + msg);
								PlatformState.getInstance().onInitFinish();
								
							}

							@Override
							public void onFailed(int code)
							{
								Log.e(TAG, "lk skd init failed:" + code);
							}
						});
				
				// 0: 横屏, 1: 竖屏, 2: 自动旋转
				int orientation = 0;
				if(lkAppOrientation != null)
				{
					if(lkAppOrientation.equalsIgnoreCase("portrait"))
						orientation = 1;
					else if(lkAppOrientation.equalsIgnoreCase("sensor"))
						orientation = 2;
				}
				// The modulo folds "sensor" (2) into 0, so the SDK receives 0 for landscape,
				// sensor or a missing value, and 1 only for "portrait" (1 % 2 = 1).
				LKSdkPlatform.getInstance().setScreenOrientation(orientation%2);
				// A logout reported by the SDK itself triggers onLogoutFinish; a failed logout is
				// ignored.
				LKSdkPlatform.getInstance().setLogoutListener(new LkLogoutListener()
				{
					
					@Override
					public void onSuccess(String msg)
					{
						Log.i(TAG, "lk sdk logout success!");
						PlatformState.getInstance().onLogoutFinish();
					}
					
					@Override
					public void onFailed(int code)
					{
					}
				});

			}
		});
	}

	/**
	 * Reports the results of login().
	 */
	private LKLoginListener mLoginListener = new LKLoginListener()
	{
		@Override
		public void onSuccess(String msg)
		{
			Log.i(TAG, "lk_sdk_login_finish:" + msg);
			try
			{
				// The message is read as two colon-separated parts passed in reverse order, so
				// "abc:123" gives onLoginFinish("123", "abc"). A null message or one without a
				// colon throws, and the catch turns that into onLoginFailed.
				PlatformState.getInstance().onLoginFinish(msg.split(":")[1],
						msg.split(":")[0]);
			} catch (Exception e)
			{
				PlatformState.this.onLoginFailed();
			}
		}

		@Override
		public void onFailed(int code)
		{
			Log.i(TAG, "lk_sdk_login_finish");
			// Code 2 is reported as a user cancel; every other code is reported as a failure.
			if (code == 2)
				PlatformState.getInstance().onLoginCancel();
			else
				PlatformState.getInstance().onLoginFailed();
		}
	};

	public void login()
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// All outcomes arrive in mLoginListener.
				LKSdkPlatform.getInstance().login(mActivity, mLoginListener);
			}
		});
	}

	public void userCenter()
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				LKSdkPlatform.getInstance().userCenter(mActivity);
			}
		});
	}

	public void pay(final String amount, final String productName,
			final String customInfo, final String productDesc,
			final String productId)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				Log.i(TAG, "lk_sdk_pay_amount:" + amount);
				Log.i(TAG, "lk_sdk_productName:" + productName);
				Log.i(TAG, "lk_sdk_customInfo:" + customInfo);
				Log.i(TAG, "lk_sdk_productDesc:" + productDesc);
				Log.i(TAG, "lk_sdk_productId:" + productId);
				// amount must be a plain integer string, for example "600" becomes 600, and
				// parseInt runs here on the UI thread with no catch. Each of the three listener
				// outcomes maps to exactly one PAY_STATUS value.
				LKSdkPlatform.getInstance().pay(mActivity,
						Integer.parseInt(amount), productName, customInfo,
						productDesc, productId, new LKPayListener()
						{

							@Override
							public void onSuccess(String msg)
							{
								PlatformState.this.onPayFinish(PAY_STATUS.SUCCESS);
							}

							@Override
							public void onFailed(int code)
							{
								PlatformState.this.onPayFinish(PAY_STATUS.FAILED);
							}

							@Override
							public void onCancel(String msg)
							{
								PlatformState.this.onPayFinish(PAY_STATUS.CANCEL);
							}
						});
			}
		});
	}

	public void logout()
	{
		mActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{

				// Logout is carried out as an account switch; the switch listener parses a new
				// login message the same way as mLoginListener.
				LKSdkPlatform.getInstance().switchAccount(mActivity,
						new LKLoginListener()
						{
							@Override
							public void onSuccess(String msg)
							{
								Log.i(TAG, "lk_sdk_switchaccount_login_finish:"
										+ msg);
								PlatformState.getInstance().onLoginFinish(
										msg.split(":")[1], msg.split(":")[0]);
							}

							@Override
							public void onFailed(int code)
							{
								Log.i(TAG, "lk_sdk_switchaccount_login_fail");
								if (code == 2)
									PlatformState.getInstance()
											.onLoginCancel();
								else
									PlatformState.getInstance()
											.onLoginFailed();
							}
						});
				// onLogoutFinish fires right after switchAccount returns, without waiting for the
				// switch listener's result.
				PlatformState.this.onLogoutFinish();
			}
		});

	}

	/**
	 * 退出平台
	 */
	public void deinit()
	{
		// Only a successful quit reports onLogoutFinish, then onLeavePlatform, and finishes the
		// activity; a failed quit does nothing and leaves the activity open.
		mActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				LKSdkPlatform.getInstance().quit(mActivity, new LKQuitListener()
				{
					
					@Override
					public void onSuccess(String msg)
					{
						Log.i(TAG, "lk sdk leave platform!");
						PlatformState.getInstance().onLogoutFinish();
						PlatformState.getInstance().onLeavePlatform();
						mActivity.finish();
					}
					
					@Override
					public void onFailed(int code)
					{
					}
				});
				
			}
		});

	}
	
	public void onPause()
	{
		Log.d(TAG, "onpause");
		// The showing checks make pause hide the bar only when it is visible and resume show it
		// only when it is hidden.
		if(LKSdkPlatform.getInstance().floatingBarIsShowing())
		{
			Log.d(TAG, "onpause:\u6267\u884c\u9690\u85cf");
			LKSdkPlatform.getInstance().hideFloatingBar();
		}
	}
	
	public void onResume()
	{
		Log.d(TAG, "onresume");
		if(!LKSdkPlatform.getInstance().floatingBarIsShowing())
		{
			Log.d(TAG, "onresume:\u6267\u884c\u663e\u793a");
			LKSdkPlatform.getInstance().showFloatingBar();
		}
		
	}
	
	public void onDestory()
	{
		Log.d(TAG, "ondestory");
		// The bar is destroyed with no showing check.
		LKSdkPlatform.getInstance().destroyFloatingBar();
	}
	
	/**
	 * 服务区服id
	 * @param gameRole
	 * @param gameServer
	 * @param playerId
	 */
	public void initService(String gameRole,String gameServer,String playerId)
	{
		// Forwards the role, server and player ids unchanged to the SDK.
		LKSdkPlatform.getInstance().initService(gameRole, gameServer, playerId);
	}

	@Override
	public String getSdkVersion()
	{
		// Prefixes the SDK's own version string with "lk sdk ".
		return "lk sdk " + LKSdkPlatform.getInstance().getVersion();
	}
	
	public void hasBindPhone(LKSdkPlatform.BindPhoneStateListener listener)
	{
		// A null listener skips the query, so no result is ever delivered.
		if(listener != null)
		{
			LKSdkPlatform.getInstance().hasBindPhone(listener);
		}
	}

}
