/*
 * Shows the current user's author-operations web page inside a pull-to-refresh wrapper. A pull
 * calls onAction, which reloads the page. The page-finished and load-error callbacks both stop the
 * refresh indicator and then defer to BaseWebActivity. onCreate assigns webView and currentUrl
 * before it calls setupWebView.
 */
package com.valrotec.activity;

import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;
import com.valrotec.R;
import com.valrotec.callback.ActionListener;
import com.valrotec.data.ApiUrls;
import com.valrotec.view.ProgressWebView;
import com.valrotec.view.RefreshableWebView;

public class AuthorCenterActivity extends BaseWebActivity implements
		ActionListener {

	private RefreshableWebView refreshLayout;
	@Override
	public void onAction() {
		// Reloads the web view's own current URL, which can differ from currentUrl after in-page
		// navigation.
		webView.loadPage(webView.getUrl());
	}
	

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		refreshLayout.finishRefreshing();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		refreshLayout.finishRefreshing();
		super.onPageFinished(view, url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_author_operation);
		super.onCreate(savedInstanceState);
		webView = (ProgressWebView) findViewById(R.id.web_view);
		refreshLayout = (RefreshableWebView) findViewById(R.id.refresh_view);
		refreshLayout.setListener(this);
		setupBackButton();
		currentUrl = String.format(ApiUrls.AUTHOR_OPERATOR_PAGE_URL, getUid());
		setupWebView();
	}

}
