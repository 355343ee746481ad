package com.lk.sdk;

import static com.lk.sdk.Harness.called;
import static com.lk.sdk.Harness.click;
import static com.lk.sdk.Harness.dialog;
import static com.lk.sdk.Harness.enter;
import static com.lk.sdk.Harness.follow;
import static com.lk.sdk.Harness.savedPassword;
import static com.lk.sdk.Harness.startGame;
import static com.lk.sdk.Harness.string;
import static com.lk.sdk.Harness.text;
import static com.lk.sdk.Harness.toast;
import static com.lk.sdk.Harness.type;
import static com.lk.sdk.Harness.view;
import static com.lk.sdk.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sdk.platform.LoginDialog;
import com.taldatec.sdk.platform.LoginingDialog;
import com.taldatec.sdk.platform.QuickLoginDialog;
import com.taldatec.sdk.util.UserInforApplication;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	@Test
	public void loginDialogLogsInAKnownAccountAndSavesItWithItsPassword()
	{
		Harness.openLoginDialog();
		Dialog login = enter("lktest01", "123456");
		// On failure the message shows all of CALLS; the last entry must name lktest01 followed by
		// a second argument of word characters.
		assertTrue(BasePlatformState.CALLS.toString(),
				BasePlatformState.CALLS.get(BasePlatformState.CALLS.size() - 1).matches("callback onLoginFinish\\(lktest01, \\w+\\)"));
		// The successful login stores the password on the device, read back decoded by
		// Harness.savedPassword.
		assertEquals("123456", savedPassword("lktest01"));
		assertFalse(login.isShowing());
	}

	/** Opens the history list and picks the row showing account. */
	private static void pick(Dialog login, String account)
	{
		// The image button opens the history list, which must be visible before a row can be
		// picked.
		click(login, "lk_sdk_login_dialog_userlist_imagebutton");
		ListView list = (ListView) view(login, "lk_sdk_login_dialog_userlist_listview");
		assertEquals(View.VISIBLE, list.getVisibility());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Rows are built from the adapter with no view to reuse, so every position is checked,
			// not only those on screen.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewWithTag("lk_sdk_login_dialog_user_account")).getText().toString().equals(account))
			{
				// performItemClick runs the list's item listener as a tap on that row would; the
				// position also serves as the id.
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no history row " + account);
	}

	private static void tryLogin(Dialog login, String account, String password, String toast)
	{
		type(login, "lk_sdk_login_dialog_userid_edittext", account);
		type(login, "lk_sdk_login_dialog_password_edittext", password);
		click(login, "lk_sdk_login_dialog_login_button");
		// The server's answer comes back later, so this waits until the latest toast equals the
		// text of the named string resource.
		waitUntil(toast, () -> string(toast).equals(toast()));
		// A refused login must leave the dialog open.
		assertTrue(login.isShowing());
	}

	@Test
	public void loginDialogClearsAndRefusesEmptyFieldsAWrongPasswordAndAnUnknownAccount()
	{
		Harness.openLoginDialog();
		Dialog login = dialog();
		type(login, "lk_sdk_login_dialog_password_edittext", "123456");
		// The delete control clears both fields, including the password typed just before.
		click(login, "lk_sdk_delete_content_text");
		assertEquals("", text(login, "lk_sdk_login_dialog_userid_edittext"));
		assertEquals("", text(login, "lk_sdk_login_dialog_password_edittext"));
		// With both fields empty the refusal toast is already there after the click, with no wait.
		click(login, "lk_sdk_login_dialog_login_button");
		assertEquals(string("lk_sdk_account_password_no_null"), toast());
		tryLogin(login, "lktest01", "badpass", "lk_sdk_account_password_not_match");
		tryLogin(login, "nosuchuser", "123456", "lk_sdk_account_no_exist");
		assertFalse(called("onLoginFinish"));
		// An empty string, not null, means lktest01 is still saved from init, but without a
		// password.
		assertEquals("", savedPassword("lktest01"));
	}

	@Test
	public void rememberedAccountLogsInByItselfCloseGivesTheLoginDialogWithTheHistoryAndRememberOffForgetsThePassword()
	{
		Harness.openLoginDialog();
		// This login remembers lktest01 with its password, so the next start logs it in without
		// the login dialog.
		Dialog login = enter("lktest01", "123456");

		ExampleActivity game = startGame();
		game.login();
		// The second start goes straight to the logining dialog for the remembered account; the
		// wrapper activity finishes once the login reports.
		Activity wrapper = follow(game);
		assertTrue(dialog() instanceof LoginingDialog);
		assertEquals("lktest01", text(dialog(), "lk_sdk_logining_userid"));
		waitUntil("onLoginFinish", () -> called("onLoginFinish(lktest01, "));
		assertTrue(wrapper.isFinishing());
		// the statistic of this login names the account without its password
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("action statistic:-1174208512:lktest01")));

		// On a third start, closing the logining dialog before the login returns falls back to the
		// login dialog, filled in with the remembered account.
		game = startGame();
		game.login();
		follow(game);
		Dialog logining = dialog();
		click(logining, "lk_sdk_loginging_close_button");
		assertFalse(logining.isShowing());
		login = dialog();
		assertTrue(login instanceof LoginDialog && login.isShowing());
		assertEquals("lktest01", text(login, "lk_sdk_login_dialog_userid_edittext"));
		assertEquals("123456", text(login, "lk_sdk_login_dialog_password_edittext"));
		// lktest02 was saved by init without a password, so picking it empties the password field;
		// picking lktest01 again restores 123456.
		pick(login, "lktest02");
		assertEquals("lktest02", text(login, "lk_sdk_login_dialog_userid_edittext"));
		assertEquals("", text(login, "lk_sdk_login_dialog_password_edittext"));
		pick(login, "lktest01");
		assertEquals("lktest01", text(login, "lk_sdk_login_dialog_userid_edittext"));
		assertEquals("123456", text(login, "lk_sdk_login_dialog_password_edittext"));
		// the login request, already on its way, comes back as cancelled: the game hears nothing
		waitUntil("the cancelled login", () -> UserInforApplication.getInstance().getmPassportName().equals(""));
		assertFalse(called("onLoginFinish"));

		// with remembering off the account is kept without its password
		click(login, "lk_sdk_remeber_password_label");
		// The fields still hold lktest01 and 123456 from the last pick, so this login succeeds.
		click(login, "lk_sdk_login_dialog_login_button");
		waitUntil("onLoginFinish", () -> called("onLoginFinish(lktest01, "));
		assertEquals("", savedPassword("lktest01"));
	}

	/** The account the last onLoginFinish named. */
	private static String loggedIn()
	{
		String last = "";
		// Locks CALLS, as Harness.called does, so reading does not race with callbacks being
		// added.
		synchronized (BasePlatformState.CALLS)
		{
			// Each match overwrites last, so the final onLoginFinish wins. The account is the text
			// up to the first comma; for example, "callback onLoginFinish(lk01234567, x)" gives
			// lk01234567.
			for (String line : BasePlatformState.CALLS)
				if (line.startsWith("callback onLoginFinish("))
					last = line.substring("callback onLoginFinish(".length(), line.indexOf(','));
		}
		return last;
	}

	@Test
	public void quickLoginOnFirstStartRegistersARandomAccountAndReusesItTheNextTime()
	{
		ExampleActivity game = startGame();
		game.login();
		Activity wrapper = follow(game);
		// On the very first start, the game's login shows the quick login dialog rather than the
		// login dialog.
		assertTrue(dialog() instanceof QuickLoginDialog);
		click(dialog(), "lk_sdk_quick_login_join");
		waitUntil("onLoginFinish", () -> called("onLoginFinish"));
		String account = loggedIn();
		// A generated account is lk plus eight digits, such as lk01234567.
		assertTrue(account, account.matches("lk\\d{8}"));
		String password = savedPassword(account);
		assertTrue(password.length() >= 6);
		assertEquals(string("lk_sdk_save_account_dialog_hint"), toast());
		// Quick registration shows the save hint and leaves exactly one file in the public
		// Pictures folder.
		File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, shots.length);
		assertTrue(wrapper.isFinishing());

		// Clearing CALLS lets loggedIn below see only the second quick login.
		BasePlatformState.CALLS.clear();
		game.logout();
		follow(game);
		// Closing the screen that logout opens leads back to the quick login dialog.
		click(dialog(), "lk_sdk_modify_login_close");
		assertTrue(dialog() instanceof QuickLoginDialog);
		click(dialog(), "lk_sdk_quick_login_join");
		waitUntil("onLoginFinish", () -> called("onLoginFinish"));
		// The second quick login reuses the same account and password, and adds no second picture.
		assertEquals(account, loggedIn());
		assertEquals(password, savedPassword(account));
		assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles().length);
	}
}
