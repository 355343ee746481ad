/*
 * Checks the customer service center and the bound-phone query against the test server.
 * serviceCenter expects the wrapper activity showing a ServiceDialog, taps its online button and
 * returns the LkCenterMainActivity that the wrapper starts; submit types a title and text, sends
 * them and returns the toast. The values given to initService have to arrive in the posted
 * question together with the account, question type, title and text. Other tests check that
 * service needs a login, that invalid questions are not sent, and that hasBindPhone answers by
 * account and sends no request for a null callback.
 */
package com.lk.sdk;

import static com.lk.sdk.Harness.barWindow;
import static com.lk.sdk.Harness.click;
import static com.lk.sdk.Harness.dialog;
import static com.lk.sdk.Harness.follow;
import static com.lk.sdk.Harness.logIn;
import static com.lk.sdk.Harness.loggedIn;
import static com.lk.sdk.Harness.string;
import static com.lk.sdk.Harness.text;
import static com.lk.sdk.Harness.toast;
import static com.lk.sdk.Harness.type;
import static com.lk.sdk.Harness.view;
import static com.lk.sdk.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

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
import org.robolectric.shadows.ShadowToast;

/** Customer service, fed by initService, and the bound-phone query. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest
{
	/** The service dialog's online button opens the service center. */
	private static LkCenterMainActivity serviceCenter(Activity from)
	{
		// Service is shown through a WrapperActivity hosting the ServiceDialog; the center is
		// started from that wrapper, not from the game.
		Activity wrapper = follow(from);
		assertTrue(wrapper instanceof WrapperActivity);
		assertTrue(dialog() instanceof ServiceDialog);
		click(dialog(), "lk_sdk_online_gm");
		return (LkCenterMainActivity) follow(wrapper);
	}

	private static String submit(Activity center, String title, String text)
	{
		// Clearing earlier toasts makes the returned toast belong to this submission rather than
		// to an earlier step.
		ShadowToast.reset();
		type(center, "lk_sdk_question_title", title);
		type(center, "lk_sdk_question_content", text);
		view(center, "lk_sdk_submit_question").performClick();
		return toast();
	}

	@Test
	public void serviceSubmitsAQuestionOfTheChosenTypeAndListsIt()
	{
		ExampleActivity game = loggedIn("lktest01", "123456");
		// Called after login and before service; the three values come back below as gameRole,
		// gameServer and playerId of the posted question.
		PlatformState.getInstance().initService("战士01", "s3", "p42");
		LKSdkPlatform.getInstance().service(game);
		LkCenterMainActivity center = serviceCenter(game);

		((RadioButton) center.findViewById(center.getResources().getIdentifier(
				"lk_sdk_question_recharge", "id", center.getPackageName()))).performClick();
		// The recharge type is chosen before typing, and the question is sent with that type's id,
		// 1003.
		submit(center, "充值没有到账啊", "昨天充了十元还没到账");
		waitUntil("the question's answer", () -> string("lk_sdk_submit_service_success").equals(toast()));
		Map<String, String> q = StandInServer.lastQuestion();
		assertEquals("lktest01", q.get("playerAccount"));
		assertEquals("1003", q.get("questionTypeId"));
		assertEquals("充值没有到账啊", q.get("questionType"));
		assertEquals("昨天充了十元还没到账", q.get("questionText"));
		// what initService was given
		assertEquals("战士01", q.get("gameRole"));
		assertEquals("s3", q.get("gameServer"));
		assertEquals("p42", q.get("playerId"));
		// A successful submit empties the title field.
		assertEquals("", text(center, "lk_sdk_question_title"));

		((RadioButton) center.findViewById(center.getResources().getIdentifier(
				"lk_sdk_check_question", "id", center.getPackageName()))).performClick();
		// On the check tab the list of asked questions shows; its first item carries the title
		// under questionName, and tapping it shows the reply panel with the question's text.
		ListView list = (ListView) view(center, "lk_sdk_question_list");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("充值没有到账啊", ((Map<?, ?>) list.getAdapter().getItem(0)).get("questionName"));
		list.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, view(center, "lk_sdk_replay").getVisibility());
		assertEquals("昨天充了十元还没到账", text(center, "lk_sdk_check_question_content"));
	}

	/** The floating bar's service button, as a player taps it: icon, then the toolbar's button. */
	private static void barService()
	{
		// A null root means the floating bar is not shown, which is turned into a failure with a
		// clear message.
		View root = barWindow();
		if (root == null)
			throw new AssertionError("no floating bar");
		// Icon first, then the toolbar button, the order a player taps them in.
		root.findViewWithTag("lk_sdk_floating_bar_icon").performClick();
		root.findViewWithTag("lk_sdk_floating_toolbar_service").performClick();
	}

	@Test
	public void serviceNeedsLoginAndShortOrEmptyQuestionIsNotSent()
	{
		ExampleActivity game = Harness.startGame();
		barService();
		assertEquals(string("lk_sdk_please_login"), toast());
		// Without a login the bar only toasts and starts nothing, which follow reports as null.
		assertNull(follow(game));

		game.login();
		logIn(game, "lktest01", "123456");
		barService();
		LkCenterMainActivity center = serviceCenter(game);
		// Kept for comparison by reference: if any of the four refused submits had posted a
		// question, lastQuestion would return a different object.
		Map<String, String> last = StandInServer.lastQuestion();
		// The refused title has four characters against the accepted seven, and the refused
		// content three against ten; an empty title or content gets the general input hint instead
		// of a length toast.
		assertEquals(string("lk_sdk_question_title_limit"), submit(center, "充值问题", "昨天充了十元还没到账"));
		assertEquals(string("lk_sdk_question_content_limit"), submit(center, "充值没有到账啊", "没到账"));
		assertEquals(string("lk_sdk_input_hint_string"), submit(center, "", "昨天充了十元还没到账"));
		assertEquals(string("lk_sdk_input_hint_string"), submit(center, "充值没有到账啊", ""));
		assertSame(last, StandInServer.lastQuestion());
	}

	@Test
	public void hasBindPhoneAsksTheServer() throws Exception
	{
		// AtomicReference lets the callbacks hand a result to the test thread; null means no
		// answer yet, which is why it is reset between the two queries.
		AtomicReference<Boolean> bound = new AtomicReference<Boolean>();
		ExampleActivity game = loggedIn("lktest01", "123456");
		PluginInterface.getInstance().hasBindPhone(b -> bound.set(b));
		waitUntil("the answer", () -> bound.get() != null);
		// lktest01 has a phone bound and lktest02 has none.
		assertTrue(bound.get());

		bound.set(null);
		game.logout();
		logIn(game, "lktest02", "654321");
		PluginInterface.getInstance().hasBindPhone(b -> bound.set(b));
		waitUntil("the answer", () -> bound.get() != null);
		assertEquals(Boolean.FALSE, bound.get());

		// Counting requests before and after shows that a null callback sends nothing; the 300 ms
		// sleep gives a request time to arrive if one were sent.
		int asked = StandInServer.requests("/isBindPhoneNum");
		PluginInterface.getInstance().hasBindPhone(null);
		Thread.sleep(300);
		assertEquals(asked, StandInServer.requests("/isBindPhoneNum"));
	}
}
