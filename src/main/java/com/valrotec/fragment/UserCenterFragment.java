/*
 * Hosts the personal-center page in a progress web view and serves as that view's page callback,
 * keeping the current URL and the title bar in step with navigation. Its activity results reload
 * the page after some screens return, and they pass a camera or gallery picture to a crop screen.
 * After the crop it starts an AvatarUploadTask on the shared cameraTmpPath file. That task reads
 * cameraTmpPath, webView and hostActivity directly and clears avatarTask when it finishes, so only
 * one upload runs at a time.
 */
package com.valrotec.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.callback.WebViewCallback;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.StoragePaths;
import com.valrotec.web.ProgressWebViewClient;
import com.valrotec.util.FileUtil;
import com.valrotec.util.ImageUtils;
import com.valrotec.util.Logger;
import com.valrotec.view.ProgressWebView;

import java.io.File;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener, WebViewCallback{

	private TextView titleView ;
	private String currentUrl ;
	ProgressWebView webView ;
	Activity hostActivity;
	/**
	 * Non-null while an avatar upload is running; AvatarUploadTask sets it back to null when it
	 * finishes.
	 */
	AvatarUploadTask avatarTask ;
	
	// 暂存拍摄下来的图片
	String cameraTmpPath = StoragePaths.SDCARD_ROOT 
				+ File.separator + "cameraTmp.png";
	
	/**
	 * 刷新当前页面
	 */
	private void loadCurrentUrl(){
		// Reloads the page that was last started or finished, because onPageStarted and
		// onPageFinished keep currentUrl up to date.
		webView.loadPage(currentUrl) ;
	}
	
	/**
	 * 接收到系统里获取的头像图片
	 */
	private void handleAvatarPicked(Intent data){
		// Uploads only when the file exists and no upload is running. The result intent is not
		// read; the upload reads cameraTmpPath.
		if(FileUtil.isFile(cameraTmpPath) && avatarTask == null){
			avatarTask = new AvatarUploadTask(this) ;
			avatarTask.execute(cameraTmpPath) ;
		}
	}

	@Override
	public void onReceivedError(com.tencent.smtt.sdk.WebView view,
			int errorCode, String description, String failingUrl) {
		
	}

	@Override
	public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
		// Records the finished URL so that a later loadCurrentUrl returns to this page.
		this.currentUrl = url ;
		Logger.debug("UserCenterFragment", "onPageFinished url: " + url) ;
		// 强制让webView获得焦点
		webView.requestFocus() ;
		Logger.debug("UserCenterFragment", view.getTitle()) ;
		titleView.setText(view.getTitle()) ;
	}

	@Override
	public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url,
			Bitmap favicon) {
		this.currentUrl = url ;
		Logger.debug("UserCenterFragment", "onPageStarted url: " + url) ;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debug("UserCenterFragment" , "onKeyDown") ;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Logger.debug("UserCenterFragment" , "KEYCODE_BACK") ;
			// Goes back in web history when it can. Otherwise false is returned, so this fragment
			// leaves the back key unhandled.
			if(webView != null && webView.canGoBack()){
				Logger.debug("UserCenterFragment" , "canGoBack") ;
				webView.goBack() ;
				return true ;
			}
		}
		return false;
	}

	/**
	 * 刷新标题
	 */
	public void refreshTitle(String newTitle){
		
		Logger.debug("UserCenterFragment", "refreshTittle: " + newTitle) ;
		
		// The old title is kept so the "充值" page can go on showing it after the bar switch below.
		String title = titleView.getText().toString() ;
		
		// With no listener, neither the bar nor the title text changes.
		if(listener != null){
			// "个人中心" and "充值" select the compact top bar and report true. Any other title switches
			// to the large bar with its own back button and reports false. titleView is rebound
			// each time, so later writes go to the bar that is visible.
			if("个人中心".equals(newTitle) || "充值".equals(newTitle)){
				listener.onStateChanged(true);
				titleView = (TextView) rootView.findViewById(R.id.title_bar_content);
				rootView.findViewById(R.id.large_title_bar).setVisibility(View.GONE);
				rootView.findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
			}else{
				listener.onStateChanged(false);
				rootView.findViewById(R.id.top_bar).setVisibility(View.GONE);
				rootView.findViewById(R.id.large_title_bar).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.large_title_bar_left).setOnClickListener(this);
				titleView = (TextView) rootView.findViewById(R.id.large_title_bar_content);
			}
			
			// For "充值" the title read before the switch is written into the new bar, so the
			// previous page's title stays.
			if(TextUtils.equals(newTitle, "充值")){
				titleView.setText(title);
			}else{
				titleView.setText(newTitle) ;
			}
		}
		
	}
	
	@Override
	public boolean shouldOverrideUrl(com.tencent.smtt.sdk.WebView view,
			String url) {
		// Returning false lets the web view load every URL itself.
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		// These three request codes only reload the current page, and only on success.
		case 11:
		case 113:
		case 114:
			if(Activity.RESULT_OK == resultCode){
				// 刷新当前页面
				loadCurrentUrl() ;
			}
			break;
			
		// 从系统相机拍照之后
		case 10011:
			if(resultCode == Activity.RESULT_OK){
				// 相机返回的图片路径在cameraTmpPath
				Uri currentPhotoUri = ImageUtils.getUriFromPath(hostActivity, cameraTmpPath);
				// Camera and gallery pictures go through the same startCrop call with the same
				// arguments.
				ImageUtils.startCrop(hostActivity, currentPhotoUri, 1, 1, 60, 60);
			}
			break;
			
		// 从相册选择图片之后
		case 10012:
			if(Activity.RESULT_OK == resultCode && data != null){
				Uri uri = data.getData() ;
				ImageUtils.startCrop(hostActivity, uri, 1, 1, 60, 60);
			}
			break;
			
		// 从裁剪之后的方法出来
		case 10013:
			if(Activity.RESULT_OK == resultCode && data != null){
				// Only this case starts an upload; data must be non-null here even though
				// handleAvatarPicked does not read it.
				handleAvatarPicked(data) ;
			}
			break;
		}
		
		// The superclass receives every result, handled here or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_bar_back:
			if(listener!=null){
				listener.toggleMenu();
			}
			break;
		case R.id.large_title_bar_left:
			Logger.debug("UserCenterFragment" , "title_bar_left") ;
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				// With no web history left, this button closes the host activity.
				hostActivity.finish();
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		hostActivity = getActivity();
		// The view tree is built in onCreate rather than onCreateView, so rootView exists before
		// onCreateView returns it, and the first page is PERSONAL_CENTER_URL.
		rootView = View.inflate(hostActivity, R.layout.content_webview, null);
		currentUrl = ApiUrls.PERSONAL_CENTER_URL ;
		titleView = (TextView) rootView.findViewById(R.id.title_bar_content);
		
		webView = (ProgressWebView) rootView.findViewById(R.id.webview);
		rootView.findViewById(R.id.title_bar_back).setOnClickListener(this) ;
		// 使用自定义的WebViewClient
		webView.setWebViewClient(new ProgressWebViewClient(hostActivity , this));
		// 进行WebView的基本设置
		webView.configureSettings(hostActivity);
		// Loading starts only after the client and settings are set, so the first page already
		// reaches the callbacks above.
		loadCurrentUrl() ;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Returns the rootView built in onCreate; no new view is inflated here.
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
}
