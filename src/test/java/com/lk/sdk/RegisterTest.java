/*
 * Exercises the random-name register dialog and the phone register dialog, both reached from the
 * login dialog. registerDialog clicks the login dialog's register button and checks that the
 * current dialog is then a RandomRegister; register fills in name and password and confirms. The
 * tests cover a register that logs in, saves the password and writes a picture, followed by a
 * second try with the taken name; the input and terms rules with the terms page; and phone
 * registration, which is reached once the phone.register.prefer debug property is false.
 */
package com.lk.sdk;

import static com.lk.sdk.Harness.called;
import static com.lk.sdk.Harness.click;
import static com.lk.sdk.Harness.dialog;
import static com.lk.sdk.Harness.follow;
import static com.lk.sdk.Harness.savedPassword;
import static com.lk.sdk.Harness.string;
import static com.lk.sdk.Harness.toast;
import static com.lk.sdk.Harness.type;
import static com.lk.sdk.Harness.view;
import static com.lk.sdk.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.taldatec.sdk.platform.LoginDialog;
import com.taldatec.sdk.platform.PhoneRegister;
import com.taldatec.sdk.platform.RandomRegister;
import com.taldatec.server.StandInServer;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest
{
	private static Dialog registerDialog()
	{
		click(dialog(), "lk_sdk_login_dialog_register_button");
		// dialog() is read after the click, so it returns whichever dialog is current once the
		// register button has acted.
		assertTrue(dialog() instanceof RandomRegister);
		return dialog();
	}

	private static void register(Dialog register, String name, String password)
	{
		type(register, "lk_sdk_random_register_userid_edittext", name);
		type(register, "lk_sdk_random_register_showcode_edittext", password);
		click(register, "lk_sdk_random_confirm_register_button");
	}

	@Test
	public void registerDialogRegistersAndLogsInANewAccountAndSavesItsPicture()
	{
		ExampleActivity game = Harness.openLoginDialog();
		Dialog register = registerDialog();
		// nanoTime modulo 100000000 printed with %08d always gives eight digits, e.g. 42 becomes
		// player00000042, so each run registers a name unlikely to be taken already.
		String name = String.format("player%08d", System.nanoTime() % 100000000L);
		register(register, name, "pass1234");
		// The login callback's text begins with the new name, which shows the register also logged
		// the account in.
		waitUntil("onLoginFinish", () -> called("onLoginFinish(" + name + ", "));
		assertEquals("pass1234", savedPassword(name));
		File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// Exactly one file is in Pictures, so the register wrote a single picture.
		assertEquals(1, shots.length);
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the plus one, and there is no zero padding, so
		// month index 2 gives -3- in the name; only year and month are checked.
		String named = "taldatec-" + today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-";
		assertTrue(shots[0].getName(), shots[0].getName().startsWith(named));
		assertFalse(register.isShowing());

		// the name is taken now
		game.logout();
		// After logout, follow takes the activity the game starts, and registerDialog then clicks
		// in the login dialog shown there.
		follow(game);
		register = registerDialog();
		register(register, name, "other123");
		waitUntil("the taken name's toast", () -> string("lk_sdk_account_is_exist").equals(toast()));
		// A taken name only toasts; the dialog stays open for another try.
		assertTrue(register.isShowing());
	}

	@Test
	public void registerInputRulesAndTermsRefuseWithTheirToasts() throws IOException
	{
		Harness.openLoginDialog();
		Dialog register = registerDialog();
		// The terms box starts checked; this click clears it, so the first register is refused for
		// the terms before any name rule, and the second click checks it again.
		click(register, "lk_sdk_check_item");
		register(register, "player01", "pass1234");
		assertEquals(string("lk_sdk_observe_term"), toast());
		click(register, "lk_sdk_check_item");
		// play1 has five characters where player01 has eight, and pass1 has five where pass1234
		// has eight; myLkname is eight characters too, so its refusal is not about length.
		register(register, "play1", "pass1234");
		assertEquals(string("lk_sdk_username_illegal"), toast());
		register(register, "player01", "pass1");
		assertEquals(string("lk_sdk_password_is_short"), toast());
		register(register, "myLkname", "pass1234");
		assertEquals(string("lk_sdk_no_lk"), toast());
		assertTrue(register.isShowing());
		// None of the refused attempts stored a password for player01.
		assertNull(savedPassword("player01"));

		// the terms item shows the terms layer, whose page opens from the app's assets
		click(register, "lk_sdk_service_item");
		assertEquals(View.VISIBLE, view(register, "lk_sdk_regulations_container").getVisibility());
		String url = shadowOf((WebView) view(register, "lk_sdk_regulations_item")).getLastLoadedUrl();
		assertEquals("file:///android_asset/taldatec-regulations.html", url);
		// Cutting the asset URL prefix off leaves the asset's file name, so the page the web view
		// was given is read straight from the app's assets.
		try (Scanner page = new Scanner(register.getContext().getAssets().open(url.substring("file:///android_asset/".length())), "UTF-8"))
		{
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// page as one token.
			assertTrue(page.useDelimiter("\\A").next().contains("<title>用户服务条款</title>"));
		}

		// phone register is preferred by default: the phone button goes back to the login dialog
		click(register, "lk_sdk_random_register_mobile_button");
		// With phone register preferred, the phone button closes this dialog and brings back the
		// login dialog instead of opening a phone register dialog.
		assertFalse(register.isShowing());
		assertTrue(dialog() instanceof LoginDialog && dialog().isShowing());
	}

	@Test
	public void withPhoneRegisterNotPreferredThePhoneButtonRegistersByPhoneAfterRefusingAWrongCode() throws IOException
	{
		// Written before the login dialog opens, so the dialogs opened after it run with phone
		// register not preferred.
		Harness.debugProperties("phone.register.prefer=false\n");
		Harness.openLoginDialog();
		click(registerDialog(), "lk_sdk_random_register_mobile_button");
		Dialog phone = dialog();
		assertTrue(phone instanceof PhoneRegister);
		// 139 followed by eight digits from nanoTime gives an eleven-digit number, fresh on each
		// run.
		String number = String.format("139%08d", System.nanoTime() % 100000000L);
		type(phone, "lk_sdk_phone_register_phone_edittext", number);
		click(phone, "lk_sdk_phone_register_getmessage_button");
		// The sent-code toast means the server has issued a code, so StandInServer.lastCode has
		// one for this number when it is read below.
		waitUntil("the code", () -> string("lk_sdk_string_message_code_has_send").equals(toast()));
		type(phone, "lk_sdk_phone_register_password_edittext", "pass1234");

		// Whatever code was sent, the typed one differs: 111111 if the real code is 000000,
		// otherwise 000000, so this confirm always fails.
		type(phone, "lk_sdk_phone_register_message_edittext", "000000".equals(StandInServer.lastCode(number)) ? "111111" : "000000");
		click(phone, "lk_sdk_phone_register_confirm_button");
		waitUntil("the wrong code's toast", () -> string("lk_sdk_verification_code_error").equals(toast()));

		// The second confirm uses the real code and ends in a login whose account name is the
		// phone number.
		type(phone, "lk_sdk_phone_register_message_edittext", StandInServer.lastCode(number));
		click(phone, "lk_sdk_phone_register_confirm_button");
		waitUntil("onLoginFinish", () -> called("onLoginFinish(" + number + ", "));
		assertEquals("pass1234", savedPassword(number));
	}
}
