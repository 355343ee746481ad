package com.lk.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.platform.LoginDialog;
import com.taldatec.sdk.platform.QuickLoginDialog;
import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.server.StandInServer;
import com.taldatec.util.Base64;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

	@SuppressWarnings("unchecked")
	private static <T extends View> T view(Window window, String tag)
	{
		View view = window.getDecorView().findViewWithTag(tag);
		if (view == null)
			throw new AssertionError("no view tagged " + tag);
		return (T) view;
	}

	public static View view(Dialog dialog, String tag)
	{
		return view(dialog.getWindow(), tag);
	}

	/** The view tagged tag on the activity's screen, as the type the caller takes it for. */
	public static <T extends View> T view(Activity activity, String tag)
	{
		return view(activity.getWindow(), tag);
	}

	public static void click(Dialog dialog, String tag)
	{
		view(dialog, tag).performClick();
		idle();
	}

	public static void click(Activity activity, String tag)
	{
		view(activity, tag).performClick();
		idle();
	}

	public static void type(Dialog dialog, String tag, String text)
	{
		((TextView) view(dialog, tag)).setText(text);
	}

	public static void type(Activity activity, String tag, String text)
	{
		((TextView) view(activity, tag)).setText(text);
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
		waitUntil("the device's accounts", () -> savedAccounts().size() == 2);
		ExampleActivity game = startGame();
		game.login();
		follow(game);
		if (!(dialog() instanceof LoginDialog))
			throw new AssertionError("no login dialog: " + dialog());
		return game;
	}

	/** The login dialog the game's login shows, through the quick-login dialog of a first start. */
	public static Dialog loginDialog()
	{
		if (dialog() instanceof QuickLoginDialog)
			click(dialog(), "lk_sdk_quick_login_register");
		return dialog();
	}

	/** Types account and password into the login dialog showing and logs in: the game hears onLoginFinish for account. Returns that dialog. */
	public static Dialog enter(String account, String password)
	{
		Dialog login = dialog();
		type(login, "lk_sdk_login_dialog_userid_edittext", account);
		type(login, "lk_sdk_login_dialog_password_edittext", password);
		click(login, "lk_sdk_login_dialog_login_button");
		waitUntil("onLoginFinish " + account, () -> called("onLoginFinish(" + account + ","));
		return login;
	}

	/** Fills in the login dialog the game's login or logout (switch account) asked for, through the quick-login dialog of a first start. */
	public static void logIn(ExampleActivity game, String account, String password)
	{
		if (follow(game) == null)
			fail("the game's login opened no SDK screen");
		loginDialog();
		enter(account, password);
	}

	/** Starts the game and logs account in as a player does. Returns the game. */
	public static ExampleActivity loggedIn(String account, String password)
	{
		ExampleActivity game = startGame();
		game.login();
		logIn(game, account, password);
		return game;
	}

	/** The text the view tagged tag shows. */
	public static String text(Dialog dialog, String tag)
	{
		return ((TextView) view(dialog, tag)).getText().toString();
	}

	/** The text the view tagged tag on the activity's screen shows. */
	public static String text(Activity activity, String tag)
	{
		return ((TextView) view(activity, tag)).getText().toString();
	}

	/** Drags the list up from its end, as a player pulls for more. */
	public static void pullUp(View list)
	{
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
		idle();
	}

	/** The window the floating bar shows in, or null when it shows nowhere. */
	public static View barWindow()
	{
		idle();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews())
			if (root.findViewWithTag("lk_sdk_floating_bar_icon") != null)
				return root;
		return null;
	}

	/** The SDK's text of string resource name. */
	public static String string(String name)
	{
		return ResourceManager.getStringValue(RuntimeEnvironment.getApplication(), name);
	}

	/** The accounts saved on this device. */
	public static List<String> savedAccounts()
	{
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		try
		{
			List<String> names = new ArrayList<String>();
			for (UserBean user : db.queryUserBean())
				names.add(user.getUsername());
			return names;
		} finally
		{
			db.closeDB();
		}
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
	 * Switches the SDK's properties as a tester does on a device: the debug file in the app's own
	 * external files folder that LkAppInfor reads instead of the assets' property.cfg at the next start.
	 */
	public static void debugProperties(String properties) throws IOException
	{
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "taldatec/.lk_sdk_properties");
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file))
		{
			out.write("mode.debug=true\n" + properties);
		}
	}
}
