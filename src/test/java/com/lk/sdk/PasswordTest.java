/*
 * Tests the SMS code flows: filling the verification field from an incoming SMS during phone
 * registration, and retrieving a password with an SMS code from the login dialog. Codes are read
 * from StandInServer.lastCode for the number, and an SMS is built as a raw PDU and sent as the
 * SMS_RECEIVED broadcast. phoneAccount registers an account over HTTP before the game starts.
 * resetDialog walks from the login dialog to the reset dialog, and reset fills in and submits it.
 * The tests then check the login that follows or each refusal.
 */
package com.lk.sdk;

import static com.lk.sdk.Harness.called;
import static com.lk.sdk.Harness.click;
import static com.lk.sdk.Harness.dialog;
import static com.lk.sdk.Harness.savedPassword;
import static com.lk.sdk.Harness.string;
import static com.lk.sdk.Harness.text;
import static com.lk.sdk.Harness.toast;
import static com.lk.sdk.Harness.type;
import static com.lk.sdk.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.taldatec.sdk.platform.GetMessageVerificationCode;
import com.taldatec.sdk.platform.PhoneRegister;
import com.taldatec.sdk.platform.ResetPassword;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest
{
	/** A GSM SMS-DELIVER PDU from 10086 carrying text in UCS-2, as the radio hands it to the SMS_RECEIVED broadcast. */
	private static byte[] pdu(String text)
	{
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC address
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(5); // sender: 5 digits, national numbering
		pdu.write(0x81);
		for (int b : new int[] { 0x01, 0x68, 0xF6 }) // 10086, semi-octets
			pdu.write(b);
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // UCS-2
		for (int b : new int[] { 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 }) // time stamp
			pdu.write(b);
		// UCS-2 text is written as UTF-16BE without a byte order mark, and the length byte counts
		// octets. A text of n characters gives 2n octets, so one byte holds at most 127
		// characters.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	private static void receiveSms(String text)
	{
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The pdus extra holds an array with one byte array per PDU, and format names the 3GPP
		// encoding.
		sms.putExtra("pdus", new Object[] { pdu(text) });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Idling delivers the broadcast to registered receivers before the test reads the field.
		Harness.idle();
	}

	@Test
	public void anIncomingSmsWithTheCodeFillsTheOpenVerificationField() throws IOException
	{
		// The debug file is read when the game starts, so it must be written before
		// openLoginDialog.
		Harness.debugProperties("phone.register.prefer=false\nphone.verifycode.autofill=true\n");
		Harness.openLoginDialog();
		click(dialog(), "lk_sdk_login_dialog_register_button");
		click(dialog(), "lk_sdk_random_register_mobile_button");
		Dialog phone = dialog();
		assertTrue(phone instanceof PhoneRegister);
		// The number is 137 plus the last eight digits of nanoTime. A remainder of 12345, for
		// example, gives 13700012345, so separate runs rarely share a number.
		String number = String.format("137%08d", System.nanoTime() % 100000000L);
		type(phone, "lk_sdk_phone_register_phone_edittext", number);
		click(phone, "lk_sdk_phone_register_getmessage_button");
		waitUntil("the code", () -> StandInServer.lastCode(number) != null);
		String code = StandInServer.lastCode(number);

		// The message without the bracketed text must be ignored; the same message with it fills
		// the field with the code.
		receiveSms("您的验证码是" + code + "，请在5分钟内输入。");
		assertEquals("", text(phone, "lk_sdk_phone_register_message_edittext"));
		receiveSms("您的验证码是" + code + "[示例游戏]，请在5分钟内输入。");
		assertEquals(code, text(phone, "lk_sdk_phone_register_message_edittext"));
	}

	/** An account registered by phone before the game starts (the phone is its name and is bound to it). */
	private static String phoneAccount() throws IOException
	{
		StandInServer.start();
		String phone = String.format("136%08d", System.nanoTime() % 100000000L);
		new URL(ConnectContent.GET_MESSAGE_VALICODE_URL + "?phoneNum=" + phone).openStream().close();
		new URL(ConnectContent.MOBILE_REGISTER_URL + "?password=pass1234&phoneNum=" + phone + "&valiCode="
				+ StandInServer.lastCode(phone)).openStream().close();
		return phone;
	}

	/** From the login dialog, asks a code for account and enters it (after a wrong one, which is refused, when asked): the reset dialog shows. */
	private static Dialog resetDialog(String account, boolean wrongCodeFirst)
	{
		Harness.openLoginDialog();
		type(dialog(), "lk_sdk_login_dialog_userid_edittext", account);
		click(dialog(), "lk_sdk_login_dialog_retrievepassword_textview");
		Dialog code = dialog();
		assertTrue(code instanceof GetMessageVerificationCode);
		assertEquals(account, text(code, "lk_modify_password_lkid"));
		click(code, "lk_sdk_login_modify_password_getmessage_button");
		waitUntil("the code", () -> StandInServer.lastCode(account) != null);
		String sent = StandInServer.lastCode(account);
		if (wrongCodeFirst)
		{
			// Picks a code that differs from the one sent: 000000, or 111111 if 000000 was the
			// code sent.
			type(code, "lk_sdk_modify_password_message", sent.equals("000000") ? "111111" : "000000");
			click(code, "lk_sdk_modify_password_confirm_button");
			// The refusal shows as a toast, the code dialog stays open, and no reset dialog
			// appears.
			waitUntil("the refusal", () -> string("lk_sdk_bind_hint_string").equals(toast()));
			assertTrue(code.isShowing());
			assertFalse(dialog() instanceof ResetPassword);
		}
		type(code, "lk_sdk_modify_password_message", sent);
		click(code, "lk_sdk_modify_password_confirm_button");
		waitUntil("the reset dialog", () -> dialog() instanceof ResetPassword);
		assertEquals(account, text(dialog(), "lk_sdk_modify_password2_lkid"));
		return dialog();
	}

	private static void reset(Dialog reset, String password, String again)
	{
		type(reset, "lk_sdk_modify_password2_newpassword", password);
		type(reset, "lk_sdk_modify_password2_confirm_password", again);
		click(reset, "lk_sdk_modify_password2_confrim_button");
	}

	@Test
	public void retrievePasswordSetsANewPasswordWithTheSmsCodeAndLogsInWithIt() throws IOException
	{
		String account = phoneAccount();
		// After a successful reset, the account is logged in and the new password is saved on the
		// device.
		reset(resetDialog(account, false), "newpass1", "newpass1");
		waitUntil("onLoginFinish", () -> called("onLoginFinish(" + account + ", "));
		assertEquals("newpass1", savedPassword(account));
	}

	@Test
	public void aWrongCodeAndTheResetPasswordRulesAreRefused() throws IOException
	{
		String account = phoneAccount();
		Dialog reset = resetDialog(account, true);
		// Empty fields, a mismatch and a short password are refused right after the click; the
		// refusal for a space comes later, so the test waits for it.
		reset(reset, "", "");
		assertEquals(string("lk_sdk_input_hint_string"), toast());
		reset(reset, "newpass1", "newpass2");
		assertEquals(string("lk_sdk_input_unsame"), toast());
		// Five characters are refused as too short, while the eight of newpass1 pass the length
		// check.
		reset(reset, "short", "short");
		assertEquals(string("lk_sdk_input_limit"), toast());
		reset(reset, "new pass1", "new pass1");
		waitUntil("the refusal", () -> string("lk_sdk_input_illegal_hint").equals(toast()));
		assertTrue(reset.isShowing());
		assertFalse(called("onLoginFinish"));
	}
}
