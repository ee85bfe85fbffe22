/*
 * Mirrors page-load progress in the owning ProgressWebView's progress bar. Below 100 the bar is
 * shown and set to the value; at 100 it is hidden.
 */
package com.valrotec.view;

import android.util.Log;
import android.view.View;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

class ProgressChromeClient extends WebChromeClient {

    final ProgressWebView webView;

    ProgressChromeClient(ProgressWebView view){
        super();
        this.webView = view;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (100 == newProgress) {
            webView.progressBar.setVisibility(View.GONE);
        } else {
            webView.progressBar.setVisibility(View.VISIBLE);
            Log.i("TAG", "newProgress: "+newProgress);
            webView.progressBar.setProgress(newProgress);
        }
        // The base call still runs, so the web view library's own progress handling happens as
        // well.
        super.onProgressChanged(view, newProgress);
    }
}
