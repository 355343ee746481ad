/*
 * Drives the example game through one play session under Robolectric and prints the visible text
 * of each screen it reaches. Each step calls a game method, then uses Harness to reach the
 * activity or dialog that appears, click tagged views and wait for a named callback. show and
 * collect walk a view tree depth-first and gather the text, or else the hint, of every visible
 * TextView. The steps must run in order: the account is read only after onLoginFinish, and the SIM
 * operator is set before pay.
 */
package com.lk.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game under Robolectric, with the server stand-in, and plays it through as a
 * player would: init, login (quick login on the first start), user center, pay, logout, quit.
 * Prints what each screen shows; the framework stand-in prints every callback the game gets.
 * Run: mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun
{
	private static void show(String what, View root)
	{
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("shows " + what + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts)
	{
		// An invisible view is skipped together with its whole subtree, so hidden hints and
		// inactive panels are not printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
		{
			CharSequence text = ((TextView) view).getText();
			// An empty field falls back to its hint, so an input box still shows its prompt, such
			// as an empty password field.
			if (text.length() == 0)
				text = ((TextView) view).getHint();
			// getHint may return null, and an empty hint adds nothing.
			if (text != null && text.length() > 0)
				texts.append(" [").append(text).append(']');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	private static void show(String what, Dialog dialog)
	{
		show(what, dialog.getWindow().getDecorView());
	}

	@Test
	public void play()
	{
		ExampleActivity game = Harness.startGame();
		System.out.println("init finished");

		game.login();
		Harness.follow(game);
		Dialog quickLogin = Harness.dialog();
		show("quick login", quickLogin);
		Harness.click(quickLogin, "lk_sdk_quick_login_join");
		Harness.waitUntil("onLoginFinish", () -> Harness.called("onLoginFinish"));
		// Read only after onLoginFinish has arrived, so it holds the account that just logged in;
		// pay passes it into customInfo.
		String account = com.taldatec.sdk.util.UserInforApplication.getInstance()
				.getmPassportName();

		game.userCenter();
		Activity center = Harness.follow(game);
		show("user center", center.getWindow().getDecorView());
		Harness.click(center, "lk_sdk_user_center_backgame");

		// Set before pay because the pay view's channel reads the SIM carrier itself and shows its
		// content only for a carrier it knows.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator("46000");
		game.pay("10", "金币", account);
		Activity pay = Harness.follow(game);
		View payView = pay.getWindow().getDecorView();
		Harness.click(pay, "lk_sdk_pay_amount");
		show("face values", Harness.dialog());
		((ListView) Harness.view(Harness.dialog(), "lk_sdk_pay_choose_list")).performItemClick(null,
				1, 1);
		// The product hint shows the pay ratio only once the server's answer has arrived, so the
		// screen is printed after that.
		Harness.waitUntil("the pay ratio",
				() -> Harness.text(pay, "lk_sdk_pay_product_hint").contains("=10"));
		show("pay", payView);
		Harness.view(pay, "lk_sdk_pay_btn_confirm").performClick();
		Harness.waitUntil("onPayFinish", () -> Harness.called("onPayFinish"));

		game.logout();
		Harness.follow(game);
		Harness.waitUntil("onLogoutFinish", () -> Harness.called("onLogoutFinish"));
		show("after logout", Harness.dialog());

		game.quit();
		Dialog quit = Harness.dialog();
		show("quit", quit);
		Harness.click(quit, "lk_sdk_quit_dialog_confirm");
		System.out.println("game finished: " + game.isFinishing());
	}
}
