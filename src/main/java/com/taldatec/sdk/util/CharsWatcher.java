/*
 * Drops every character outside the '!' to '~' range after each edit, replacing the text and
 * moving the cursor to the end only when something was dropped.
 */
package com.taldatec.sdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 账号、密码、验证码输入框的过滤：只保留可见的ASCII字符（字母、数字、符号），
 * 去掉空格、中文等其他字符
 */
public class CharsWatcher implements TextWatcher {

	/**
	 * 被过滤的输入框
	 */
	private EditText mEditText;

	public CharsWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		StringBuilder filtered = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (keep(c)) {
				filtered.append(c);
			}
		}
		// 替换后会再次回调本方法，那时内容已合法，不再改动
		if (filtered.length() != text.length()) {
			s.replace(0, s.length(), filtered);
			mEditText.setSelection(s.length());
		}
	}

	/**
	 * 是否保留该字符
	 */
	protected boolean keep(char c) {
		return c >= '!' && c <= '~';
	}
}
