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
	 * One eagerly created instance; the SDK callbacks below report back through getInstance(), so
	 * no other instance should be created.
	 */
	private static final PlatformState _instance = new PlatformState();
	
	private Activity maActivity;

	public static PlatformState getInstance()
	{
		return _instance;
	}

	public void init(final Activity activity)
	{
		Log.i(TAG, "lk_sdk_init");
		maActivity = activity;
		// init must run before login, pay, logout and the other UI calls, because they all use
		// maActivity set here.
		maActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ResourceManager.init(maActivity);
				final String lkAppId = BasePlatformState.getMeteDataByKey(maActivity,
						"TALDATEC_APPID");
				final String lkAppKey = BasePlatformState.getMeteDataByKey(
						maActivity, "TALDATEC_APPKEY");
				final String lkAppOrientation = BasePlatformState
						.getMeteDataByKey(maActivity, "LK_Orientation");
				Log.d(TAG, "lk app id:" + lkAppId);
				Log.d(TAG, "lk app key:" + lkAppKey);
				Log.d(TAG, "lk orientation:" + lkAppOrientation);
				LKSdkPlatform.getInstance().init(maActivity, lkAppId, lkAppKey,
						"", new LKInitListener()
						{

							@Override
							public void onSuccess(String arg0)
							{
								Log.i(TAG, "lk_sdk_init_finish");
								Log.i(TAG, "lk sdk init success:" + arg0);
								// onInitFinish is reported only on success; a failed init is just
								// logged and the caller gets no callback.
								PlatformState.getInstance().onInitFinish();
								
							}

							@Override
							public void onFailed(int arg0)
							{
								Log.e(TAG, "lk skd init failed:" + arg0);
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
				// The SDK receives only 0 or 1: "sensor" gives 2, and 2 % 2 = 0, so it is treated
				// like the default. A missing or unrecognised value also stays 0.
				LKSdkPlatform.getInstance().setScreenOrientation(orientation%2);
				LKSdkPlatform.getInstance().setLogoutListener(new LkLogoutListener()
				{
					
					@Override
					public void onSuccess(String arg0)
					{
						Log.i(TAG, "lk sdk logout success!");
						PlatformState.getInstance().onLogoutFinish();
					}
					
					@Override
					public void onFailed(int arg0)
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
		public void onSuccess(String arg0)
		{
			Log.i(TAG, "lk_sdk_login_finish:" + arg0);
			try
			{
				// The result is split on ':' and its two parts are passed in swapped order, e.g.
				// "abc:123" gives onLoginFinish("123", "abc"). A result without ':' throws and is
				// reported as a failed login.
				PlatformState.getInstance().onLoginFinish(arg0.split(":")[1],
						arg0.split(":")[0]);
			} catch (Exception e)
			{
				PlatformState.this.onLoginFailed();
			}
		}

		@Override
		public void onFailed(int arg0)
		{
			Log.i(TAG, "lk_sdk_login_finish");
			// Error code 2 counts as a user cancel; every other code is a failure.
			if (arg0 == 2)
				PlatformState.getInstance().onLoginCancel();
			else
				PlatformState.getInstance().onLoginFailed();
		}
	};

	public void login()
	{
		maActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				LKSdkPlatform.getInstance().login(maActivity, mLoginListener);
			}
		});
	}

	public void userCenter()
	{
		maActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				LKSdkPlatform.getInstance().userCenter(maActivity);
			}
		});
	}

	public void pay(final String amount, final String productName,
			final String customInfo, final String productDesc,
			final String productId)
	{
		maActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				Log.i(TAG, "lk_sdk_pay_amount:" + amount);
				Log.i(TAG, "lk_sdk_productName:" + productName);
				Log.i(TAG, "lk_sdk_customInfo:" + customInfo);
				Log.i(TAG, "lk_sdk_productDesc:" + productDesc);
				Log.i(TAG, "lk_sdk_productId:" + productId);
				// amount must be an integer string: "600" is accepted, but "6.00" or an empty
				// string makes parseInt throw.
				LKSdkPlatform.getInstance().pay(maActivity,
						Integer.parseInt(amount), productName, customInfo,
						productDesc, productId, new LKPayListener()
						{

							@Override
							public void onSuccess(String arg0)
							{
								PlatformState.this.onPayFinish(PAY_STATUS.SUCCESS);
							}

							@Override
							public void onFailed(int arg0)
							{
								PlatformState.this.onPayFinish(PAY_STATUS.FAILED);
							}

							@Override
							public void onCancel(String arg0)
							{
								PlatformState.this.onPayFinish(PAY_STATUS.CANCEL);
							}
						});
			}
		});
	}

	public void logout()
	{
		maActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{

				LKSdkPlatform.getInstance().switchAccount(maActivity,
						new LKLoginListener()
						{
							@Override
							public void onSuccess(String arg0)
							{
								Log.i(TAG, "lk_sdk_switchaccount_login_finish:"
										+ arg0);
								PlatformState.getInstance().onLoginFinish(
										arg0.split(":")[1], arg0.split(":")[0]);
							}

							@Override
							public void onFailed(int arg0)
							{
								Log.i(TAG, "lk_sdk_switchaccount_login_fail");
								if (arg0 == 2)
									PlatformState.getInstance()
											.onLoginCancel();
								else
									PlatformState.getInstance()
											.onLoginFailed();
							}
						});
				PlatformState.this.onLogoutFinish();
			}
		});

	}

	/**
	 * 退出平台
	 */
	public void deinit()
	{
		maActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// Only a successful quit reports logout, then leave platform, then finishes the
				// activity. If the quit fails, nothing is reported and the activity stays open.
				LKSdkPlatform.getInstance().quit(maActivity, new LKQuitListener()
				{
					
					@Override
					public void onSuccess(String arg0)
					{
						Log.i(TAG, "lk sdk leave platform!");
						PlatformState.getInstance().onLogoutFinish();
						PlatformState.getInstance().onLeavePlatform();
						maActivity.finish();
					}
					
					@Override
					public void onFailed(int arg0)
					{
					}
				});
				
			}
		});

	}
	
	public void onPause()
	{
		Log.d(TAG, "onpause");
		// The bar is hidden only if it is showing, and on resume it is shown only if it is hidden.
		boolean showing = LKSdkPlatform.getInstance().floatingBarIsShowing();
		if(showing)
		{
			Log.d(TAG, "onpause:\u6267\u884c\u9690\u85cf");
			LKSdkPlatform.getInstance().hideFloatingBar();
		}
	}
	
	public void onResume()
	{
		Log.d(TAG, "onresume");
		boolean showing = LKSdkPlatform.getInstance().floatingBarIsShowing();
		if(!showing)
		{
			Log.d(TAG, "onresume:\u6267\u884c\u663e\u793a");
			LKSdkPlatform.getInstance().showFloatingBar();
		}
		
	}
	
	public void onDestory()
	{
		Log.d(TAG, "ondestory");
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
		LKSdkPlatform.getInstance().initService(gameRole, gameServer, playerId);
	}

	@Override
	public String getSdkVersion()
	{
		return "lk sdk " + LKSdkPlatform.getInstance().getVersion();
	}
	
	public void hasBindPhone(LKSdkPlatform.BindPhoneStateListener listener)
	{
		// A null listener is ignored, so the SDK is not queried.
		if(listener != null)
		{
			LKSdkPlatform.getInstance().hasBindPhone(listener);
		}
	}

}
