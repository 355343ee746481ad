/*
 * Starts the game with a chosen SIM operator code, asks it to pay for 600 of an item for an
 * account, and checks the pay screen the game opens. pay sets the operator before calling pay;
 * chooseFaceValue opens the amount dialog, taps one entry and lets pending work run. The tests
 * cover an order that is made and then reported to the game as cancelled, an order the server
 * refuses, and a SIM code with no pay channel.
 */
package com.lk.sdk;

import static com.lk.sdk.Harness.called;
import static com.lk.sdk.Harness.click;
import static com.lk.sdk.Harness.dialog;
import static com.lk.sdk.Harness.follow;
import static com.lk.sdk.Harness.startGame;
import static com.lk.sdk.Harness.text;
import static com.lk.sdk.Harness.toast;
import static com.lk.sdk.Harness.view;
import static com.lk.sdk.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game pays through the SMS channel of the SIM's carrier. */
@RunWith(RobolectricTestRunner.class)
public class PayTest
{
	private static Activity pay(String simOperator, String account)
	{
		ExampleActivity game = startGame();
		// Set before pay is called, so the pay screen that pay starts already sees this operator.
		shadowOf(game.getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
		game.pay("600", "元宝", account);
		return follow(game);
	}

	private static void chooseFaceValue(Activity pay, int position)
	{
		click(pay, "lk_sdk_pay_amount");
		ListView faces = (ListView) view(dialog(), "lk_sdk_pay_choose_list");
		// performItemClick with a null view still reaches the list's item click listener with this
		// position and id.
		faces.performItemClick(null, position, position);
		Harness.idle();
	}

	@Test
	public void smsPayGetsAnOrderAndReportsTheUnpaidBillingAsCancel()
	{
		Activity pay = pay("46000", "lktest01");
		assertEquals("lktest01", text(pay, "lk_sdk_pay_player_account"));
		// Until a face value is chosen, the hint shows 0 of the item; the wait ends once the ratio
		// text from the server is in place.
		waitUntil("the server's ratio",
				() -> text(pay, "lk_sdk_pay_product_hint").equals("获得0元宝(1元=10元宝)"));

		view(pay, "lk_sdk_pay_btn_confirm").performClick();
		// Confirming with no amount only toasts and sends no result to the game.
		assertEquals("请选择支付金额", toast());
		assertFalse(called("onPayFinish"));

		chooseFaceValue(pay, 1);
		// Entry 1 of the five face values is 10 yuan; at 10 items per yuan the hint reads 100,
		// while the charge shown is 20.
		assertEquals(5, ((ListView) view(dialog(), "lk_sdk_pay_choose_list")).getCount());
		assertFalse(dialog().isShowing());
		assertEquals("10元", text(pay, "lk_sdk_pay_amount"));
		assertEquals("实际扣费：20元", text(pay, "lk_sdk_pay_real_amount"));
		assertEquals("获得100元宝(1元=10元宝)", text(pay, "lk_sdk_pay_product_hint"));

		view(pay, "lk_sdk_pay_btn_confirm").performClick();
		waitUntil("onPayFinish", () -> called("onPayFinish"));
		// The billing is never paid in the test, so the SDK reports CANCEL, toasts the failure and
		// closes the screen.
		assertTrue(BasePlatformState.CALLS.toString(), called("onPayFinish(CANCEL"));
		assertEquals("支付失败", toast());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void refusedOrderGivesItsToastAndKeepsTheViewOpen()
	{
		Activity pay = pay("46001", "nobody01");
		chooseFaceValue(pay, 0);
		assertEquals("5元", text(pay, "lk_sdk_pay_amount"));
		View confirm = view(pay, "lk_sdk_pay_btn_confirm");
		confirm.performClick();
		waitUntil("the order failure", () -> "获取订单失败，请稍后再试".equals(toast()));
		// A refused order leaves confirm enabled and the screen open so the player can try again,
		// and no result goes to the game.
		assertTrue(confirm.isEnabled());
		assertFalse(pay.isFinishing());
		assertFalse(called("onPayFinish"));
	}

	@Test
	public void unknownSimShowsNoChannelAndClosingReportsCancel()
	{
		Activity pay = pay("31026", "lktest01");
		assertEquals(View.VISIBLE, view(pay, "lk_sdk_pay_channel_hint").getVisibility());
		// With no channel, the amount field is not in the view tree at all, and confirm stays
		// disabled.
		assertTrue(pay.getWindow().getDecorView().findViewWithTag("lk_sdk_pay_amount") == null);
		assertFalse(view(pay, "lk_sdk_pay_btn_confirm").isEnabled());

		view(pay, "lk_sdk_pay_title_back_btn").performClick();
		Harness.idle();
		assertTrue(pay.isFinishing());
		// Closing from the title's back button counts as a cancelled payment for the game.
		assertTrue(BasePlatformState.CALLS.toString(), called("onPayFinish(CANCEL"));
	}
}
