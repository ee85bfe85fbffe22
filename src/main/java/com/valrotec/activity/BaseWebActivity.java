/*
 * Hosts a ProgressWebView and receives its page callbacks through a ProgressWebViewClient that is
 * given this activity as its WebViewCallback. Subclasses assign webView and currentUrl, then call
 * setupWebView to attach the client, apply settings and load the page. Each finished page updates
 * currentUrl and the title. A later successful result therefore reloads the last finished page,
 * with its domain rewritten by DomainConfig. The back key walks the web history before the
 * activity closes.
 */
package com.valrotec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.valrotec.R;
import com.valrotec.callback.WebViewCallback;
import com.valrotec.web.ProgressWebViewClient;
import com.valrotec.util.DomainConfig;
import com.valrotec.util.Logger;
import com.valrotec.view.ProgressWebView;

public class BaseWebActivity extends BaseActivity implements WebViewCallback {
    protected ProgressWebView webView;
    protected String currentUrl;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String url) {
        Logger.debug("BaseWebActivity", "onReceivedError");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.debug("BaseWebActivity", "onPageFinished");
        // Records the page that last finished loading, which is the one onActivityResult reloads.
        currentUrl = url;
        String title = view.getTitle();
        // An empty title leaves the activity's current title in place.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView.requestFocus();
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Logger.debug("BaseWebActivity", "onPageStarted");
        Logger.debug("BaseWebActivity", "url is: " + url);
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        // Returning false lets the web view load every URL itself.
        return false;
    }

    protected void goBackOrFinish() {
       if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no history left the activity closes; subclasses decide how by overriding
            // finishWithAnimation.
            finishWithAnimation();
        }
    }

    public void setupBackButton() {
        View backView = findViewById(R.id.webview_back_btn);
        if (backView != null) {
            // The button is optional in a layout; without it, only the back key navigates back.
            backView.setOnClickListener(new WebBackClickListener(this));
        }
    }

    protected void setupWebView() {
        webView.setWebViewClient(new ProgressWebViewClient(this, this));
        webView.configureSettings(this);
        webView.loadPage(currentUrl);
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent intent) {
        if (RESULT_OK == resultcode) {
            // Only RESULT_OK triggers a reload; any other result leaves the page as it is.
            currentUrl = DomainConfig.getInstance(this).replaceDomain(currentUrl);
            webView.loadPage(currentUrl);
        }
        super.onActivityResult(requestcode, resultcode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("BaseWebActivity", "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            // Back is always consumed here, so the default back handling never closes the activity
            // directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
