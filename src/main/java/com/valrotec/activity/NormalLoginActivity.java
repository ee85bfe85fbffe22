/*
 * Signs a user in with a username and password and, on success, stores the returned profile and
 * avatar, then closes with RESULT_OK. attemptLogin validates the input and checks the network
 * before doLogin sends one asynchronous signed request. The reply arrives in onResult, which may
 * start an avatar download whose bitmap comes back in onBitmapReady. The login button stays
 * unclickable from the request until onResult runs. Password visibility is a separate toggle saved
 * under the isPwdShow preference.
 */
package com.valrotec.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.valrotec.R;
import com.valrotec.application.MyApplication;
import com.valrotec.callback.BitmapCallback;
import com.valrotec.callback.StringCallback;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.UserInfoModel;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.NetworkUtils;
import com.valrotec.util.ParamEncoder;
import com.valrotec.util.PasswordEncoder;
import com.valrotec.util.PrefUtils;

import org.json.JSONObject;

public class NormalLoginActivity extends BaseActivity implements
		View.OnClickListener, BitmapCallback, StringCallback {
	/**用户名编辑框*/
	private EditText usernameEdit;
	/**密码编辑框*/
	private EditText passwordEdit;
	/**登录的用户名*/
	private String username;
	/**登录的密码*/
	private String password;
	/**用户信息*/
	private UserDAO userStore;
	/**登陆按钮*/
	private Button loginButton;
	/**是否显示密码*/
	private boolean pwdVisible;
	/**显示密码、隐藏密码按钮*/
	private ImageButton pwdToggleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sign_in);
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.login);
		// Views must be found before listeners are bound and before updatePwdVisibility uses
		// passwordEdit and pwdToggleButton. The stored visibility is loaded first so the first
		// render matches it.
		findViews();
		initLoading();
		bindListeners();
		loadPwdVisibility();
		updatePwdVisibility();
		initBackButton();
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.login_button:
			attemptLogin();
			break;
		case R.id.sigin_pwd_btn:
			// The state is flipped and saved together, so the next visit opens with the same
			// visibility.
			pwdVisible = !pwdVisible;		
			PrefUtils.putBoolean(this, "isPwdShow", pwdVisible);
			updatePwdVisibility();
			break;
		default:
			break;
		}
	}

	private void loadPwdVisibility() {
		MobclickAgent.onEvent(this, "show_normal_login_page");
		pwdVisible = PrefUtils.getBoolean(this, "isPwdShow", false);
	}

	/**
	 * 初始化组件
	 */
	private void findViews() {
		usernameEdit = (EditText) findViewById(R.id.userNameEditSignin);
		loginButton = (Button) findViewById(R.id.login_button);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		pwdToggleButton = (ImageButton) findViewById(R.id.sigin_pwd_btn);
	}

	/**
	 * 绑定事件监听
	 */
	private void bindListeners() {
		loginButton.setOnClickListener(this);
		pwdToggleButton.setOnClickListener(this);
	}

	/**
	 * 登录验证
	 */
	private void attemptLogin() {
		hideKeyboard(usernameEdit.getWindowToken());
		hideKeyboard(passwordEdit.getWindowToken());
		if (validateInput()) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				doLogin();
			} else {
				showToast(R.string.check_netword);
			}
		}
	}

	/**
	 * 验证用户输入内容
	 * @return 验证结果
	 */
	private boolean validateInput() {
		boolean valid = false;
		// The results go to the username and password fields that doLogin reads. Both are trimmed,
		// so surrounding spaces never reach the MD5 hash.
		username = usernameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		// The password is checked first: with both fields empty, only the password tip shows and
		// focus goes to the password box.
		if (TextUtils.isEmpty(password)) {
			showToast(R.string.pwd_null_tip);
			passwordEdit.requestFocus();
		} else if (TextUtils.isEmpty(username)) {
			showToast(R.string.email_or_phone_null);
			usernameEdit.requestFocus();
		}else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 更新密码输入框中的显示图标
	 */
	private void updatePwdVisibility() {
		if (pwdVisible) {
			pwdToggleButton.setBackgroundResource(R.drawable.btn_visible);
			passwordEdit
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			pwdToggleButton.setBackgroundResource(R.drawable.btn_invisible);
			passwordEdit
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
		String pwdText = passwordEdit.getText().toString();
		// The cursor moves to the end only when the text has non-space characters. Its position
		// uses the untrimmed length, so for "ab " it lands at index 3.
		if (pwdText.trim().length() > 0) {
			passwordEdit.setSelection(pwdText.length());
		}
	}

	/**
	 * 请求服务器进行登录验证
	 */
	private void doLogin() {
		showLoading();
		MobclickAgent.onEvent(this, "start_normal_login");
		// The template gets the trimmed username first, then the encoded password. After encoding,
		// the "key" parameter becomes "sign".
		HttpUtils.httpRequestAsync(
				ParamEncoder.signUrl(String.format(ApiUrls.PASSWORD_LOGIN_URL, 
						username,PasswordEncoder.md5(password))).replace(
						"&key=", "&sign="), this);
		// The button stays disabled until onResult runs, so repeated taps cannot send a second
		// login while one is pending.
		loginButton.setClickable(false);
	}

	/**
	 * This is reached only after onResult has created userStore and started the avatar download.
	 */
	@Override
	public void onBitmapReady(final Bitmap bitmap) {
		dismissLoading();
		setResult(RESULT_OK);
		// A null bitmap skips caching, the toast and the success event, yet the result is still
		// RESULT_OK and the screen still closes.
		if (bitmap != null) {
			((MyApplication) getApplication()).setShareBitmap(bitmap);
			userStore.saveUserCover(bitmap);
			showToast(R.string.login_success);
			MobclickAgent.onEvent(this, "normal_login_success");
		}
		finish();
	}

	@Override
	public void onResult(String response) {
		try {
			// Loading and the button are reset before parsing, so every branch below, including
			// the catch, leaves the screen usable.
			dismissLoading();
			loginButton.setClickable(true);
			if (TextUtils.isEmpty(response)) {
				showToast(R.string.network_error);
			} else {
				JSONObject json = new JSONObject(response);
				// A reply without a code gets -1, which isSuccessCode judges like any other value.
				int resultCode = json.optInt("code", -1);
				if (isSuccessCode(resultCode)) {
					userStore = new UserDAO();
					// Any previously stored user is removed before the new profile is saved.
					userStore.deleteUser();
					JSONObject data = json.optJSONObject("data");
					userStore.saveUserInfo(UserInfoModel.fromJson(data));
					saveDomain(data.optString("Domain"));
					final String avatar = ParamEncoder.resolveUrl(data.optString("Avatar"));
					// When the avatar address is not a valid URL, the profile and domain stay
					// saved, but the screen stays open with an error toast.
					if (!URLUtil.isValidUrl(avatar)) {
						showToast(R.string.network_error);
					} else {
						showLoading();
						HttpUtils.downloadBitmapAsync(avatar, this);
					}
				} else {
					// getString throws when msg is absent, and the catch turns that into the
					// network error toast. An empty msg falls back to the same text.
					String errorMsg = json.getString("msg");
					showToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.network_error) : errorMsg);
				}
			}
		} catch (Exception e) {
			showToast(R.string.network_error);
			e.printStackTrace();
		}
	}
}
