/*
 * Drives the user center's pay record screen under Robolectric and reads what its list shows.
 * payRecord logs in, opens the user center and then the record screen, each step taking the
 * activity the one before it started. rows turns the list's adapter into plain strings so the
 * tests can compare order, amount, state and the red marking. One test checks the first page,
 * loading more by pulling up, and the hidden empty sign; the other checks an account with no
 * orders.
 */
package com.lk.sdk;

import static com.lk.sdk.Harness.click;
import static com.lk.sdk.Harness.follow;
import static com.lk.sdk.Harness.loggedIn;
import static com.lk.sdk.Harness.pullUp;
import static com.lk.sdk.Harness.text;
import static com.lk.sdk.Harness.view;
import static com.lk.sdk.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

/** The user center's pay record lists the account's orders and loads more at the list's end. */
@RunWith(RobolectricTestRunner.class)
public class PayRecordTest
{
	/** Logs in as the player does, opens the user center and its pay record screen. */
	private static Activity payRecord(String user, String password)
	{
		ExampleActivity game = loggedIn(user, password);
		game.userCenter();
		Activity center = follow(game);
		click(center, "lk_sdk_pay_record_imagebutton");
		return follow(center);
	}

	/** The rows the list shows: "order money state", state followed by "red" when shown in red. */
	private static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter for its header and
		// footer; unwrapping keeps those extra views out of the result, so the count matches the
		// orders alone.
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		if (adapter == null)
			return rows;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// A null recycled view asks the adapter for a new row for each index, so rows can be
			// read even when they are not on screen.
			View row = adapter.getView(i, null, list);
			TextView state = (TextView) row.findViewWithTag("lk_sdk_pay_record_state");
			// Only this exact color value adds " red"; any other color, even a close one, leaves
			// the state without it.
			rows.add(((TextView) row.findViewWithTag("lk_sdk_payid")).getText() + " "
					+ ((TextView) row.findViewWithTag("lk_sdk_pay_record_number")).getText() + " "
					+ state.getText() + (state.getCurrentTextColor() == 0xFFE53935 ? " red" : ""));
		}
		return rows;
	}

	@Test
	public void listsTheOrdersFailedInRedAndLoadsMoreAtTheEnd()
	{
		Activity record = payRecord("lktest01", "123456");
		assertEquals("lktest01", text(record, "lk_sdk_payrecord_currentaccount"));
		PullToRefreshListView pull = (PullToRefreshListView) view(record, "lk_sdk_custom_listview");
		ListView list = pull.getRefreshableView();
		// rows is rebuilt on every poll, so the wait ends as soon as the first page's orders reach
		// the adapter.
		waitUntil("the first page", () -> !rows(list).isEmpty());
		List<String> first = rows(list);
		// The first page holds exactly five orders, which is why the later wait for more than five
		// proves that pulling up added a page.
		assertEquals(first.toString(), 5, first.size());
		assertTrue(first.toString(), first.contains("LK20241007 100 充值成功"));

		pullUp(pull);
		waitUntil("the next page", () -> rows(list).size() > 5);
		List<String> all = rows(list);
		assertTrue(all.toString(), all.contains("LK20241003 5 充值失败 red"));
		assertTrue(all.toString(), all.contains("LK20241001 10 充值成功"));
		// With orders listed, the empty sign stays gone after the second page too.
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
