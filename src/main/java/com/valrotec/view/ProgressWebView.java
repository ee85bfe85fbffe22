/*
 * Puts a thin horizontal ProgressBar over the top of the WebView and installs a
 * ProgressChromeClient that is given this view. It also keeps the view focused when touched. Every
 * constructor runs initView. A host should call configureSettings once with its Activity before
 * calling loadPage. That call turns on JavaScript, sets cache and storage behaviour, and exposes a
 * JsToServer object to page scripts under the name "ycsd_app". loadPage first rewrites the URL
 * through DomainConfig, then through DeviceUtil.syncCookie, and loads the result.
 */
package com.valrotec.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.valrotec.server.JsToServer;
import com.valrotec.util.DeviceUtil;
import com.valrotec.util.DomainConfig;

public class ProgressWebView extends WebView implements View.OnTouchListener{
	ProgressBar progressBar;
	public ProgressWebView(Context context){
		super(context);
		this.initView(context);
	}
	public ProgressWebView(Context context,AttributeSet attrs){
		super(context,attrs);
		this.initView(context);
	}
	public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}
	private void initView(Context context){
		// The height is 6 raw pixels, not dp. The bar is added as a child view, so it draws over
		// the top edge of the page.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6));
		this.addView(progressBar);
		this.setWebChromeClient(new ProgressChromeClient(this));
		
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		// The view is its own touch listener; see onTouch for what it does with the events.
		this.setOnTouchListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void configureSettings(Activity activity){
    	WebSettings websettings = getSettings();
    	websettings.setSupportZoom(false);
    	websettings.setBuiltInZoomControls(false);
    	// The mixed-content setter exists only from API level 21, so it is guarded by a version
    	// check.
    	if(Build.VERSION.SDK_INT >= 21){
    		websettings.setMixedContentMode(1); 
    	}
    	 websettings.setJavaScriptCanOpenWindowsAutomatically(true); 
		websettings.setAllowFileAccess(true);
		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		websettings.setUseWideViewPort(true);
		websettings.setSupportMultipleWindows(true);
		//设置缓存
		websettings.setAppCacheEnabled(true);
		websettings.setDomStorageEnabled(true);
		websettings.setGeolocationEnabled(true);
		
		websettings.setAppCacheMaxSize(Long.MAX_VALUE);
		websettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		int textSize = (int)DeviceUtil.spToPx(activity,16);
		// Text zoom is fixed at 100 percent, so page text is not scaled.
		websettings.setTextZoom(100);
		websettings.setDefaultTextEncodingName("utf-8");
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		
		websettings.setJavaScriptEnabled(true);
		websettings.setUserAgent("android");
		requestFocus(View.FOCUS_DOWN);

		// LOAD_NO_CACHE makes every load go to the network, even though app cache and DOM storage
		// are enabled above.
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Page scripts reach JsToServer as ycsd_app. The bridge is only usable because JavaScript
		// is enabled a few lines earlier.
		this.addJavascriptInterface(new JsToServer(activity,this), "ycsd_app");
		
		requestFocus();
    	setFocusable(true);
	}
	public void loadPage(String url){

		// The domain is replaced first, so the cookie sync and the final loadUrl both work on the
		// rewritten URL.
		url = DomainConfig.getInstance(getContext()).replaceDomain(url);
		url = DeviceUtil.syncCookie(url);
		this.loadUrl(url);
		
	}
	/**
	 * Requests focus on press and on release if the view lacks it. It returns false, so the
	 * WebView still handles the event normally for scrolling and clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if(!v.hasFocus())v.requestFocus();
			
			break;
			default:
				break;
		}
		return false;
	}
}
