/*
 * Lets the user pick a text font, download a missing one, or return to the default, and hands the
 * chosen name back to the caller as the "selectFontName" extra. The choice is kept in PrefUtils
 * under customizeFontId, which holds the font's file name, and customizeFontName. Downloads run in
 * DownloadFileService; its finish and progress broadcasts reach DownloadReceiver, registered in
 * onCreate and unregistered in onDestroy. A FontLoadTask started at creation fills the list.
 */
package com.valrotec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.valrotec.R;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.FontManager;
import com.valrotec.data.model.DownloadTaskModel;
import com.valrotec.data.model.FontStyleModel;
import com.valrotec.service.DownloadFileService;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.NetworkUtils;
import com.valrotec.util.ParamEncoder;
import com.valrotec.util.PrefUtils;
import com.valrotec.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontSelectActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from preferences in onCreate; an empty string means the default font is in use.
	 */
	String selectedFontId;
	Button resetButton;
	FontStyleModel pendingFont;
	FontManager fontManager;
	List<FontStyleModel> fonts = new ArrayList<FontStyleModel>();
	FontListAdapter fontAdapter;
	private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);

	/**
	 * With no stored font id the button turns grey and disabled. Otherwise it is only re-enabled,
	 * and its text and background are left as they are.
	 */
	final void updateResetButton() {
		String fontId = PrefUtils.getString(this, "customizeFontId", "");
		if (TextUtils.isEmpty(fontId)) {
			resetButton.setText(R.string.default_style);
			resetButton.setTextColor(getResources().getColor(R.color.wallpaper_btn_grey));
			resetButton.setBackgroundResource(R.drawable.default_bg_btn);
			resetButton.setEnabled(false);
		} else {
			resetButton.setEnabled(true);
		}
	}

	/**
	 * Signs the formatted count URL and fires it with a null callback, so the reply is ignored.
	 */
	final void countFontDownload(int styleId) {
		String url = String.format(ApiUrls.ADD_FONT_DOWNLOAD_URL, styleId);
		url = ParamEncoder.signUrl(url);
		HttpUtils.httpRequestAsync(url, null);
	}

	private void initFontList() {
		fontAdapter = new FontListAdapter(this);
		ListView lv = (ListView) findViewById(R.id.lv_ring);
		lv.setAdapter(fontAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ringtone_list);
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.choose_text_style);
		initProgressDialog();
		initBackButton();
		initFontList();
		fontManager = FontManager.getInstance();
		selectedFontId = PrefUtils.getString(this, "customizeFontId", "");
		IntentFilter filter = new IntentFilter("com.valrotec.DOWNLOAD_FILE_FINISH_ACTION");
		filter.addAction("com.valrotec.DOWNLOAD_FILE_PROGRESS_ACTION");
		// Listens for download finish and progress broadcasts; the receiver is unregistered in
		// onDestroy. From Android 14 a receiver of app broadcasts must say whether other apps may
		// send to it; only this app's download service sends these.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(downloadReceiver, filter);
		}
		new FontLoadTask(this).execute();
	}

	private void initProgressDialog() {
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.setOnKeyListener(new FontKeyListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset:
			// Resets the stored font to the default name, clears the id and customizeFontStyle
			// flag, and returns RESULT_OK to the caller.
			resetButton.setText(R.string.default_style);
			resetButton.setTextColor(getResources().getColor(R.color.wallpaper_btn_grey));
			resetButton.setBackgroundResource(R.drawable.default_bg_btn);
			resetButton.setEnabled(false);
			PrefUtils.putBoolean(this, "customizeFontStyle", false);
			PrefUtils.putString(this, "customizeFontId", "");
			PrefUtils.putString(this, "customizeFontName", "默认字体");
			Intent responseIntent = new Intent();
			MobclickAgent.onEvent(this, "set_font_style", "设置字体————默认字体");
			responseIntent.putExtra("selectFontName", "默认字体");
			setResult(RESULT_OK, responseIntent);
			finish();
			break;
		case R.id.delete_font:
			// The row's tag carries its FontStyleModel. A downloaded font is selected at once;
			// otherwise a download starts.
			FontStyleModel fontstyle = (FontStyleModel) v.getTag();
			if (fontstyle.isDownloaded()) {
				PrefUtils.putString(this, "customizeFontId", fontstyle.getFileName());
				PrefUtils.putString(this, "customizeFontName", fontstyle.getName());
				Intent intent = new Intent();
				intent.putExtra("selectFontName", fontstyle.getName());
				MobclickAgent.onEvent(this, "set_font_style", "设置字体———" + fontstyle.getName());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				if (NetworkUtils.isNetworkAvailable(this)) {
					// No second download is started for a URL that already has a running task. The
					// row's button is disabled once one is started.
					boolean isTaskRunning = DownloadFileService.isTaskRunning(fontstyle.getDownLoadUrl());

					if (!isTaskRunning) {
						downloadFont(fontstyle);
						v.setEnabled(false);
					}
				} else {
					showToast(R.string.network_errorl);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the service a DownloadTaskModel with target FONT_DIR/<fileName>. An empty file name
	 * starts nothing.
	 */
	private void downloadFont(FontStyleModel fontstyle) {
		Intent intent = new Intent(this, DownloadFileService.class);
		String fileName = fontstyle.getFileName();
		if (!TextUtils.isEmpty(fileName)) {
			DownloadTaskModel param = new DownloadTaskModel(fontstyle.getName(), fontstyle.getDownLoadUrl(),
					FontManager.FONT_DIR + File.separator + fileName, fontstyle.getId());
			intent.putExtra("param", param);
			startService(intent);
		}
	}

	@Override
	public void onDestroy() {
		Log.i("FontSelectActivity1", "onDestroy");
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			// Nulling the field keeps a repeated onDestroy from unregistering the receiver twice.
			downloadReceiver = null;
		}
		fontAdapter = null;
		super.onDestroy();
	}
}
