/*
 * Puts a floating button in its own application window at one corner. The constructor builds a
 * horizontal LinearLayout holding the icon and a collapsed toolbar; create adds it through
 * WindowManager, and hide removes it. Tapping the icon toggles the toolbar, and each toolbar
 * button collapses it and calls into LKSdkPlatform with the stored context. mShowing tracks
 * whether the bar is attached, so show and hide can each be called repeatedly without adding or
 * removing twice.
 */
package com.taldatec.sdk.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.util.ResourceManager;

/**
 * 浮标：a small button floating over the game at one corner of the screen, in a window of its
 * own (WindowManager, TYPE_APPLICATION). Tapping it opens or closes a small toolbar whose
 * buttons open the user center, the forum and the customer service.
 */
public class LKFloatingBar {

	private static final String TAG = "lksdk";

	/** Size of the floating button, in dp. */
	private static final int ICON_SIZE_DP = 48;

	public enum POSITION {
		LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
	}

	private Context mContext;
	private POSITION mPosition;
	private WindowManager mWindowManager;
	private LinearLayout mBar;
	private View mToolbar;
	private boolean mShowing = false;

	/**
	 * Creates the floating bar at the given corner and shows it.
	 */
	public static LKFloatingBar create(Context context, POSITION position) {
		LKFloatingBar bar = new LKFloatingBar(context, position);
		bar.show();
		return bar;
	}

	private LKFloatingBar(Context context, POSITION position) {
		mContext = context;
		mPosition = position;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// The corner's side decides both the toolbar background and which side of the icon the
		// toolbar sits on.
		boolean onRight = position == POSITION.RIGHT_TOP || position == POSITION.RIGHT_BOTTOM;

		ImageButton icon = new ImageButton(context);
		icon.setTag("lk_sdk_floating_bar_icon");
		icon.setBackgroundResource(ResourceManager.getResId(context, "drawable",
				"lk_sdk_floating_view_icon"));
		// Converts the dp size to pixels for the current screen; at density 2.0, 48 dp gives 96
		// px.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE_DP,
				context.getResources().getDisplayMetrics());
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mToolbar.getVisibility() == View.VISIBLE) {
					mToolbar.setVisibility(View.GONE);
				} else {
					mToolbar.setVisibility(View.VISIBLE);
				}
			}
		});

		mToolbar = LayoutInflater.from(context).inflate(
				ResourceManager.getResId(context, "layout", "lk_sdk_floating_toolbar_layout"), null);
		mToolbar.setBackgroundResource(ResourceManager.getResId(context, "drawable",
				onRight ? "lk_sdk_floating_view_toolbar_bg_right"
						: "lk_sdk_floating_view_toolbar_bg_left"));
		// Starts collapsed so that only the icon shows until the first tap.
		mToolbar.setVisibility(View.GONE);
		mToolbar.findViewWithTag("lk_sdk_floating_toolbar_usercenter").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mToolbar.setVisibility(View.GONE);
						LKSdkPlatform.getInstance().userCenter(mContext);
					}
				});
		mToolbar.findViewWithTag("lk_sdk_floating_toolbar_forum").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mToolbar.setVisibility(View.GONE);
						LKSdkPlatform.getInstance().forum(mContext);
					}
				});
		mToolbar.findViewWithTag("lk_sdk_floating_toolbar_service").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mToolbar.setVisibility(View.GONE);
						LKSdkPlatform.getInstance().service(mContext);
					}
				});

		// the toolbar opens towards the middle of the screen
		mBar = new LinearLayout(context);
		mBar.setOrientation(LinearLayout.HORIZONTAL);
		mBar.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
		LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// On the right the toolbar is added before the icon, so it lies to the icon's left; on the
		// left it is added after the icon, so it lies to the right.
		if (onRight) {
			mBar.addView(mToolbar, toolbarParams);
			mBar.addView(icon, iconParams);
		} else {
			mBar.addView(icon, iconParams);
			mBar.addView(mToolbar, toolbarParams);
		}
	}

	private WindowManager.LayoutParams getLayoutParams() {
		// WRAP_CONTENT keeps the window only as large as the bar, and FLAG_NOT_FOCUSABLE keeps key
		// input with the window underneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Gravity pins the window to the chosen corner; LEFT_BOTTOM and any unmatched value end up
		// bottom-left.
		switch (mPosition) {
		case LEFT_TOP:
			params.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case RIGHT_TOP:
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		case RIGHT_BOTTOM:
			params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case LEFT_BOTTOM:
		default:
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		}
		return params;
	}

	public void show() {
		if (mShowing) return;
		try {
			mWindowManager.addView(mBar, getLayoutParams());
			// Set only after addView succeeds, so a failed add leaves the bar marked hidden and a
			// later show retries.
			mShowing = true;
		} catch (Exception e) {
			// e.g. the context has no window to float over
			Log.e(TAG, "floating bar not shown", e);
		}
	}

	public void hide() {
		if (!mShowing) return;
		// Collapsing first means the bar reappears with only the icon after the next show.
		mToolbar.setVisibility(View.GONE);
		try {
			mWindowManager.removeView(mBar);
		} catch (Exception e) {
			Log.e(TAG, "floating bar not removed", e);
		}
		// Cleared even when removeView throws, so the next show will try to add the bar again.
		mShowing = false;
	}

	public boolean isShowing() {
		return mShowing;
	}
}
