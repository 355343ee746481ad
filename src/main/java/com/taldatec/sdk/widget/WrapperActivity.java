/*
 * Hosts SDK screens in a single activity. onCreate reads the int extra "function_code" and either
 * shows the matching dialog or sets the pay view as the activity's content. An unknown or missing
 * code finishes the activity at once. The nested QuitDialog can be shown by any activity: confirm
 * calls the quit listener stored in UserInforApplication, while cancel only brings the floating
 * bar back.
 */
package com.taldatec.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.pay.PayView;
import com.taldatec.sdk.platform.LoginDialog;
import com.taldatec.sdk.platform.LoginingDialog;
import com.taldatec.sdk.platform.QuickLoginDialog;
import com.taldatec.sdk.platform.ServiceDialog;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

/**
 * Hosts the SDK's screens: the extra "function_code" chooses the dialog or view it shows.
 * The dialogs finish this activity themselves once they are done; a dialog's dismiss alone
 * does not, because the dialogs dismiss themselves to hand over to one another (login ->
 * logining -> login ...).
 */
public class WrapperActivity extends Activity {

	private static final String TAG = "lksdk";

	/** 登录对话框 */
	public static final int FUNCTION_LOGIN = 65537;
	/** 首次登录：快速登录对话框 */
	public static final int FUNCTION_QUICK_LOGIN = 65538;
	/** 充值界面 */
	public static final int FUNCTION_PAY = 65540;
	/** 自动登录中对话框 */
	public static final int FUNCTION_LOGINING = 65542;
	/** 客服对话框 */
	public static final int FUNCTION_SERVICE = 65543;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Missing extras or a missing key give 0, which falls to the default branch. For example,
		// 65540 selects the pay view, which also receives the whole extras bundle.
		int functionCode = extras == null ? 0 : extras.getInt("function_code", 0);
		Log.i(TAG, "wrapper function code:" + functionCode);

		switch (functionCode) {
		case FUNCTION_LOGIN:
			new LoginDialog(this).show();
			break;
		case FUNCTION_QUICK_LOGIN:
			new QuickLoginDialog(this).show();
			break;
		case FUNCTION_PAY:
			// Only this case fills the activity's own content; the other cases show a dialog over
			// an empty activity.
			setContentView(new PayView(this, extras));
			break;
		case FUNCTION_LOGINING:
			new LoginingDialog(this).show();
			break;
		case FUNCTION_SERVICE:
			new ServiceDialog(this).show();
			break;
		default:
			Log.e(TAG, "unknown function code:" + functionCode);
			// Finishing here keeps an empty activity from staying on top.
			finish();
			break;
		}
	}

	/**
	 * 退出游戏确认对话框：确定 reports success to the quit listener set by LKSdkPlatform.quit;
	 * 取消 (or back) reports nothing and brings the floating bar back.
	 */
	public static class QuitDialog extends Dialog implements View.OnClickListener {

		private Activity mActivity;

		public QuitDialog(Activity activity) {
			// ResourceManager.init must have run first; otherwise the style id is 0 and Dialog
			// falls back to the default dialog theme.
			super(activity, ResourceManager.lk_sdk_dialog_style);
			mActivity = activity;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setCanceledOnTouchOutside(false);
			// Must be called before setContentView, because window features cannot be requested
			// once content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = getLayoutInflater().inflate(
					ResourceManager.getResId(mActivity, "layout", "lk_sdk_quit_dialog"), null);
			// Both widths are pixel sizes computed by ResourceManager.init: portrait uses the
			// dialog width, and any other orientation value uses the landscape hint width.
			int width;
			if (UserInforApplication.getInstance().getmScreenOrientation() ==
					Configuration.ORIENTATION_PORTRAIT) {
				width = ResourceManager.lk_sdk_dialog_layout_width;
			} else {
				width = ResourceManager.lk_sdk_hint_dialog_layout_width_orientation;
			}
			setContentView(view, new ViewGroup.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// The buttons are found by tag rather than by id, so the layout must carry these exact
			// tag strings; a missing tag gives null and a NullPointerException here.
			view.findViewWithTag("lk_sdk_quit_dialog_confirm").setOnClickListener(this);
			view.findViewWithTag("lk_sdk_quit_dialog_cancel").setOnClickListener(this);
			// The back key also cancels, so it restores the floating bar just like the cancel
			// button, while outside touches do nothing.
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LKSdkPlatform.getInstance().showFloatingBar();
				}
			});
		}

		@Override
		public void onClick(View v) {
			if ("lk_sdk_quit_dialog_confirm".equals(v.getTag())) {
				// dismiss does not run the cancel listener, so confirming does not bring the
				// floating bar back.
				dismiss();
				LKQuitListener listener = UserInforApplication.getInstance().getmQuitListener();
				if (listener != null) {
					// "1" is the only value this dialog ever reports.
					listener.onSuccess("1");
				}
			} else if ("lk_sdk_quit_dialog_cancel".equals(v.getTag())) {
				// cancel runs the cancel listener set in onCreate and then dismisses the dialog.
				cancel();
			}
		}
	}
}
