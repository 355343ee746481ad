/*
 * Builds the account-management page: getView inflates it, shows the current passport name and
 * fills a list of the other accounts stored in the local database. Each row's delete button opens
 * a confirmation dialog; confirming removes that username from the database and rebuilds the rows
 * from a fresh query. getView must run first, because it sets the activity and list container the
 * other methods use.
 */
package com.taldatec.sdk.platform.center;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.pay.zfb.BaseHelper;
import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

import java.util.List;

/**
 * 账号管理：列出本机保存的其他账号，确认后删除。
 */
public class AccountManager {

	private Activity mActivity;
	private LinearLayout mAccountList;

	public View getView(Activity activity) {
		mActivity = activity;
		View view = BaseHelper.getView("lk_sdk_user_center_account_manager", activity);
		TextView passportTextView = (TextView) view.findViewWithTag("lk_sdk_passport");
		passportTextView.setText(UserInforApplication.getInstance().getmPassportName());
		// The page sits in a ScrollView, so the accounts are rows of a LinearLayout, not a ListView.
		mAccountList = (LinearLayout) view.findViewWithTag("lk_sdk_account_list");
		showAccounts();
		return view;
	}

	/**
	 * 显示本机保存的账号，当前账号除外
	 */
	private void showAccounts() {
		// Clearing first lets this run again after a deletion without leaving stale or duplicate
		// rows.
		mAccountList.removeAllViews();
		// The database is opened only for the query and closed before any views are built.
		DBManager dbManager = new DBManager(mActivity);
		List<UserBean> historyList = dbManager.queryUserBean();
		dbManager.closeDB();
		String current = UserInforApplication.getInstance().getmPassportName();
		for (UserBean user : historyList) {
			// Final so that each row's click listener captures its own username.
			final String username = user.getUsername();
			// Skipping the signed-in account keeps it from being offered for deletion here; with
			// two saved accounts, one of them current, one row is shown.
			if (username.equals(current)) {
				continue;
			}
			View item = mActivity.getLayoutInflater().inflate(
					ResourceManager.lk_sdk_list_manager_xml, null);
			((TextView) item.findViewWithTag("lk_sdk_useraccount_tag_label")).setText(
					mActivity.getString(ResourceManager.lk_sdk_lkid_label));
			((TextView) item.findViewWithTag("lk_sdk_useraccount_tag")).setText(username);
			item.findViewWithTag("lk_sdk_delete_button").setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDeleteDialog(username);
						}
					});
			mAccountList.addView(item);
		}
	}

	/**
	 * 删除账号确认框
	 * @param username 要删除的账号
	 */
	private void showDeleteDialog(final String username) {
		final Dialog dialog = new Dialog(mActivity, ResourceManager.lk_sdk_dialog_style);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = mActivity.getLayoutInflater().inflate(
				ResourceManager.lk_sdk_custom_hint_dialog_xml, null);
		dialog.setContentView(view, new RelativeLayout.LayoutParams(
				ResourceManager.lk_sdk_hint_dialog_layout_width,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((TextView) view.findViewWithTag("lk_sdk_custom_hint_dialog_useraccount"))
				.setText(username + "?");
		view.findViewWithTag("lk_sdk_custom_dialog_cancel_delete").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		view.findViewWithTag("lk_sdk_custom_dialog_confirm_delete").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DBManager dbManager = new DBManager(mActivity);
						dbManager.deleteByUserName(username);
						dbManager.closeDB();
						// Rebuilding the list after the delete makes the removed account's row
						// disappear while the page stays open.
						showAccounts();
						dialog.dismiss();
					}
				});
		dialog.show();
	}
}
