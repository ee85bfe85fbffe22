/*
 * Shows the user's account page in a pull-to-refresh web view. onCreate sets the my_account title
 * and wires the left button and the refresh listener. loadAccountPage then loads
 * ApiUrls.ACCOUNT_PAGE_URL through a ProgressWebViewClient that sends page events to the callbacks
 * here. Those callbacks keep currentUrl, end the refresh state and copy the page title. A
 * RESULT_OK from another activity reloads currentUrl, and back walks web history before finishing.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import com.tencent.smtt.sdk.WebView;

import com.valrotec.R;
import com.valrotec.data.ApiUrls;
import com.valrotec.callback.RefreshListener;
import com.valrotec.callback.WebEventListener;
import com.valrotec.view.ProgressWebView;
import com.valrotec.view.RefreshableWebView;
import com.valrotec.web.ProgressWebViewClient;

/**
 * <br>
 * <font color="#ff0000">该界面用于显示用户的账户信息</font><br>
 * 
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener,
		RefreshListener, WebEventListener {
	/**
	 * Starts as the account URL and then follows each page start.
	 */
	private String currentUrl;
	private ProgressWebView webView;
	private RefreshableWebView refreshView;

	private void loadUrl(String url) {
		webView.setWebViewClient(new ProgressWebViewClient(this, this));
		webView.configureSettings(this);
		webView.loadPage(url);
	}

	private void loadAccountPage() {
		// Set before the load, so a result arriving before any page starts still reloads the
		// account page.
		currentUrl = ApiUrls.ACCOUNT_PAGE_URL;
		loadUrl(currentUrl);
	}

	private void goBackOrFinish() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			// Plain finish once web history is exhausted.
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// Refresh reloads the web view's own current URL.
		webView.loadPage(webView.getUrl());
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// A failed load still ends the refresh state.
		refreshView.finishRefreshing();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		currentUrl = url;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		refreshView.finishRefreshing();
		String title = view.getTitle();
		// Keeps the my_account title when the page has none.
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		// Gives focus to the web view after every finished load.
		webView.requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only on RESULT_OK, and only when the web view exists.
		if (Activity.RESULT_OK == resultCode && webView != null) {
			webView.loadPage(currentUrl);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			goBackOrFinish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_title_webview);
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.my_account);
		findViewById(R.id.btn_left).setOnClickListener(this);
		webView = (ProgressWebView) findViewById(R.id.web);
		refreshView = (RefreshableWebView) findViewById(R.id.refresh);
		refreshView.setListener(this);
		loadAccountPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed and routed like the left button.
			goBackOrFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
