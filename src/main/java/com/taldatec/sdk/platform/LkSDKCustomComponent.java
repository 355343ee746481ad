/*
 * Builds a horizontal, vertically centred row by inflating the lk_sdk_custom_component layout into
 * itself. It then finds three children by tag so callers can fill them from code: an icon
 * ImageView, a TextView and a right-hand ImageView.
 */
package com.taldatec.sdk.platform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatec.sdk.util.ResourceManager;

/**
 * 用户中心的功能条目：左边图标，中间文字，右边箭头，整条可点击。
 * <p/>
 * 在布局中按 tag 使用（如 lk_sdk_modify_password），内容由代码设置。
 */
public class LkSDKCustomComponent extends LinearLayout {

	private ImageView mIcon;
	private TextView mText;
	private ImageView mNext;

	public LkSDKCustomComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// attachToRoot is true, so the inflated views become children of this LinearLayout and
		// follow its orientation. The tag lookups below return null if the layout lacks those
		// tags.
		LayoutInflater.from(context).inflate(
				ResourceManager.getResId(context, "layout", "lk_sdk_custom_component"), this, true);
		mIcon = (ImageView) findViewWithTag("lk_sdk_custom_component_icon");
		mText = (TextView) findViewWithTag("lk_sdk_custom_component_text");
		mNext = (ImageView) findViewWithTag("lk_sdk_custom_component_next");
	}

	/**
	 * 设置左边的图标
	 * @param resId 图片资源id
	 */
	public void setImageviewResource(int resId) {
		mIcon.setImageResource(resId);
	}

	/**
	 * 设置右边的箭头图片
	 * @param resId 图片资源id
	 */
	public void setImageResource(int resId) {
		mNext.setImageResource(resId);
	}

	/**
	 * 设置条目文字
	 * @param text 文字
	 */
	public void setTextViewText(String text) {
		mText.setText(text);
	}
}
