/*
 * Opens a book's reading page, or its reading task when the intent flag "isTask" is set, in a
 * pull-to-refresh web view. The book id comes from the intent extra "bid". The task flag picks
 * both the screen title and the oType query value of the page URL. Page start stores the URL in
 * url, and a finished page or an error ends the refresh animation. Back steps through web history
 * before finishWithAnimation, and a RESULT_OK from a started activity reloads the stored URL.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

/**阅读页面*/
public class TaskActivity extends BaseActivity implements View.OnClickListener, RefreshListener,
		WebEventListener {

	private String bookId;
	private ProgressWebView webView;
	private RefreshableWebView refreshView;
	private String url;
	private boolean isTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ycsd_layout_webview);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			bookId = intent.getStringExtra("bid");
			isTask = intent.getBooleanExtra("isTask", false);
		} else {
			// With no intent the activity returns before any view is looked up, so webView stays
			// null, which the null checks in goBackOrFinish and onActivityResult allow for.
			finish();
			return;
		}

		setTitleRes(isTask ? R.string.reading_task : R.string.reading_page);
		findViewById(R.id.img_back).setOnClickListener(this);
		webView = (ProgressWebView) findViewById(R.id.web_webview);
		refreshView = (RefreshableWebView) findViewById(R.id.refresh_webview);
		refreshView.setListener(this);
		loadReadPage();
	}

	private void loadUrl(String url) {
		webView.setWebViewClient(new ProgressWebViewClient(this, this));
		webView.configureSettings(this);
		webView.loadPage(url);
	}

	private void loadReadPage() {
		// "1" marks a task page, "0" a plain reading page.
		String oType = isTask ? "1" : "0";
		// Example: bookId "42" with isTask true gives WEB_HOST +
		// "/webSite/read/read.aspx?bid=42&oType=1"; a null bookId is formatted as the text "null".
		url = String.format(ApiUrls.WEB_HOST + "/webSite/read/read.aspx?bid=%1$s&oType=%2$s", bookId, oType);
		loadUrl(url);
	}

	private void goBackOrFinish() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finishWithAnimation();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled; other keys go to the superclass.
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
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Ends the pull animation for any finished page, not just ones started by a pull.
		refreshView.finishRefreshing();
		webView.requestFocus();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		refreshView.finishRefreshing();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The field, not the parameter, is set, so a later RESULT_OK reloads the latest page
		// rather than the first one built in loadReadPage.
		this.url = url;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode && webView != null) {
			webView.loadPage(url);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {
		// Reloads the web view's current URL, not the url field.
		webView.loadPage(webView.getUrl());
	}
}
