/*
 * Shown after a chapter is published, offering to share the book's detail page through ShareSDK
 * platforms. Each share button sets shareType and calls shareTo, which reads the book id, title
 * and cover from MyApplication and hands the share to the chosen platform. onComplete then sends a
 * statistics request built from that book id, shareType and the user id. The skip and friend-QQ
 * buttons, like Back, close the screen with RESULT_OK.
 */
package com.valrotec.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valrotec.R;
import com.valrotec.application.MyApplication;
import com.valrotec.data.ApiUrls;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.Logger;
import com.valrotec.util.ParamEncoder;
import com.valrotec.util.ToastUtil;

import java.util.HashMap;

public class PublishFinishedActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {

	
	/**
	 * The code sent with the share statistics. onClick sets 1 to 6 by button, and onComplete
	 * reports whichever was set last.
	 */
	private int shareType = 0;
	/**
	 * Filled by shareTo and read by onComplete, so the statistics use the book of the latest
	 * share.
	 */
	private int bookId;
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.publish_finished_page);
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.title_publish_finished);
		initBackButton();
		bindShareButtons();
	}
	
	private void bindShareButtons() {
		findViewById(R.id.share_btn_friend_qq).setOnClickListener(this);
		findViewById(R.id.share_btn_friend_wechat).setOnClickListener(this);
		findViewById(R.id.share_btn_friend_zone).setOnClickListener(this);

		findViewById(R.id.share_btn_wechat).setOnClickListener(this);
		findViewById(R.id.share_btn_qq).setOnClickListener(this);
		findViewById(R.id.share_btn_sina).setOnClickListener(this);
		findViewById(R.id.share_btn_zone).setOnClickListener(this);

		findViewById(R.id.skip_button).setOnClickListener(this);
	}
	
	/**
	 * 分享
	 * @param shareToName 平台名称
	 */
	private void shareTo(String shareToName) {
		MyApplication app = (MyApplication) getApplication();
		bookId = app.getBookId();
		String bookName = app.getBookTitle();
		String shareImg = app.getBookCover();
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("分享《" + bookName + "》");
		String shareToUrl = String.format(ApiUrls.BOOK_DETAIL_URL_ALIAS,
				bookId);
		// QZone and QQ receive the link as a title URL; every other platform gets it as the share
		// URL.
		if (TextUtils.equals(shareToName, QZone.NAME)
				|| TextUtils.equals(shareToName, QQ.NAME)) {
			sp.setTitleUrl(shareToUrl);
		} else {
			sp.setUrl(shareToUrl);
		}
		sp.setText("不是好书，我才懒得费流量告诉你，别说你还没看过。");
		sp.setShareType(4);
		// The cover is attached only when MyApplication has a non-empty one.
		if (!TextUtils.isEmpty(shareImg)) {
			sp.setImageUrl(shareImg);
		}
		Platform platform = ShareSDK.getPlatform(this, shareToName);
		// This activity receives the completion, error and cancel callbacks for every share.
		platform.setPlatformActionListener(this);
		if (SinaWeibo.NAME.equals(shareToName)) {
			platform.SSOSetting(false);
		}
		platform.share(sp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
		}
		// Back sets RESULT_OK and then leaves through the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Logger.info("PubshlishFinishedActivity", "分享成功!");
		showToast("分享成功!");
		// The statistics request passes no callback, so its reply is not read.
		HttpUtils
				.httpRequestAsync(ParamEncoder.signUrl(String.format(
						ApiUrls.SHARE_STATISTICS_URL,
						bookId, shareType, getUid())),
						null);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Failed and cancelled shares show nothing and send no statistics.
		t.getStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.share_btn_wechat:
			shareType = 1;
			shareTo(WechatMoments.NAME);
			break;
		case R.id.share_btn_qq:
			shareType = 4;
			shareTo(QQ.NAME);
			break;
		case R.id.share_btn_zone:
			shareType = 5;
			shareTo(QZone.NAME);
			break;
		case R.id.share_btn_sina:
			shareType = 3;
			shareTo(SinaWeibo.NAME);
			break;

		case R.id.share_btn_friend_qq:
		case R.id.skip_button:
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.share_btn_friend_wechat:
			shareType = 2;
			shareTo(Wechat.NAME);
			break;
		// This button records type 6 but only shows a toast; no share starts.
		case R.id.share_btn_friend_zone:
			shareType = 6;
			ToastUtil.show(this, R.string.cp_link_invalid);
			break;
		}
	}

}
