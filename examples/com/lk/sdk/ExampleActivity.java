package com.lk.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's part, as a game's plug-in framework does it: init the channel plug-in when the game
 * starts, log in once init has finished, and hand on pay, user center, logout, quit and the
 * activity's pause / resume / destroy. What the plug-in reports arrives in PlatformState's on...
 * callbacks (printed by the framework stand-in).
 */
public class ExampleActivity extends Activity
{
	private final PluginInterface mPlugin = PluginInterface.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mPlugin.init(this);
	}

	/** Called by the framework once onInitFinish has been reported. */
	public void login()
	{
		mPlugin.login(this, "");
	}

	/** customInfo is "gateway:x:account": the pay view shows the player's account. */
	public void pay(String amount, String productName, String account)
	{
		mPlugin.pay("order-1", amount, "1:0:" + account, productName, productName, "p1", "10",
				"", "");
	}

	public void userCenter()
	{
		mPlugin.userCenter("");
	}

	public void logout()
	{
		mPlugin.logout("");
	}

	public void quit()
	{
		mPlugin.deinit();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mPlugin.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mPlugin.onResume();
	}

	@Override
	protected void onDestroy()
	{
		mPlugin.onDestroy();
		super.onDestroy();
	}
}
