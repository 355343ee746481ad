/*
 * Forwards the plugin entry points to the PlatformState singleton, reordering or dropping
 * arguments to fit its methods. init has to run first because it stores the static activity that
 * login and logout use to read the LK_Login metadata flag.
 */
package com.lk.sdk;

import android.app.Activity;

import com.taldatec.sdk.LKSdkPlatform;

public class PluginInterface extends BasePluginInterface<PlatformState>
{

	private static PluginInterface mPluginInterface = new PluginInterface();
	
	public static PluginInterface getInstance()
	{
		return mPluginInterface;
	}
	
	private static Activity mActivity;
	
	@Override
	protected void init(Activity activity)
	{
		mActivity = activity;
		PlatformState.getInstance().init(activity);
	}
	
	@Override
	protected void logout(String useless)
	{
		// When LK_Login is "false", no SDK call is made and logout is reported as finished at
		// once; any other value logs out through the SDK.
		if(PlatformState.getMeteDataByKey(mActivity, "LK_Login").equals("false"))
			PlatformState.getInstance().onLogoutFinish();
		else
			PlatformState.getInstance().logout();
	}
	
	@Override
	public void userCenter(String useless)
	{
		PlatformState.getInstance().userCenter();
	}
	
	@Override
	public void pay(String orderID, String amount, String customInfo,
			String productName, String productDesc, String productID,
			String rate, String notifyURL, String ext)
	{
		// orderID, rate, notifyURL and ext are not passed on; the remaining arguments are
		// reordered to match PlatformState.pay.
		PlatformState.getInstance().pay(amount, productName, customInfo, productDesc, productID);
	}
	
	@Override
	protected void deinit()
	{
		PlatformState.getInstance().deinit();
	}
	
	@Override
	public void onDestroy()
	{
		PlatformState.getInstance().onDestory();
	}
	
	@Override
	public void onPause()
	{
		PlatformState.getInstance().onPause();
	}
	
	@Override
	public void onResume()
	{
		PlatformState.getInstance().onResume();
	}

	@Override
	protected void login(Activity context, String serverInfo)
	{
		// Reads the flag through the activity saved in init, not the context argument, and
		// serverInfo is unused. With LK_Login set to "false", login does nothing and no login
		// callback fires.
		if(!PlatformState.getMeteDataByKey(mActivity, "LK_Login").equals("false"))
			PlatformState.getInstance().login();
	}
	
	/**
	 * 查询当前账号是否已绑定手机，结果通过listener回调
	 * @param listener
	 */
	public void hasBindPhone(LKSdkPlatform.BindPhoneStateListener listener)
	{
		PlatformState.getInstance().hasBindPhone(listener);
	}
}
