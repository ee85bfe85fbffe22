/*
 * Base for the app's activities, offering shared toasts, a loading dialog, keyboard hiding, a
 * translucent overlay window, login and navigation helpers. onCreate sets up app-wide singletons,
 * computes screenWidth and panelWidth, and finishes with a toast when external storage is not
 * mounted. While loginChecked is false, onResume reads a stored login status and shows or removes
 * the overlay to match. onDestroy removes the overlay and drops the loading dialog. Server reply
 * codes are classified by isSuccessCode (0) and isSessionExpired (10001).
 */
package com.valrotec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.valrotec.R;
import com.valrotec.data.FeedbackManager;
import com.valrotec.data.dao.ContextHolder;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.util.ChannelUtil;
import com.valrotec.util.DomainConfig;
import com.valrotec.util.Logger;
import com.valrotec.util.PrefUtils;
import com.valrotec.util.ScreenUtil;
import com.valrotec.util.ToastUtil;
import com.valrotec.view.LoadingDialog;

public class BaseActivity extends FragmentActivity {

	public int screenWidth;
	public int panelWidth;
	/**
	 * While false, every onResume rereads the stored login status.
	 */
	protected boolean loginChecked = false;
	private View overlayView;

	public LoadingDialog loadingDialog;

	/**
	 * Returns true only when the focused view is an EditText and the touch point is not strictly
	 * inside its window bounds, so a touch on the edge counts as outside. Any other focused view,
	 * or null, gives false.
	 */
	private boolean isTouchOutsideEditText(View view, MotionEvent event) {
		if (view != null && view instanceof EditText) {
			int scrcoords[] = { 0, 0 };
			view.getLocationInWindow(scrcoords);
			int left = scrcoords[0];
			int top = scrcoords[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			if (!(event.getX() > left) || !(event.getX() < right)
					|| !(event.getY() > top)
					|| !(event.getY() < bottom)) {
				return true;
			}
		}
		return false;
	}

	public void setTitleRes(int resid) {
		((TextView) findViewById(R.id.title)).setText(resid);
	}

	protected void hideKeyboard(IBinder windowToken) {
		if (windowToken != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(windowToken,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Exceptions from dismissing are printed and swallowed.
	 */
	public void dismissPopup(PopupWindow popup) {
		try {
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

	/**
	 * Passes the URL under the "url" extra and plays the open animation.
	 */
	public void openActivityWithUrl(Class<?> clazz, String url) {
		Intent intent = new Intent(this, clazz);
		intent.putExtra("url", url);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open_enter_anim,
				R.anim.activity_open_exit_anim);
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	/**
	 * Layouts without a back view are skipped silently.
	 */
	public void initBackButton() {
		View backButton = findViewById(R.id.back);
		if (backButton != null) {
			backButton.setOnClickListener(new BaseFinishListener(this));
		}
	}

	public void showToast(int resid) {
		ToastUtil.show(this, resid);
	}
	
	public void showToast(String msg) {
		ToastUtil.show(this, msg);
	}

	// covers the window with a translucent black view
	public void showOverlay() {
		// FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and input pass through to the
		// activity underneath. The single overlayView is reused, so adding it while it is already
		// attached throws. That exception is logged and ignored.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.BOTTOM;
		params.y = 10;
		if (overlayView == null) {
			overlayView = new TextView(this);
			overlayView.setBackgroundColor(0x80000000);
		}
		try {
			windowManager.addView(overlayView, params);
		} catch (Exception e) {
			Logger.debug("BaseActivity", "add view exception");
			e.printStackTrace();
		}
	}

	protected void saveDomain(String url) {
		Logger.debug("BaseActivity", "domain is: " + url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (!url.startsWith("http") && !url.startsWith("Http")
				&& !url.startsWith("HTTP") && !url.startsWith("HttpS")
				&& !url.startsWith("/")) {
			url = "http://" + url;
		} else if (url.startsWith("/")) {
			if (url.startsWith("//")) {
				url = "http:" + url;
			}
		}
		if (!URLUtil.isValidUrl(url)) {
			return;
		}
		PrefUtils.putString(this, "Domain", url);
	}

	public boolean isSessionExpired(int code) {
		return code == 10001;
	}

	public void dismissLoading() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSuccessCode(int code) {
		return code == 0;
	}

	/**
	 * Acts only on ACTION_DOWN and always passes the event on, so hiding the keyboard never
	 * consumes a touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isTouchOutsideEditText(view, event)) {
				hideKeyboard(view.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public void showLoading() {
		try {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0 starts login without expecting a result. Any other code delivers the login result to
	 * onActivityResult.
	 */
	public void openLogin(int requestCode) {
		Intent intent = new Intent(this, LoginActivity.class);
		if (requestCode == 0) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Must run before showLoading or dismissLoading can do anything, because both skip a null
	 * dialog. The dialog cannot be cancelled by the user.
	 */
	public void initLoading() {
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.setCancelable(false);
	}

	/**
	 * Removing a view that is not attached throws, and that exception is logged and ignored.
	 */
	public void removeOverlay() {
		if (overlayView != null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			try {
				windowManager.removeView(overlayView);
			} catch (Exception e) {
				Logger.debug("BaseActivity", "remove view exception");
				e.printStackTrace();
			}
		}
	}
	
	public String getAccessToken() {
		return UserDAO.getUserToken();
	}

	public String getUid() {
		return UserDAO.getUserId();
	}

	public void finishWithAnimation() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter_anim,
				R.anim.activity_close_exit_anim);
	}

	public void updateNotificationState() {
		FeedbackManager.getInstance(this).loadFeedback(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DomainConfig.getInstance(this);
		ChannelUtil.init(this);
		ContextHolder.getInstance(getApplicationContext());
		String sdState = Environment.getExternalStorageState();
		// finish does not stop this method, so the widths below are still computed.
		if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
			showToast(R.string.no_sd_card_error);
			finish();
		}
		screenWidth = ScreenUtil.getScreenWidth(this);
		// Integer division, so a width of 1080 gives 1080 * 17 / 100 = 183.
		panelWidth = screenWidth * 17 / 100;
	}

	@Override
	protected void onDestroy() {
		Logger.debug("BaseActivity", "onDestroy");
		// The overlay and dialog are torn down before the superclass destroys the window. Nulling
		// the dialog makes later show or dismiss calls do nothing.
		removeOverlay();
		dismissLoading();
		loadingDialog = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		ContextHolder.getInstance(getApplicationContext());
		if (!loginChecked) {
			int loginStatus = PrefUtils.getInt(this, getString(R.string.key_login), 0);
			// 1 shows the overlay, 0 removes it, and any other value leaves it unchanged.
			switch (loginStatus) {
			case 0:
				removeOverlay();
				break;
			case 1:
				showOverlay();
				break;
			default:
				break;
			}
		}
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

}
