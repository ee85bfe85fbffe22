/*
 * Shares a page through a chosen platform. share shows a list, the tap passes the matching
 * platform name to shareTo, and this object receives the platform's callbacks. All of them use the
 * activity stored by the most recent getInstance call. getInstance must run before share, or
 * activity is null.
 */
package com.valrotec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * 分享: the user picks a platform, then the page (title, text, image, link) is shared through
 * ShareSDK as PublishFinishedActivity.shareTo does.
 */
public class ShareHelper implements PlatformActionListener {

	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME,
			SinaWeibo.NAME };
	/**
	 * Parallel to PLATFORMS: the list index the user taps selects PLATFORMS[which], so both arrays
	 * must keep the same order and length.
	 */
	private static final String[] PLATFORM_LABELS = { "微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博" };

	private static ShareHelper instance;
	private Activity activity;

	/**
	 * Every call replaces the activity the next share runs in.
	 */
	public static ShareHelper getInstance(Activity activity) {
		if (instance == null) {
			instance = new ShareHelper();
		}
		// The singleton keeps the activity passed in. A share started from one screen reports its
		// result in whichever activity called getInstance last.
		instance.activity = activity;
		return instance;
	}

	/**
	 * Shows the platform list; may be called off the main thread (the JS bridge).
	 */
	public void share(final String title, final String desc, final String logo, final String link) {
		final Activity context = activity;
		// The dialog must be built on the UI thread because share may be called from another
		// thread.
		context.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setTitle("分享到")
						.setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								shareTo(context, PLATFORMS[which], title, desc, logo, link);
							}
						}).show();
			}
		});
	}

	final void shareTo(Activity context, String shareToName, String title, String desc, String logo, String link) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		// QQ and QZone get the link through setTitleUrl, and every other platform through setUrl.
		if (TextUtils.equals(shareToName, QZone.NAME) || TextUtils.equals(shareToName, QQ.NAME)) {
			sp.setTitleUrl(link);
		} else {
			sp.setUrl(link);
		}
		sp.setText(desc);
		sp.setShareType(4);
		if (!TextUtils.isEmpty(logo)) {
			sp.setImageUrl(logo);
		}
		Platform platform = ShareSDK.getPlatform(context, shareToName);
		// This singleton is the listener, so every share's outcome ends up in onComplete or
		// onError.
		platform.setPlatformActionListener(this);
		if (SinaWeibo.NAME.equals(shareToName)) {
			platform.SSOSetting(false);
		}
		platform.share(sp);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		final Activity context = activity;
		// The platform callback may come on a non-UI thread, and a toast needs the UI thread.
		context.runOnUiThread(new Runnable() {
			public void run() {
				ToastUtil.show(context, "分享成功!");
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}
}
