package com.taldatec.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.taldatec.sdk.util.ResourceManager;

/**
 * 闪屏：a full-screen dialog showing the splash image; LKSdkPlatform.init shows it and dismisses
 * it after a while.
 */
public class SplashPage extends Dialog {

	private Activity mActivity;

	public SplashPage(Activity activity) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(getLayoutInflater().inflate(
				ResourceManager.getResId(mActivity, "layout", "lk_sdk_splash_layout"), null));
	}
}
