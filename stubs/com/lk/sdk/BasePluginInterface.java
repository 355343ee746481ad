/*
 * Stand-in for the game's plug-in framework (host side): the base class a channel plug-in
 * extends. The framework (here: the game or the example) calls these hooks; the plug-in
 * (com.lk.sdk.PluginInterface) overrides them. No behaviour of its own.
 */
package com.lk.sdk;

import android.app.Activity;

public abstract class BasePluginInterface<T>
{
	protected abstract void init(Activity activity);

	protected abstract void login(Activity context, String serverInfo);

	protected abstract void logout(String useless);

	public abstract void userCenter(String useless);

	public abstract void pay(String orderID, String amount, String customInfo,
			String productName, String productDesc, String productID,
			String rate, String notifyURL, String ext);

	protected abstract void deinit();

	public abstract void onDestroy();

	public abstract void onPause();

	public abstract void onResume();
}
