package com.lk.sdk;

import static com.lk.sdk.Harness.click;
import static com.lk.sdk.Harness.dialog;
import static com.lk.sdk.Harness.follow;
import static com.lk.sdk.Harness.toast;
import static com.lk.sdk.Harness.type;
import static com.lk.sdk.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.platform.LkCenterMainActivity;
import com.taldatec.sdk.platform.ServiceDialog;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.server.StandInServer;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Customer service (J16, J23) and the bound-phone query (J22). */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest
{
	/** Starts the game and logs in as a player would. */
	private static ExampleActivity loggedIn(String user, String password)
	{
		ExampleActivity game = Harness.startGame();
		game.login();
		logIn(game, user, password);
		return game;
	}

	/** Fills in the login dialog the game's login or logout (switch account) asked for. */
	private static void logIn(ExampleActivity game, String user, String password)
	{
		follow(game);
		Dialog d = dialog();
		if (d.getWindow().getDecorView().findViewWithTag("lk_sdk_quick_login_register") != null)
		{
			click(d, "lk_sdk_quick_login_register");
			d = dialog();
		}
		type(d, "lk_sdk_login_dialog_userid_edittext", user);
		type(d, "lk_sdk_login_dialog_password_edittext", password);
		click(d, "lk_sdk_login_dialog_login_button");
		waitUntil("onLoginFinish", () -> Harness.called("onLoginFinish(" + user));
	}

	/** The service dialog's online button opens the service center. */
	private static LkCenterMainActivity serviceCenter(Activity from)
	{
		Activity wrapper = follow(from);
		assertTrue(wrapper instanceof WrapperActivity);
		assertTrue(dialog() instanceof ServiceDialog);
		click(dialog(), "lk_sdk_online_gm");
		return (LkCenterMainActivity) follow(wrapper);
	}

	private static View view(Activity a, String tag)
	{
		return a.getWindow().getDecorView().findViewWithTag(tag);
	}

	private static String submit(Activity center, String title, String text)
	{
		ShadowToast.reset();
		((TextView) view(center, "lk_sdk_question_title")).setText(title);
		((TextView) view(center, "lk_sdk_question_content")).setText(text);
		view(center, "lk_sdk_submit_question").performClick();
		return toast();
	}

	private static String string(String name)
	{
		Context ctx = RuntimeEnvironment.getApplication();
		return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
	}

	@Test
	public void serviceSubmitsAQuestionOfTheChosenTypeAndListsIt()
	{
		ExampleActivity game = loggedIn("lktest01", "123456");
		PlatformState.getInstance().initService("战士01", "s3", "p42");
		LKSdkPlatform.getInstance().service(game);
		LkCenterMainActivity center = serviceCenter(game);

		((RadioButton) center.findViewById(center.getResources().getIdentifier(
				"lk_sdk_question_recharge", "id", center.getPackageName()))).performClick();
		submit(center, "充值没有到账啊", "昨天充了十元还没到账");
		waitUntil("the question's answer", () -> string("lk_sdk_submit_service_success").equals(toast()));
		Map<String, String> q = StandInServer.lastQuestion();
		assertEquals("lktest01", q.get("playerAccount"));
		assertEquals("1003", q.get("questionTypeId"));
		assertEquals("充值没有到账啊", q.get("questionType"));
		assertEquals("昨天充了十元还没到账", q.get("questionText"));
		// J23: what initService was given
		assertEquals("战士01", q.get("gameRole"));
		assertEquals("s3", q.get("gameServer"));
		assertEquals("p42", q.get("playerId"));
		assertEquals("", ((TextView) view(center, "lk_sdk_question_title")).getText().toString());

		((RadioButton) center.findViewById(center.getResources().getIdentifier(
				"lk_sdk_check_question", "id", center.getPackageName()))).performClick();
		ListView list = (ListView) view(center, "lk_sdk_question_list");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("充值没有到账啊", ((Map<?, ?>) list.getAdapter().getItem(0)).get("questionName"));
		list.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, view(center, "lk_sdk_replay").getVisibility());
		assertEquals("昨天充了十元还没到账",
				((TextView) view(center, "lk_sdk_check_question_content")).getText().toString());
	}

	/** The floating bar's service button, as a player taps it: icon, then the toolbar's button. */
	private static void barService()
	{
		Harness.idle();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews())
			if (root.findViewWithTag("lk_sdk_floating_bar_icon") != null)
			{
				root.findViewWithTag("lk_sdk_floating_bar_icon").performClick();
				root.findViewWithTag("lk_sdk_floating_toolbar_service").performClick();
				return;
			}
		throw new AssertionError("no floating bar");
	}

	@Test
	public void serviceNeedsLoginAndShortOrEmptyQuestionIsNotSent()
	{
		ExampleActivity game = Harness.startGame();
		barService();
		assertEquals(string("lk_sdk_please_login"), toast());
		assertNull(follow(game));

		game.login();
		logIn(game, "lktest01", "123456");
		barService();
		LkCenterMainActivity center = serviceCenter(game);
		Map<String, String> last = StandInServer.lastQuestion();
		assertEquals(string("lk_sdk_question_title_limit"), submit(center, "充值问题", "昨天充了十元还没到账"));
		assertEquals(string("lk_sdk_question_content_limit"), submit(center, "充值没有到账啊", "没到账"));
		assertEquals(string("lk_sdk_input_hint_string"), submit(center, "", "昨天充了十元还没到账"));
		assertEquals(string("lk_sdk_input_hint_string"), submit(center, "充值没有到账啊", ""));
		assertSame(last, StandInServer.lastQuestion());
	}

	@Test
	public void hasBindPhoneAsksTheServer() throws Exception
	{
		AtomicReference<Boolean> bound = new AtomicReference<Boolean>();
		ExampleActivity game = loggedIn("lktest01", "123456");
		PluginInterface.getInstance().hasBindPhone(b -> bound.set(b));
		waitUntil("the answer", () -> bound.get() != null);
		assertTrue(bound.get());

		bound.set(null);
		game.logout();
		logIn(game, "lktest02", "654321");
		PluginInterface.getInstance().hasBindPhone(b -> bound.set(b));
		waitUntil("the answer", () -> bound.get() != null);
		assertEquals(Boolean.FALSE, bound.get());

		int asked = StandInServer.requests("/isBindPhoneNum");
		PluginInterface.getInstance().hasBindPhone(null);
		Thread.sleep(300);
		assertEquals(asked, StandInServer.requests("/isBindPhoneNum"));
	}
}
