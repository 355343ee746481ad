package com.taldatec.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.taldatec.sdk.util.ResourceManager;

/**
 * A view holding a WebView that loads the given address; the pages it links to open in the same
 * view. An empty address loads nothing.
 */
public class WebViewWrapper extends FrameLayout {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	public WebViewWrapper(Context context, String url) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				ResourceManager.getResId(context, "layout", "lk_sdk_webview_layout"), this, false);
		addView(view);

		mWebView = (WebView) view.findViewWithTag("lk_sdk_webview");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}
}
