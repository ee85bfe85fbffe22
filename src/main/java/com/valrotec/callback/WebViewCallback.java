/*
 * Mirrors page-start, page-finish, URL override and error events from a Tencent X5 WebView;
 * shouldOverrideUrl returns whether the URL was handled.
 */
package com.valrotec.callback;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

public interface WebViewCallback {
    void onPageStarted(WebView webView, String url, Bitmap favicon);
    void onPageFinished(WebView webView, String url);
    boolean shouldOverrideUrl(WebView webView, final String url);
    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
}
