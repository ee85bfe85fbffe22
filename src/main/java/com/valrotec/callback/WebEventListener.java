/*
 * Implementers supply only shouldOverrideUrlLoading; the default shouldOverrideUrl returns its
 * result unchanged, so both names give the same answer for a WebView and URL.
 */
package com.valrotec.callback;

import com.tencent.smtt.sdk.WebView;

/**
 * The WebViewCallback of the web activities, which answer shouldOverrideUrlLoading under the
 * WebViewClient name; shouldOverrideUrl hands on to it.
 */
public interface WebEventListener extends WebViewCallback {
    boolean shouldOverrideUrlLoading(WebView webView, String url);

    @Override
    default boolean shouldOverrideUrl(WebView webView, String url) {
        return shouldOverrideUrlLoading(webView, url);
    }
}
