package com.lk.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.platform.LoginDialog;
import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.server.StandInServer;
import com.taldatec.util.Base64;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the game and the SDK's screens as a player and the Android host would. */
public final class Harness
{
	private Harness()
	{
	}

	/** Starts the server stand-in, clears what the game was told, and starts the example game. */
	public static ExampleActivity startGame()
	{
		StandInServer.start();
		BasePlatformState.CALLS.clear();
		LKSdkPlatform.getInstance().logout(null, null);
		LKSdkPlatform.getInstance().destroyFloatingBar();
		ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		waitUntil("onInitFinish", () -> called("onInitFinish"));
		return game;
	}

	/** Starts the activity that `from` asked for, as Android would, or null if none. */
	public static Activity follow(Activity from)
	{
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			return null;
		try
		{
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity next = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return next;
		} catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (and its delayed messages) until cond holds; the SDK's threads run meanwhile. */
	public static void waitUntil(String what, BooleanSupplier cond)
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			if (cond.getAsBoolean())
				return;
			try
			{
				Thread.sleep(20);
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	public static boolean called(String call)
	{
		synchronized (BasePlatformState.CALLS)
		{
			for (String line : BasePlatformState.CALLS)
				if (line.startsWith("callback " + call))
					return true;
		}
		return false;
	}

	public static Dialog dialog()
	{
		return ShadowDialog.getLatestDialog();
	}

	public static View view(Dialog dialog, String tag)
	{
		View view = dialog.getWindow().getDecorView().findViewWithTag(tag);
		if (view == null)
			throw new AssertionError("no view tagged " + tag);
		return view;
	}

	public static void click(Dialog dialog, String tag)
	{
		view(dialog, tag).performClick();
		idle();
	}

	public static void type(Dialog dialog, String tag, String text)
	{
		((TextView) view(dialog, tag)).setText(text);
	}

	public static String toast()
	{
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Starts the game twice, as a player does (the very first start shows the quick login dialog),
	 * and has the game log in: the login dialog shows. Returns the game.
	 */
	public static ExampleActivity openLoginDialog()
	{
		startGame();
		waitUntil("the device's accounts", () -> {
			DBManager db = new DBManager(RuntimeEnvironment.getApplication());
			int saved = db.queryUserBean().size();
			db.closeDB();
			return saved == 2;
		});
		ExampleActivity game = startGame();
		game.login();
		follow(game);
		if (!(dialog() instanceof LoginDialog))
			throw new AssertionError("no login dialog: " + dialog());
		return game;
	}

	/** The text the view tagged tag shows. */
	public static String text(Dialog dialog, String tag)
	{
		return ((TextView) view(dialog, tag)).getText().toString();
	}

	/** The SDK's text of string resource name. */
	public static String string(String name)
	{
		return ResourceManager.getStringValue(RuntimeEnvironment.getApplication(), name);
	}

	/** The password saved for account on this device, decoded ("" when none is kept), or null when the account is not saved. */
	public static String savedPassword(String account)
	{
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		try
		{
			for (UserBean user : db.queryUserBean())
				if (user.getUsername().equals(account))
					return user.getPassword().equals("") ? "" : Base64.decodeToObject(user.getPassword()).toString();
			return null;
		} finally
		{
			db.closeDB();
		}
	}

	/**
	 * Switches the SDK's properties as a tester does on a device: the debug file on external storage
	 * that LkAppInfor reads instead of the assets' property.cfg at the next start.
	 */
	public static void debugProperties(String properties) throws IOException
	{
		File file = new File(Environment.getExternalStorageDirectory(), "taldatec/.lk_sdk_properties");
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file))
		{
			out.write("mode.debug=true\n" + properties);
		}
	}
}
