/*
 * Drives the user center, its forum tab and the screens it opens, plus the screens of the center
 * package's LkCenterMainActivity started directly with a showActivity extra. Tests that change an
 * account on the server use newAccount, which registers a fresh account through a direct HTTP call
 * to the test server, so lktest01 and lktest02 keep their passwords and bindings; server is also
 * used afterwards to read back what a screen saved. userCenter and screen open screens the way a
 * player does, each step taking the activity the one before it started. waitToast waits until a
 * named string resource is the latest toast.
 */
package com.lk.sdk;

import static com.lk.sdk.Harness.click;
import static com.lk.sdk.Harness.dialog;
import static com.lk.sdk.Harness.follow;
import static com.lk.sdk.Harness.loggedIn;
import static com.lk.sdk.Harness.loginDialog;
import static com.lk.sdk.Harness.pullUp;
import static com.lk.sdk.Harness.savedAccounts;
import static com.lk.sdk.Harness.string;
import static com.lk.sdk.Harness.text;
import static com.lk.sdk.Harness.type;
import static com.lk.sdk.Harness.view;
import static com.lk.sdk.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.platform.DownLoadProgressDialog;
import com.taldatec.sdk.platform.LKSDKCustomBoutique;
import com.taldatec.sdk.platform.LkCenterMainActivity;
import com.taldatec.sdk.platform.UserCenterActivity;
import com.taldatec.server.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user center and forum, its screens and the screens of platform.center.LkCenterMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest
{
	/**
	 * Shared by newAccount and newPhone; the random suffixes make clashes between tests and runs
	 * unlikely.
	 */
	private static final Random RANDOM = new Random();

	// ---- helpers ----

	private static Activity userCenter(String account, String password)
	{
		ExampleActivity game = loggedIn(account, password);
		game.userCenter();
		return follow(game);
	}

	/** Opens the user center and clicks one of its items: the screen it starts. */
	private static Activity screen(String account, String password, String item)
	{
		Activity center = userCenter(account, password);
		click(center, item);
		// Returns the activity that the clicked item started.
		return follow(center);
	}

	/** Starts platform.center.LkCenterMainActivity on one screen, as the game would. */
	private static Activity centerScreen(String showActivity)
	{
		// The full name is needed because the imported LkCenterMainActivity is the one in the
		// platform package, a different class.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				com.taldatec.sdk.platform.center.LkCenterMainActivity.class).putExtra("showActivity", showActivity);
		Activity screen = Robolectric.buildActivity(com.taldatec.sdk.platform.center.LkCenterMainActivity.class, intent)
				.setup().get();
		Harness.idle();
		return screen;
	}

	private static void waitToast(String name)
	{
		// Reads ShadowToast's latest toast directly and looks up the resource text by name on each
		// poll.
		waitUntil(name, () -> string(name).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The page the web view inside a frame was asked to load. */
	private static String loadedUrl(Activity activity, String frameTag)
	{
		ViewGroup frame = view(activity, frameTag);
		// Each frame holds its own web view, so the tag is searched only inside the given frame.
		WebView web = (WebView) frame.findViewWithTag("lk_sdk_webview");
		return shadowOf(web).getLastLoadedUrl();
	}

	/** One call to the login server stand-in; its JSON answer. */
	private static String server(String call) throws Exception
	{
		// A plain GET with the call and its query appended to the host's root; the body is read
		// whole as UTF-8, and the connection is closed even when reading throws.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://sdkapi.example/" + call).openConnection();
		try (InputStream in = conn.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally
		{
			conn.disconnect();
		}
	}

	/** A new account on the stand-in with password 123456, so tests that change an account change their own. */
	private static String newAccount() throws Exception
	{
		// Started before the first request, since creating an account may be the first thing a
		// test does.
		StandInServer.start();
		// 100000000 plus a value below 900000000 always has nine digits, so names run from
		// uc100000000 to uc999999999.
		String name = "uc" + (100000000 + RANDOM.nextInt(900000000));
		// A result code other than 1 fails the test here, before any screen uses the account.
		assertTrue(server("userRegister?passportName=" + name + "&password=123456").contains("\"resultCode\":1"));
		return name;
	}

	private static String newPhone()
	{
		// 10000000 plus a value below 90000000 always has eight digits, giving an eleven-digit
		// number that starts with 139.
		return "139" + (10000000 + RANDOM.nextInt(90000000));
	}

	// ---- user center ----

	@Test
	public void userCenterBeforeLoginAsksToLogIn()
	{
		ExampleActivity game = Harness.startGame();
		game.userCenter();
		assertEquals(string("lk_sdk_please_login"), Harness.toast());
		// Before login the user center only toasts and starts no activity, so follow gives null.
		assertNull(follow(game));
	}

	@Test
	public void userCenterShowsAccountTabsWebPagesAutoLoginBoxAndBackToGame()
	{
		Activity center = userCenter("lktest01", "123456");
		assertTrue(center instanceof UserCenterActivity);
		// The floating bar is hidden while the user center is open and is shown again once
		// back-to-game finishes it.
		assertFalse(LKSdkPlatform.getInstance().floatingBarIsShowing());
		assertEquals("lktest01", text(center, "lk_sdk_user_center_lkid_textview"));
		TabHost tabs = view(center, "lk_sdk_tabhost");
		for (String tab : new String[] { "index", "forum", "three", "four" })
			assertNotNull(tab, shadowOf(tabs).getSpecByTag(tab));
		// The tab positions follow the order index, forum, three, four, and the center opens on
		// four, position 3.
		assertEquals("four", tabs.getCurrentTabTag());

		tabs.setCurrentTab(0);
		assertEquals("http://www.vendor.example", loadedUrl(center, "lk_sdk_frame_index_webview"));
		tabs.setCurrentTab(1);
		assertEquals("http://bbs.vendor.example", loadedUrl(center, "lk_sdk_frame_webview"));

		// Back to position 3, the four tab, after the two web tabs were visited.
		tabs.setCurrentTab(3);
		CheckBox auto = view(center, "lk_sdk_user_center_auto_login");
		assertTrue(auto.isChecked());
		auto.performClick();
		// The default of 2 cannot be taken for the written value, so reading 0 proves that
		// unchecking the box stored auto as 0 in lk_sdk_configuration.
		assertEquals(0, center.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE).getInt("auto", 2));

		click(center, "lk_sdk_user_center_backgame");
		assertTrue(center.isFinishing());
		assertTrue(LKSdkPlatform.getInstance().floatingBarIsShowing());
	}

	private static int games(ListView list)
	{
		// getCount includes the pull-to-refresh list's header and footer views, so they are
		// subtracted; e.g. 5 games with one header and one footer give 7 - 1 - 1 = 5.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void gamesTabListsLoadsMoreShowsDetailAndDownloadsTheGame()
	{
		// Storage is reported as mounted before the center opens, so the later download has a
		// place to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity center = userCenter("lktest01", "123456");
		TabHost tabs = view(center, "lk_sdk_tabhost");
		tabs.setCurrentTab(2);
		LKSDKCustomBoutique boutique = view(center, "lk_sdk_boutique_list");
		ListView list = boutique.getRefreshableView();
		// Three games on the first page; pulling up brings the count to five.
		waitUntil("the first games", () -> games(list) == 3);
		pullUp(boutique);
		waitUntil("more games", () -> games(list) == 5);

		Harness.idle();
		// After idle has laid out the rows, a child index is the adapter position minus the first
		// visible position; header count plus 1 picks the second game.
		View item = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
		// getPositionForView gives the position with headers included, which performItemClick
		// passes on to the list's listener.
		list.performItemClick(item, list.getPositionForView(item), 0);
		assertEquals("仙剑奇缘", text(center, "lk_sdk_game_name_detail"));
		assertEquals(View.VISIBLE, view(center, "lk_sdk_game_infor_scrollview").getVisibility());

		// The download button asks for confirmation in an AlertDialog; its positive button starts
		// the download, which shows a DownLoadProgressDialog.
		click(center, "lk_sdk_download_game_button");
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.idle();
		assertTrue(dialog() instanceof DownLoadProgressDialog);
		// The finish toast is the done string followed directly by the game's name.
		waitUntil("the download", () -> (string("lk_sdk_down_done") + "仙剑奇缘").equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(center.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game2.apk");
		// The file is game2.apk in the app's external Downloads folder and is exactly 64 × 1024 =
		// 65536 bytes.
		assertEquals(64 * 1024, apk.length());
	}

	// ---- forum ----

	@Test
	public void forumOpensTheUserCenterOnTheForumTab()
	{
		ExampleActivity game = loggedIn("lktest01", "123456");
		// forum starts the same user center activity, but on the forum tab with the forum page
		// loaded.
		LKSdkPlatform.getInstance().forum(game);
		Activity center = follow(game);
		assertEquals("forum", ((TabHost) view(center, "lk_sdk_tabhost")).getCurrentTabTag());
		assertEquals("http://bbs.vendor.example", loadedUrl(center, "lk_sdk_frame_webview"));
	}

	// ---- modify password ----

	@Test
	public void modifyPasswordChangesItOnTheServer() throws Exception
	{
		// A fresh account, because its password is changed for good on the server.
		String account = newAccount();
		Activity modify = screen(account, "123456", "lk_sdk_modify_password");
		assertTrue(modify instanceof LkCenterMainActivity);
		type(modify, "lk_sdk_modifypassword_currentpassword", "123456");
		type(modify, "lk_sdk_modifypassword_newpassword", "abcdef");
		type(modify, "lk_sdk_modifypassword_confirmpassword", "abcdef");
		click(modify, "lk_sdk_confirm_modifypassword_button");
		waitToast("lk_sdk_modify_password_hint_string");
		// The success toast is followed by the screen finishing.
		assertTrue(modify.isFinishing());

		// the game starts again: its login logs the saved account in with the new password
		ExampleActivity game = Harness.startGame();
		game.login();
		follow(game);
		// Nothing is typed after login, so the callback for this account can only come from the
		// saved account and its new password.
		waitUntil("the login with the new password", () -> Harness.called("onLoginFinish(" + account + ","));
	}

	@Test
	public void modifyPasswordChecksEmptyUnequalShortAndWrongCurrentPassword()
	{
		Activity modify = screen("lktest01", "123456", "lk_sdk_modify_password");
		// Each row is current, new and confirm password plus the expected toast: an empty field,
		// unequal new and confirm, a three-character password, then a current password other than
		// lktest01's. The fields are retyped on the same screen for each row.
		String[][] cases = { { "", "abcdef", "abcdef", "lk_sdk_input_hint_string" },
				{ "123456", "abcdef", "abcdeg", "lk_sdk_input_unsame" },
				{ "123456", "abc", "abc", "lk_sdk_input_limit" },
				{ "654321", "abcdef", "abcdef", "lk_sdk_account_password_not_match" } };
		for (String[] c : cases)
		{
			type(modify, "lk_sdk_modifypassword_currentpassword", c[0]);
			type(modify, "lk_sdk_modifypassword_newpassword", c[1]);
			type(modify, "lk_sdk_modifypassword_confirmpassword", c[2]);
			click(modify, "lk_sdk_confirm_modifypassword_button");
			waitToast(c[3]);
		}
		// None of the refused cases closes the screen, and lktest01 keeps its password.
		assertFalse(modify.isFinishing());
	}

	// ---- bind mobile ----

	@Test
	public void bindMobileGetsACodeAndBindsTheNumber() throws Exception
	{
		String account = newAccount();
		String phone = newPhone();
		Activity bind = screen(account, "123456", "lk_sdk_bind_mobile_imagebutton");
		type(bind, "lk_sdk_bindmobile_phonenumber", phone);
		click(bind, "lk_sdk_bindmobile_getmessage");
		// The code is read from the test server once it has been issued for this number.
		waitUntil("the SMS code", () -> StandInServer.lastCode(phone) != null);
		type(bind, "lk_sdk_bindmobile_message", StandInServer.lastCode(phone));
		click(bind, "lk_sdk_bindmobile_confirm");
		waitToast("lk_sdk_bind_mobile_success_hint");
		assertTrue(bind.isFinishing());
		// The server's bound-phone answer for the account then contains -1304, the same check that
		// centerScreensDoTheirWorkOnTheServer makes.
		assertTrue(server("isBindPhoneNum?passportName=" + account).contains("-1304"));
	}

	@Test
	public void bindMobileRefusesAShortNumberAWrongCodeAndANumberBoundElsewhere() throws Exception
	{
		String full = newPhone();
		// Binds full to three fresh accounts through direct server calls, each sending a code and
		// then binding with it.
		for (int i = 0; i < 3; i++)
		{
			String other = newAccount();
			server("bindUserSendMessage?passportName=" + other + "&password=123456&phoneNum=" + full);
			server("bindPhoneForUser?passportName=" + other + "&password=123456&phoneNum=" + full + "&valiCode="
					+ StandInServer.lastCode(full));
		}
		Activity bind = screen(newAccount(), "123456", "lk_sdk_bind_mobile_imagebutton");
		// Seven digits, too short for the phone rule, so no code is asked for.
		type(bind, "lk_sdk_bindmobile_phonenumber", "1390000");
		click(bind, "lk_sdk_bindmobile_getmessage");
		waitToast("lk_sdk_phone_input_hint_string");

		String phone = newPhone();
		type(bind, "lk_sdk_bindmobile_phonenumber", phone);
		click(bind, "lk_sdk_bindmobile_getmessage");
		waitUntil("the SMS code", () -> StandInServer.lastCode(phone) != null);
		// Types 222222 when the real code is 111111 and 111111 otherwise, so the code is always
		// wrong.
		type(bind, "lk_sdk_bindmobile_message", StandInServer.lastCode(phone).equals("111111") ? "222222" : "111111");
		click(bind, "lk_sdk_bindmobile_confirm");
		waitToast("lk_sdk_verification_code_error");

		// The wrong code is still in its field; with the number bound three times elsewhere,
		// confirm gets the over-time toast.
		type(bind, "lk_sdk_bindmobile_phonenumber", full);
		click(bind, "lk_sdk_bindmobile_confirm");
		waitToast("lk_sdk_bind_mobile_over_time");
		assertFalse(bind.isFinishing());
	}

	// ---- user info ----

	/** The data read from the stand-in, and the same again from what the SDK keeps once read. */
	@Test
	public void userInfoReadsTheServersDataAndShowsTheSameWhenOpenedAgain()
	{
		Activity center = userCenter("lktest02", "654321");
		click(center, "lk_sdk_user_infor_imagebutton");
		Activity info = follow(center);
		// The wait ends when the real name arrives from the server; the other fields are then
		// checked at once.
		waitUntil("the user info", () -> text(info, "lk_sdk_user_real_name").equals("李四"));
		assertEquals("110101199003071234", text(info, "lk_sdk_user_idcard"));
		assertEquals("1990", text(info, "lk_sdk_year_text"));
		assertTrue(((CompoundButton) view(info, "lk_sdk_user_male")).isChecked());
		// For this account, whose data is already filled in, submit is disabled.
		assertFalse(view(info, "lk_sdk_submit").isEnabled());

		click(info, "lk_sdk_userinfor_back");
		assertTrue(info.isFinishing());
		click(center, "lk_sdk_user_infor_imagebutton");
		Activity again = follow(center);
		// No wait here: the data has to be on screen as soon as the activity opens.
		assertEquals("李四", text(again, "lk_sdk_user_real_name"));
		assertTrue(((CompoundButton) view(again, "lk_sdk_user_male")).isChecked());
	}

	@Test
	public void userInfoSubmitsRealNameAndIdThroughItsConfirmDialog() throws Exception
	{
		String account = newAccount();
		Activity info = screen(account, "123456", "lk_sdk_user_infor_imagebutton");
		// Both fields empty is refused first; then a 17-character id is refused, while the
		// 18-character one below goes through.
		click(info, "lk_sdk_submit");
		waitToast("lk_sdk_idcard_realname_no_null");
		type(info, "lk_sdk_user_real_name", "王五");
		type(info, "lk_sdk_user_idcard", "11010119850102123");
		click(info, "lk_sdk_submit");
		waitToast("lk_sdk_idcard_error");

		type(info, "lk_sdk_user_idcard", "110101198501021235");
		click(info, "lk_sdk_submit");
		// The valid entry asks for confirmation in a custom dialog before it is sent.
		click(dialog(), "lk_sdk_custom_dialog_confirm");
		waitToast("lk_sdk_modify_password_hint_string");
		String saved = server("getUserInfo?passportName=" + account + "&password=123456");
		assertTrue(saved, saved.contains("\"idCode\":\"110101198501021235\""));
		// The stored real name is compared in its percent-encoded form, the way the server returns
		// it.
		assertTrue(saved, saved.contains("\"realName\":\"%E7%8E%8B%E4%BA%94\""));
	}

	// ---- account manager ----

	@Test
	public void accountManagerListsTheOtherAccountsAndDeletesOneAfterConfirm()
	{
		Activity manager = screen("lktest01", "123456", "lk_sdk_manager_account_imagebutton");
		ListView list = view(manager, "lk_sdk_alluser_listview");
		// Only one row although two accounts are saved: the logged-in lktest01 is left out, and
		// lktest02 is the row shown.
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("lktest02", ((TextView) row.findViewWithTag("lk_sdk_useraccount_tag")).getText().toString());

		row.findViewWithTag("lk_sdk_delete_button").performClick();
		// Deleting needs the confirm dialog; afterwards both the list and the saved accounts lose
		// lktest02, while lktest01 stays.
		click(dialog(), "lk_sdk_custom_dialog_confirm_delete");
		assertEquals(0, list.getCount());
		assertFalse(savedAccounts().contains("lktest02"));
		assertTrue(savedAccounts().contains("lktest01"));
	}

	// ---- find-password page ----

	@Test
	public void findPasswordItemShowsItsWebPage()
	{
		ExampleActivity game = Harness.startGame();
		game.login();
		Activity wrapper = follow(game);
		// The retrieve-password link opens a dialog whose other-way button starts the
		// find-password page from the wrapper activity.
		click(loginDialog(), "lk_sdk_login_dialog_retrievepassword_textview");
		click(dialog(), "lk_sdk_modify_password_otherwayind_button");
		Activity page = follow(wrapper);
		assertTrue(page instanceof LkCenterMainActivity);
		assertEquals("http://passport.vendor.example/turnModifyPage.do?method=modifyMain1",
				loadedUrl(page, "lk_sdk_frame_findpassword_webview"));
	}

	// ---- platform.center.LkCenterMainActivity ----

	@Test
	public void centerScreensDoTheirWorkOnTheServer() throws Exception
	{
		String account = newAccount();
		// Logged in first, so the center screens, started without the user center, act on this
		// account.
		loggedIn(account, "123456");

		Activity modify = centerScreen("modifyPassword");
		type(modify, "lk_sdk_old_password", "123456");
		type(modify, "lk_sdk_new_password", "abcdef");
		type(modify, "lk_sdk_confirm_new_password", "abcdef");
		click(modify, "lk_sdk_mofify_password_confirm_button");
		waitToast("lk_sdk_modify_password_hint_string");
		// A login with the new password returning result code 1 proves that the change reached the
		// server; the later getUserInfo call uses abcdef for the same reason.
		assertTrue(server("userLogin?passportName=" + account + "&password=abcdef").contains("\"resultCode\":1"));

		String phone = newPhone();
		Activity bind = centerScreen("bindMobile");
		type(bind, "lk_sdk_mobile_register_phone_number", phone);
		click(bind, "lk_sdk_mobile_register_getmessage_button");
		waitToast("lk_sdk_string_message_code_has_send");
		type(bind, "lk_sdk_mobile_register_message", StandInServer.lastCode(phone));
		click(bind, "lk_sdk_mofify_password_confirm_button");
		waitToast("lk_sdk_bind_mobile_success_hint");
		assertTrue(server("isBindPhoneNum?passportName=" + account).contains("-1304"));

		Activity accounts = centerScreen("accountManager");
		ViewGroup rows = view(accounts, "lk_sdk_account_list");
		// One row per saved account except the logged-in one, as in the account manager test.
		assertEquals(savedAccounts().size() - 1, rows.getChildCount());
		// Whichever account comes first is deleted; the test only checks that it is gone from the
		// saved accounts.
		String first = ((TextView) rows.getChildAt(0).findViewWithTag("lk_sdk_useraccount_tag")).getText().toString();
		rows.getChildAt(0).findViewWithTag("lk_sdk_delete_button").performClick();
		click(dialog(), "lk_sdk_custom_dialog_confirm_delete");
		assertFalse(savedAccounts().contains(first));

		Activity anti = centerScreen("anti");
		type(anti, "lk_sdk_anti_real_name", "赵六");
		type(anti, "lk_sdk_anti_idcard", "110101198001011234");
		click(anti, "lk_sdk_anti_confirm_button");
		waitToast("lk_sdk_idcode_has_completed");
		// The id typed on the anti screen is found in the account's record on the server.
		assertTrue(server("getUserInfo?passportName=" + account + "&password=abcdef").contains("110101198001011234"));
	}

	@Test
	public void centerScreensCheckTheirInput()
	{
		loggedIn("lktest01", "123456");
		Activity modify = centerScreen("modifyPassword");
		String[][] cases = { { "", "abcdef", "abcdef", "lk_sdk_input_hint_string" },
				{ "123456", "abcdef", "abcdeg", "lk_sdk_input_unsame" },
				{ "123456", "abc", "abc", "lk_sdk_input_limit" },
				{ "654321", "abcdef", "abcdef", "lk_sdk_account_password_not_match" } };
		for (String[] c : cases)
		{
			type(modify, "lk_sdk_old_password", c[0]);
			type(modify, "lk_sdk_new_password", c[1]);
			type(modify, "lk_sdk_confirm_new_password", c[2]);
			click(modify, "lk_sdk_mofify_password_confirm_button");
			waitToast(c[3]);
		}

		Activity bind = centerScreen("bindMobile");
		type(bind, "lk_sdk_mobile_register_phone_number", "1390000");
		click(bind, "lk_sdk_mobile_register_getmessage_button");
		waitToast("lk_sdk_phone_input_hint_string");
		type(bind, "lk_sdk_mobile_register_phone_number", newPhone());
		click(bind, "lk_sdk_mobile_register_getmessage_button");
		// lktest01 already has a phone bound, as hasBindPhone reports in ServiceTest, so asking
		// for a code for a new number gets lk_sdk_account_is_bind.
		waitToast("lk_sdk_account_is_bind");

		Activity anti = centerScreen("anti");
		click(anti, "lk_sdk_anti_confirm_button");
		waitToast("lk_sdk_idcard_realname_no_null");
		type(anti, "lk_sdk_anti_real_name", "赵六");
		type(anti, "lk_sdk_anti_idcard", "11010119800101123");
		click(anti, "lk_sdk_anti_confirm_button");
		waitToast("lk_sdk_idcard_error");
		// All three screens stay open after every refused input.
		assertFalse(modify.isFinishing() || bind.isFinishing() || anti.isFinishing());
	}
}
