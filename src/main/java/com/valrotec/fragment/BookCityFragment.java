/*
 * Shows a web page in a ProgressWebView, starting at ApiUrls.WEB_ROOT with its domain rewritten by
 * DomainConfig. The view tree is inflated and the first load started in onCreate, and onCreateView
 * just returns that tree. Page events come back through this fragment as the WebViewCallback and
 * keep the last started url and a reloadNeeded flag current; refreshIfCurrent and login results
 * use them to reload. switchTitle swaps between two title bars by section title and tells the
 * StateListener which one is up.
 */
package com.valrotec.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.valrotec.R;
import com.valrotec.activity.MainActivity;
import com.valrotec.activity.WebActivity;
import com.valrotec.callback.WebViewCallback;
import com.valrotec.data.ApiUrls;
import com.valrotec.web.ProgressWebViewClient;
import com.valrotec.util.DomainConfig;
import com.valrotec.util.Logger;
import com.valrotec.view.ProgressWebView;

public class BookCityFragment extends BaseFragment implements View.OnClickListener, WebViewCallback {
  private ProgressWebView webView;
  private TextView titleView;
  /**
   * Starts true, so the first refreshIfCurrent reloads unless a page has already finished with a
   * usable title.
   */
  private boolean reloadNeeded = true;
  /**
   * Last url seen by onPageStarted, so a reload returns to the page the user was on, not the root.
   */
  private String url;

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    // rootView was built in onCreate, which runs before this, so the same tree is returned and
    // container is ignored.
    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Built here so loading starts before any view is attached; super.onCreate comes last, so the
    // base dialog is created after the first load begins.
    rootView = View.inflate(getActivity(), R.layout.webview, null);
    initViews();
    bindClickListeners();
    url = ApiUrls.WEB_ROOT;
    // This fragment is passed as the WebViewCallback that receives the page events handled below.
    webView.setWebViewClient(new ProgressWebViewClient(getActivity(), this));
    webView.configureSettings(getActivity());
    loadUrl();
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void initViews() {
    titleView = (TextView) rootView.findViewById(R.id.multi_title_textView);
    webView = (ProgressWebView) rootView.findViewById(R.id.title_web_content);
    rootView.findViewById(R.id.title_bar_search_container).setVisibility(View.VISIBLE);
  }

  private void bindClickListeners() {
    rootView.findViewById(R.id.multi_title_return).setOnClickListener(this);
    rootView.findViewById(R.id.title_bar_search_container).setOnClickListener(this);
  }

  /**
   * Returns true when the back key was used to step back in the page history; false leaves the key
   * to the caller.
   */
  public boolean onKeyBack(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
        webView.goBack();
        return true;
    }
    return false;
  }

  /**
   * reloadNeeded true means no usable title has arrived since the last start or error. The page
   * reloads only then, and only while this fragment is current. The host must be a MainActivity.
   */
  public void refreshIfCurrent() {
    if (((MainActivity) getActivity()).getCurrentFragment() == this && reloadNeeded) {
      loadUrl();
    }
  }

  private void onLoginResult(int resultCode) {
    // Only RESULT_OK reloads; a cancelled login leaves the page as it is.
    if (Activity.RESULT_OK == resultCode) {
      loadUrl();
    }
  }

  private void loadUrl() {
    // The rewritten url is stored back, so later reloads reuse it.
    url = DomainConfig.getInstance(activity).replaceDomain(url);
    webView.loadPage(url);
  }

  @Override
  public boolean shouldOverrideUrl(WebView view, String url) {
    // False lets the web view load every url itself.
    return false;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    this.url = url;
    reloadNeeded = true;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    String title = view.getTitle();
    // An empty title or the literal error-page title keeps reloadNeeded true; any other title
    // clears it. The title bar shows the title either way, even when empty.
    if(!TextUtils.isEmpty(title) && !title.equals("网页无法打开")){
      reloadNeeded = false;
    }
    titleView.setText(title);
  }

  @Override
  public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
    // An error forces the next refreshIfCurrent to reload, even if a title was received.
    reloadNeeded = true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // All three request codes are handled as login results.
      case 11:
      case 113:
      case 114:
        onLoginResult(resultCode);
        break;
      default:
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_bar_search_container:
        Activity activity = getActivity();
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", ApiUrls.SEARCH_PAGE_URL);
        activity.startActivity(intent);
        break;
      // This view gets its listener only in switchTitle's second branch; with no page history the
      // host activity is finished.
      case R.id.title_bar_left:
        Logger.debug("BookCityFragment", "title_bar_left");
        if (webView != null && webView.canGoBack()) {
          webView.goBack();
        } else {
          getActivity().finish();
        }
        break;
      case R.id.multi_title_return:
        if (listener != null) {
          listener.toggleMenu();
        }
        break;
      default:
        break;
    }
  }

  //切换栏目标题
  public void switchTitle(String title) {
    // Kept so the sections that must not change the text can put it back.
    String old = titleView.getText().toString();
    if (listener != null) {
      // These four titles show the main title bar; any other title shows the store/bookshelf bar
      // and switches titleView to title_textView. With no listener neither bar changes, but the
      // text is still set.
      if (TextUtils.equals(title, "首页") || TextUtils.equals(title, "充值") || TextUtils.equals(title,
          "搜索中心") || TextUtils.equals(title, "个人中心")) {
        listener.onStateChanged(true);
        titleView = (TextView) rootView.findViewById(R.id.multi_title_textView);
        rootView.findViewById(R.id.multi_layout_titlebar_store_bookshelf).setVisibility(View.GONE);
        rootView.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
      } else {
        listener.onStateChanged(false);
        rootView.findViewById(R.id.title_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.multi_layout_titlebar_store_bookshelf).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.title_bar_left).setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.title_textView);
      }
    }
    // For example "首页" is shown as the new text, while "充值" keeps the previous text in the main
    // bar.
    if (!TextUtils.equals(title, "充值") && !TextUtils.equals(title,
        "搜索中心") && !TextUtils.equals(title, "个人中心")) {
      titleView.setText(title);
    } else {
      titleView.setText(old);
    }
  }

}
