/*
 * Shows the user's comment page in a web view, asking for items newer than the last time the page
 * finished loading. getMyTalkPage builds the URL from that stored time in seconds, and
 * onPageFinished moves it to now.
 */
package com.valrotec.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;
import com.valrotec.R;
import com.valrotec.data.ApiUrls;
import com.valrotec.util.PrefUtils;
import com.valrotec.view.ProgressWebView;

public class MyCommentActivity extends BaseWebActivity {

  private void getMyTalkPage() {
    String requestTime = PrefUtils.getString(this, "getMyCommentPagePreTime", "");
    if (TextUtils.isEmpty(requestTime)) {
      // no earlier visit: start three hours back
      requestTime = String.valueOf(System.currentTimeMillis() / 1000 - 0x2a30);
    }

    currentUrl = String.format(ApiUrls.MY_COMMENT_PAGE_URL, requestTime);
    setupWebView();
  }

  @Override public void onPageFinished(WebView view, String url) {
    // Saved on every finished load; a page finishing at 1,700,000,000 s makes that the next
    // visit's request time.
    PrefUtils.putString(this, "getMyCommentPagePreTime",
        String.valueOf(System.currentTimeMillis() / 1000));
    super.onPageFinished(view, url);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_my_comment);
    super.onCreate(savedInstanceState);
    this.webView = (ProgressWebView) findViewById(R.id.web);
    getMyTalkPage();
    setupBackButton();
  }
}
