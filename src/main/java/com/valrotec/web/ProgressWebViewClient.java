/*
 * Runs the base client's own handling for each page event first, and only then passes the event to
 * the callback given to the constructor, so the callback sees the page after that handling. URL
 * overriding alone skips the base class and lets the callback decide.
 */
package com.valrotec.web;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;
import com.valrotec.callback.WebViewCallback;
import com.valrotec.view.WebPageClient;

/**
 * The X5 client of the app's web pages: WebPageClient (cookie sync, focus) that hands every page
 * event on to the page's WebViewCallback (a WebEventListener is one).
 */
public class ProgressWebViewClient extends WebPageClient {

    /**
     * Must not be null: every event handler calls it without a check.
     */
    private final WebViewCallback callback;

    public ProgressWebViewClient(Context context, WebViewCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The callback's answer is returned as is; true keeps the WebView from loading the URL
        // itself.
        return callback.shouldOverrideUrl(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        callback.onReceivedError(view, errorCode, description, failingUrl);
    }
}
