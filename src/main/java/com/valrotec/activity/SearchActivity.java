/*
 * Runs the novel search screen inside a pull-to-refresh web view. onCreate finds the views, binds
 * the listeners and computes homeUrl through DomainConfig, but the first page load happens in
 * onResume, which loads currentUrl. doSearch builds a query URL from the input box. onPageFinished
 * then sorts the loaded URL into the search home, a query result or another page. For each case it
 * posts a numbered message to the SearchHandler, syncs the input box and picks which title-bar
 * buttons show. The filter button flips filterOn and calls the page's showFilterInfo script.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import com.tencent.smtt.sdk.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valrotec.R;
import com.valrotec.util.DomainConfig;
import com.valrotec.data.ApiUrls;
import com.valrotec.callback.RefreshListener;
import com.valrotec.callback.WebEventListener;
import com.valrotec.view.ProgressWebView;
import com.valrotec.view.RefreshableWebView;
import com.valrotec.web.ProgressWebViewClient;

import java.net.URLDecoder;
import java.net.URLEncoder;

/***
 * <br>
 * <font color="#ff0000">该界面用于搜索小说</font><br>
 * 
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
		TextView.OnEditorActionListener, RefreshListener, WebEventListener {
	private TextView titleView;
	private String currentUrl;
	private ProgressWebView webView;
	private RefreshableWebView refreshView;
	private EditText searchInput;
	/**
	 * Last query URL built by doSearch.
	 */
	private String searchUrl;
	/**
	 * Domain-replaced search page URL; onPageFinished compares loaded URLs with it exactly to spot
	 * the home page.
	 */
	private String homeUrl;
	Button filterButton;

	View bottomBar;
	View searchBar;

	/**
	 * False until the first filter tap; each tap sends the argument opposite to the current value,
	 * then flips it.
	 */
	private boolean filterOn = false;

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		searchInput = (EditText) findViewById(R.id.input_search);
		searchBar = findViewById(R.id.layout_search);
		bottomBar = findViewById(R.id.layout_bottom);
		webView = (ProgressWebView) findViewById(R.id.web);
		refreshView = (RefreshableWebView) findViewById(R.id.refresh);
	}

	private void bindListeners() {
		searchInput.setOnEditorActionListener(this);
		refreshView.setListener(this);
		findViewById(R.id.btn_homepage).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		filterButton = (Button) findViewById(R.id.btn_right);
		filterButton.setOnClickListener(this);
		findViewById(R.id.btn_left_1).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	private void loadSearchHome() {
		homeUrl = DomainConfig.getInstance(this).replaceDomain(ApiUrls.SEARCH_PAGE_URL);
		currentUrl = homeUrl;
		// Only configures the web view and starts no load; onResume loads currentUrl.
		configureWebView();
	}

	private void configureWebView() {
		webView.setWebViewClient(new ProgressWebViewClient(this, this));
		webView.configureSettings(this);
	}

	private void goBackOrFinish() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * Receives the numbered messages posted from onPageFinished and the filter button.
	 */
	private Handler handler = new SearchHandler(this);

	private void doSearch() {
		String strText = searchInput.getText().toString();
		if (TextUtils.isEmpty(strText)) {
			showToast(R.string.search_info);
		} else {
			// Records a click_search analytics event that carries the query text.
			MobclickAgent.onEvent(this, "click_search", strText);
			// Example: the input a b is encoded as a+b, which gives SEARCH_PAGE_URL?q=a+b.
			searchUrl = String.format(ApiUrls.SEARCH_PAGE_URL + "?q=%1$s", URLEncoder.encode(strText));
			webView.loadPage(searchUrl);
		}
	}

	@Override
	public void onRefresh() {
		webView.loadPage(webView.getUrl());
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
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
		currentUrl = url;
		refreshView.finishRefreshing();
		String title = view.getTitle();
		// An exact match on homeUrl means the home page, which clears the input box.
		if (TextUtils.equals(url, homeUrl)) {
			handler.sendEmptyMessage(2);
			searchInput.setText("");
		} else if (url.contains("/SearchCenter?q=")) {
			handler.sendEmptyMessage(3);
			String strText = URLDecoder.decode(url);
			int idx = strText.lastIndexOf("=");
			if (-1 != idx) {
				searchInput.setText(strText.substring(idx + 1));
			}
		} else {
			// Any other page sets the bar from the page title. One literal title hides both
			// buttons, the other shows only the filter button, and every other title shows only
			// the search button.
			handler.sendEmptyMessage(1);
			if (TextUtils.equals(title, "书殿")) {
				findViewById(R.id.btn_right).setVisibility(View.GONE);
				findViewById(R.id.btn_search).setVisibility(View.GONE);
			} else if (TextUtils.equals(title, "书库")) {
				findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_search).setVisibility(View.GONE);
			} else {
				findViewById(R.id.btn_right).setVisibility(View.GONE);
				findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
			}
			// Title text is written only for these other pages; home and result pages keep the
			// current title.
			titleView.setText(title);
		}
		webView.requestFocus();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode && webView != null) {
			webView.loadPage(currentUrl);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_homepage:
			doSearch();
			break;
		case R.id.btn_left:
			goBackOrFinish();
			break;
		case R.id.btn_right:
			if (webView != null) {
				// The button is made unclickable before the script call, and message 4 is posted
				// 400 ms later.
				filterButton.setClickable(false);
				// The first tap sends YES because filterOn starts false; the flag flips after the
				// call.
				if (filterOn) {
					webView.loadUrl("javascript:showFilterInfo('NO')");
				} else {
					webView.loadUrl("javascript:showFilterInfo('YES')");
				}
				handler.sendEmptyMessageDelayed(4, 400);
				filterOn = !filterOn;
			}
			break;
		// btn_left_1 behaves exactly like btn_left.
		case R.id.btn_left_1:
			goBackOrFinish();
			break;
		case R.id.btn_search:
			// Starts a fresh search screen and closes this one, so the new instance begins again
			// at the search home.
			this.startActivity(new Intent(this, SearchActivity.class));
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_title_search_web);
		super.onCreate(savedInstanceState);
		initViews();
		bindListeners();
		// The views must be found before the listeners bind and before loadSearchHome configures
		// the web view.
		loadSearchHome();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		doSearch();
		// Returning false leaves the editor action unconsumed, so default handling still runs
		// after the search.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackOrFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		// Every resume reloads currentUrl: the home URL on first start, and afterwards the last
		// page that started or finished.
		webView.loadPage(currentUrl);
		super.onResume();
	}

}
