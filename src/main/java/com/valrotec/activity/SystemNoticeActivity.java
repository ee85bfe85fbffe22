/*
 * Shows the notice page in a pull-to-refresh web view and, once a page loads, uses its non-empty
 * title as the screen title. The activity is both the refresh listener and the page-event
 * listener. Each started page URL is recorded in currentUrl. A finished page or an error ends the
 * refresh animation. Back, whether the key or the header button, first steps back through web
 * history and closes the activity only when there is none. A RESULT_OK from a started activity
 * reloads the recorded page.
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
import com.valrotec.web.ProgressWebViewClient;
import com.valrotec.view.ProgressWebView;
import com.valrotec.view.RefreshableWebView;

public class SystemNoticeActivity extends BaseActivity implements View.OnClickListener, RefreshListener,
		WebEventListener {

	private ProgressWebView webView;
	private RefreshableWebView refreshView;
	private String currentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ycsd_layout_webview);
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.system_notice);
		findViewById(R.id.img_back).setOnClickListener(this);
		webView = (ProgressWebView) findViewById(R.id.web_webview);
		refreshView = (RefreshableWebView) findViewById(R.id.refresh_webview);
		refreshView.setListener(this);
		loadNoticePage();
	}

	private void loadUrl(String url) {
		// This activity serves as the client's listener for the page callbacks implemented below.
		webView.setWebViewClient(new ProgressWebViewClient(this, this));
		webView.configureSettings(this);
		webView.loadPage(url);
	}

	private void loadNoticePage() {
		currentUrl = ApiUrls.NOTICE_PAGE_URL;
		loadUrl(currentUrl);
	}

	private void goBackOrFinish() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled, even when it finishes the activity; other keys go to
		// the superclass.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackOrFinish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			goBackOrFinish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the web view load every link itself.
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Runs for every finished page, whether it came from a pull, a link or the first load.
		refreshView.finishRefreshing();
		final String title = view.getTitle();
		// An empty title leaves whatever title is already showing.
		if (!TextUtils.isEmpty(title))
			setTitle(title);
		webView.requestFocus();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		refreshView.finishRefreshing();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Following each started URL makes onActivityResult reload the page the user is on, not
		// the notice start page.
		currentUrl = url;
	}

	@Override
	public void onRefresh() {
		// Reloads the web view's own current URL rather than currentUrl.
		webView.loadPage(webView.getUrl());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			webView.loadPage(currentUrl);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
