/*
 * Supplies CharsWatcher with a keep test that accepts only the ASCII digits '0' to '9' for the
 * given EditText.
 */
package com.taldatec.sdk.util;

import android.widget.EditText;

/**
 * 数字输入框（手机号、证件号、年月日）的过滤：只保留0-9
 */
public class DigitWatcher extends CharsWatcher {

	public DigitWatcher(EditText editText) {
		super(editText);
	}

	@Override
	protected boolean keep(char c) {
		return c >= '0' && c <= '9';
	}
}
