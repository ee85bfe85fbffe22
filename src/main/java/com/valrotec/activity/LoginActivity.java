/*
 * Signs the user in through a social platform via ShareSDK or through NormalLoginActivity, then
 * reports to the caller: RESULT_OK on success, 1000 on failure, 10001 on back. The platform path
 * runs startPlatformLogin, then onComplete, which sends a signed OAuth request. Next onResult
 * saves the user and domain and downloads the avatar, and onBitmapReady stores it and finishes.
 * Handler messages 1001 and 1002 are sent as waiting steps begin and end.
 */
package com.valrotec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.analytics.MobclickAgent;
import com.valrotec.R;
import com.valrotec.application.MyApplication;
import com.valrotec.callback.BitmapCallback;
import com.valrotec.callback.StringCallback;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.UserInfoModel;
import com.valrotec.util.ChannelUtil;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.Logger;
import com.valrotec.util.ParamEncoder;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		PlatformActionListener, BitmapCallback, StringCallback {
	private UserDAO userStore;
	/**
	 * Set from the platform profile in onComplete; used when the server's Avatar field is empty or
	 * not a valid URL.
	 */
	private String avatarUrl;
	private Handler handler = new LoginHandler(this);

	private void bindClickListeners() {
		findViewById(R.id.img_login_qq).setOnClickListener(this);
		findViewById(R.id.img_login_wx).setOnClickListener(this);
		findViewById(R.id.img_login_wb).setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.btn_normal_login).setOnClickListener(this);
	}

	private void finishLogin(boolean success) {
		setResult(success ? RESULT_OK : 1000);
		finish();
	}

	/**
	 * removeAccount(true) drops any stored authorization before showUser, so each tap authorizes
	 * afresh. The outcome arrives at onComplete, onError or onCancel.
	 */
	private void startPlatformLogin(String platformName) {
		handler.sendEmptyMessage(1001);
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.SSOSetting(false);
		platform.setPlatformActionListener(this);
		platform.removeAccount(true);
		platform.showUser(null);
	}

	private void onLoginFailed(String message) {
		handler.sendEmptyMessage(1002);
		Logger.debug("LoginActivity", message);
		finishLogin(false);
	}

	private void openNormalLogin() {
		Intent intent = new Intent(this, NormalLoginActivity.class);
		startActivityForResult(intent, 112);
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		handler.sendEmptyMessage(1002);
		Logger.debug("LoginActivity", "onHttpRequestResult: " + (bitmap == null));
		if (bitmap != null) {
			((MyApplication) getApplication()).setShareBitmap(bitmap);
			userStore.saveUserCover(bitmap);
		}
		finishLogin(true);
	}

	@Override
	public void onResult(String result) {
		try {
			if (TextUtils.isEmpty(result)) {
				Logger.debug("LoginActivity", "login empty result");
				onLoginFailed("empty result");
			} else {
				JSONObject resultJson = new JSONObject(result);
				int resultCode = resultJson.optInt("code", -1);
				boolean success = isSuccessCode(resultCode);
				if (success) {
					JSONObject userObject = resultJson.optJSONObject("data");
					String domain = userObject.optString("Domain");
					saveDomain(domain);
					UserInfoModel user = UserInfoModel.fromJson(userObject);
					String userIconUrl = ParamEncoder.resolveUrl(userObject
							.optString("Avatar"));
					userStore.saveUserInfo(user);
					// Example: an empty Avatar resolves to an empty URL, so the platform's own
					// picture URL from onComplete is downloaded instead.
					if (TextUtils.isEmpty(userIconUrl)
							|| !URLUtil.isValidUrl(userIconUrl)) {
						userIconUrl = avatarUrl;
					}
					Logger.debug("LoginActivity", "userIconUrl: " + userIconUrl);
					HttpUtils.downloadBitmapAsync(userIconUrl, this);
				} else {
					onLoginFailed("Result is false");
				}
			}
		} catch (Exception e) {
			onLoginFailed("parse error");
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 112:
			// Only an OK result ends this screen; any other result from NormalLoginActivity leaves
			// it open.
			if (RESULT_OK == resultCode) {
				finishLogin(true);
			}
			break;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(1002);
		Logger.debug("LoginActivity", "onCancel");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_login_wb:
			Logger.debug("LoginActivity", "login_by_sina");
			MobclickAgent.onEvent(this, "click_sina_login");
			startPlatformLogin(SinaWeibo.NAME);
			break;
		case R.id.img_login_wx:
			Logger.debug("LoginActivity", "login_by_wx");
			MobclickAgent.onEvent(this, "click_wx_login");
			startPlatformLogin(Wechat.NAME);
			break;
		case R.id.img_login_qq:
			Logger.debug("LoginActivity", "login_by_qq");
			MobclickAgent.onEvent(this, "click_qq_login");
			// The QQ button goes through the QZone platform; onComplete gives QQ and QZone the
			// same login type "2".
			startPlatformLogin(QZone.NAME);
			break;
		case R.id.tv_back:
			// 10001 tells the caller the user backed out, unlike 1000 for a failed login.
			setResult(10001);
			finish();
			break;
		case R.id.btn_normal_login:
			Logger.debug("LoginActivity", "normal_login");
			openNormalLogin();
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		((MyApplication) getApplication()).setShareBitmap(null);
		userStore.deleteUser();
		Logger.debug("LoginActivity", "res: " + res.toString());
		handler.sendEmptyMessage(1001);

		String nickName = "";
		String loginType = "";
		PlatformDb db = platform.getDb();
		Logger.debug("LoginActivity", "p :  " + db.toString());
		// Login type is "1" for WeChat, "2" for QQ or QZone and "3" for Weibo; each platform puts
		// the nickname and avatar under different profile keys.
		if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
			loginType = "1";
			nickName = res.get("nickname").toString();
			avatarUrl = res.get("headimgurl").toString();
		} else if (TextUtils.equals(platform.getName(), QQ.NAME) || TextUtils.equals(platform.getName(), QZone.NAME)) {
			loginType = "2";
			nickName = res.get("nickname").toString();
			avatarUrl = res.get("figureurl_qq_2").toString();
		} else if (TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
			loginType = "3";
			nickName = res.get("name").toString();
			avatarUrl = res.get("avatar_hd").toString();
		}
		String token = db.getToken();
		String userId = db.getUserId();
		Logger.debug("LoginActivity", "userId is :" + userId);
		String unionId = userId;
		// WeChat sends its unionid as the union id; other platforms repeat the user id.
		if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
			unionId = db.get("unionid");
			Logger.debug("LoginActivity", "unionid is :" + unionId);
		}
		String gender = db.getUserGender();
		if (!TextUtils.isEmpty(gender)) {
			// "m" becomes "0" and any other non-empty gender "1"; an empty value is passed on
			// unchanged.
			gender = TextUtils.equals("m", gender) ? "0" : "1";
		}
		String channelName = ChannelUtil.getInstance(this).getChannelName();
		// The eight values fill the URL template in this order: user id, token, login type,
		// nickname, avatar URL, gender, channel name, union id.
		String authorLoginPath = String.format(ApiUrls.OAUTH_LOGIN_URL, userId,
				token, loginType, nickName, avatarUrl, gender, channelName, unionId);
		// After signing, the "key" parameter is renamed "sign".
		authorLoginPath = ParamEncoder.signUrl(authorLoginPath).replace("&key=", "&sign=");
		Logger.debug("LoginActivity", "authorLoginPath is ready");
		HttpUtils.httpRequestAsync(authorLoginPath, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.login3);
		initLoading();
		initBackButton();
		bindClickListeners();
		ShareSDK.initSDK(this);
		userStore = new UserDAO();
	}

	@Override
	protected void onDestroy() {
		handler.sendEmptyMessage(1002);
		super.onDestroy();
	}

	@Override
	public void onError(Platform platform, int action, Throwable e) {
		onLoginFailed("onError");
		Logger.debug("LoginActivity", e.getMessage());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before default back handling finishes the screen.
			setResult(10001);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Returning to this screen sends 1002, the same message sent when a waiting step ends.
		handler.sendEmptyMessage(1002);
		super.onRestart();
	}

}
