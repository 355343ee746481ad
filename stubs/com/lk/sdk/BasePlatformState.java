/*
 * Stand-in for the game's plug-in framework (host side): the base class of a channel plug-in's
 * state (com.lk.sdk.PlatformState). Its on... callbacks are how the plug-in reports to the game;
 * here each one reports by one log line and the same line on System.out, and is kept in CALLS so
 * the example and the tests can read what was reported.
 */
package com.lk.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BasePlatformState
{
	private static final String TAG = "PluginFramework";

	public enum PAY_STATUS
	{
		SUCCESS, FAILED, CANCEL
	}

	/**
	 * The callbacks reported so far, oldest first, each as its report line, e.g.
	 * "callback onLoginFinish(account, token)".
	 */
	public static final List<String> CALLS = Collections
			.synchronizedList(new ArrayList<String>());

	/**
	 * The application's meta-data value for name, or "" when there is none.
	 */
	public static String getMeteDataByKey(Context context, String name)
	{
		try
		{
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo.metaData != null)
			{
				Object value = appInfo.metaData.get(name);
				if (value != null)
					return value.toString();
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public abstract String getSdkVersion();

	public void onInitFinish()
	{
		report("onInitFinish()");
	}

	public void onLoginFinish(String account, String token)
	{
		report("onLoginFinish(" + account + ", " + token + ")");
	}

	public void onLoginFailed()
	{
		report("onLoginFailed()");
	}

	public void onLoginCancel()
	{
		report("onLoginCancel()");
	}

	public void onLogoutFinish()
	{
		report("onLogoutFinish()");
	}

	public void onPayFinish(PAY_STATUS status)
	{
		report("onPayFinish(" + status + ")");
	}

	public void onLeavePlatform()
	{
		report("onLeavePlatform()");
	}

	private static void report(String call)
	{
		String line = "callback " + call;
		CALLS.add(line);
		Log.i(TAG, line);
		System.out.println(line);
	}
}
