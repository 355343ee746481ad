/*
 * Shows a customer-service dialog hosted by a WrapperActivity. The online-service button opens
 * LkCenterMainActivity with the extra showActivity set to gmOnline. The close button and the back
 * key instead show the SDK floating bar again. Every path that leaves the dialog dismisses it and
 * finishes the hosting activity.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.widget.WrapperActivity;

/**
 * 客服界面
 */
public class ServiceDialog extends Dialog implements View.OnClickListener {

	private ImageButton    mClose;
	private Button         mOnlineGM;         // 在线客服
	private WrapperActivity mWrapperActivity;

	/**
	 * The activity must be a WrapperActivity, because it is kept for starting the next screen and
	 * for finishing when the dialog closes.
	 */
	public ServiceDialog(Activity activity) {
		super(activity, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = (WrapperActivity) activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_service_dialog_xml, null);
		setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		mOnlineGM = (Button) view.findViewWithTag("lk_sdk_online_gm");
		// The close button is located by the tag lk_sdk_bind_mobile_close, which onClick must test
		// for as well.
		mClose = (ImageButton) view.findViewWithTag("lk_sdk_bind_mobile_close");
		mOnlineGM.setOnClickListener(this);
		mClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag().equals("lk_sdk_online_gm")) {
			// Starts the service screen first, then dismisses and finishes the host; the floating
			// bar is not shown again on this path.
			Intent intent = new Intent(mWrapperActivity, LkCenterMainActivity.class);
			intent.putExtra("showActivity", "gmOnline");
			mWrapperActivity.startActivity(intent);
			dismiss();
			mWrapperActivity.finish();
		} else if (v.getTag().equals("lk_sdk_bind_mobile_close")) {
			LKSdkPlatform.getInstance().showFloatingBar();
			dismiss();
			mWrapperActivity.finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press acts; the event still reaches the base class afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			LKSdkPlatform.getInstance().showFloatingBar();
			dismiss();
			mWrapperActivity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
