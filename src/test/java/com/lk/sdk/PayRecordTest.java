package com.lk.sdk;

import static com.lk.sdk.Harness.called;
import static com.lk.sdk.Harness.click;
import static com.lk.sdk.Harness.dialog;
import static com.lk.sdk.Harness.follow;
import static com.lk.sdk.Harness.startGame;
import static com.lk.sdk.Harness.type;
import static com.lk.sdk.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: the user center's pay record lists the account's orders and loads more at the list's end. */
@RunWith(RobolectricTestRunner.class)
public class PayRecordTest
{
	/** Logs in as the player does, opens the user center and its pay record screen. */
	private static Activity payRecord(String user, String password)
	{
		ExampleActivity game = startGame();
		game.login();
		follow(game);
		Dialog login = dialog();
		if (login.getWindow().getDecorView().findViewWithTag("lk_sdk_quick_login_register") != null)
		{
			click(login, "lk_sdk_quick_login_register");
			login = dialog();
		}
		type(login, "lk_sdk_login_dialog_userid_edittext", user);
		type(login, "lk_sdk_login_dialog_password_edittext", password);
		click(login, "lk_sdk_login_dialog_login_button");
		waitUntil("onLoginFinish", () -> called("onLoginFinish"));

		game.userCenter();
		Activity center = follow(game);
		center.getWindow().getDecorView().findViewWithTag("lk_sdk_pay_record_imagebutton").performClick();
		return follow(center);
	}

	private static View view(Activity activity, String tag)
	{
		View view = activity.getWindow().getDecorView().findViewWithTag(tag);
		if (view == null)
			throw new AssertionError("no view tagged " + tag);
		return view;
	}

	/** The rows the list shows: "order money state", state followed by "red" when shown in red. */
	private static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		if (adapter == null)
			return rows;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View row = adapter.getView(i, null, list);
			TextView state = (TextView) row.findViewWithTag("lk_sdk_pay_record_state");
			rows.add(((TextView) row.findViewWithTag("lk_sdk_payid")).getText() + " "
					+ ((TextView) row.findViewWithTag("lk_sdk_pay_record_number")).getText() + " "
					+ state.getText() + (state.getCurrentTextColor() == 0xFFE53935 ? " red" : ""));
		}
		return rows;
	}

	/** Drags the list up from its end, as a player pulls for more. */
	private static void pullUp(View list)
	{
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
		Harness.idle();
	}

	@Test
	public void listsTheOrdersFailedInRedAndLoadsMoreAtTheEnd()
	{
		Activity record = payRecord("lktest01", "123456");
		assertEquals("lktest01",
				((TextView) view(record, "lk_sdk_payrecord_currentaccount")).getText().toString());
		PullToRefreshListView pull = (PullToRefreshListView) view(record, "lk_sdk_custom_listview");
		ListView list = pull.getRefreshableView();
		waitUntil("the first page", () -> !rows(list).isEmpty());
		List<String> first = rows(list);
		assertEquals(first.toString(), 5, first.size());
		assertTrue(first.toString(), first.contains("LK20241007 100 充值成功"));

		pullUp(pull);
		waitUntil("the next page", () -> rows(list).size() > 5);
		List<String> all = rows(list);
		assertTrue(all.toString(), all.contains("LK20241003 5 充值失败 red"));
		assertTrue(all.toString(), all.contains("LK20241001 10 充值成功"));
		assertEquals(View.GONE, view(record, "lk_sdk_pay_history_null_icon").getVisibility());
	}

	@Test
	public void showsTheEmptySignWithoutOrders()
	{
		Activity record = payRecord("lktest02", "654321");
		View empty = view(record, "lk_sdk_pay_history_null_icon");
		waitUntil("the empty sign", () -> empty.getVisibility() == View.VISIBLE);
		assertTrue(rows(((PullToRefreshListView) view(record, "lk_sdk_custom_listview"))
				.getRefreshableView()).isEmpty());
	}
}
