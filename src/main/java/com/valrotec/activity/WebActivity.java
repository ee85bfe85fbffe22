/*
 * Generic page that loads the URL from the intent extra "url" into the web view, and shows a toast
 * and closes itself when that value is empty or not a valid URL.
 */
package com.valrotec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.smtt.sdk.URLUtil;
import com.valrotec.R;
import com.valrotec.view.ProgressWebView;

/**
 * 通用网页
 */
public class WebActivity extends BaseWebActivity {

	private void loadUrlFromIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			showToast("传递的数据为空");
		} else {
			currentUrl = intent.getStringExtra("url");
			if (TextUtils.isEmpty(currentUrl) || !URLUtil.isValidUrl(currentUrl)) {
				showToast("url格式不正确");
				finish();
			} else {
				setupWebView();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reuses the user center layout, which holds the webView id.
		setContentView(R.layout.activity_user_center);
		super.onCreate(savedInstanceState);
		webView = (ProgressWebView) findViewById(R.id.webView);
		loadUrlFromIntent();
		setupBackButton();
	}

}
