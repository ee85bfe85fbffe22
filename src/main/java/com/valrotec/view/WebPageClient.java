/*
 * WebViewClient that passes each started and finished page URL through DeviceUtil.syncCookie and
 * gives the returned URL to the base callbacks. When a page finishes, it also makes the web view
 * focusable and requests focus for it.
 */
package com.valrotec.view;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valrotec.util.DeviceUtil;

public class WebPageClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
        String webUrl = DeviceUtil.syncCookie(url);
        view.requestFocus();
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        super.onPageFinished(view, webUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        String webUrl = DeviceUtil.syncCookie(url);
        super.onPageStarted(view, webUrl, favicon);
    }
}
