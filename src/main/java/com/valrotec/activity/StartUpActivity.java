/*
 * Launch screen that, after a 300 ms delay, hands control to a StartUpNavigator whose mode depends
 * on whether the user has accepted the service protocol. showUserProtocol puts up a popup whose
 * agree and cancel buttons route back to onClick. Agree stores the acceptance flag and posts a
 * mode-3 task; cancel closes the page. Every pending task goes through mHandler, so onStart can
 * replace it and onDestroy can drop it.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ScrollView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.valrotec.R;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.PrefUtils;
import com.valrotec.util.ScreenUtil;
import com.valrotec.view.CustomPopupWindow;

/**
 * 启动页面
 */
public class StartUpActivity extends Activity implements OnClickListener {
    private CustomPopupWindow protocolPopup;
    /**
     * Posts every launch task; onStart, onClick and onDestroy all use this one handler, so pending
     * work can be cancelled in one place.
     */
    private Handler mHandler = new Handler();
    /**
     * The task most recently posted, kept so onStart can remove it before posting a replacement.
     */
    private StartUpNavigator mLaunchTask;
	boolean agreed;

	/**
	 * 显示用户服务协议页面
	 */
    final void showUserProtocol() {
    	Log.i("StartUpActivity", "showUserPersonalProtrol");
        View view = View.inflate(this, R.layout.view_new_protocol, null);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.webView1);
        LayoutParams layoutParams = scrollView.getLayoutParams();
        // Caps the protocol text area at half the screen height; for example, a 1920 px screen
        // gives 960 px.
        layoutParams.height = ScreenUtil.getScreenHeight(this) / 2;
        // Both buttons use this activity as their listener, so their clicks arrive in onClick.
        view.findViewById(R.id.agreeBtn).setOnClickListener(this);
        view.findViewById(R.id.cancleBtn).setOnClickListener(this);
        protocolPopup = CustomPopupWindow.create(this, view);
        view.setOnKeyListener(new StartUpKeyListener(StartUpActivity.this));
        protocolPopup.setOnDismissListener(new StartUpDismissListener(StartUpActivity.this));
        try {
        	// Showing can throw when the activity window is not ready; the exception is only
        	// printed, leaving no popup on screen.
        	protocolPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * 关闭用户协议
     */
    final void dismissProtocol() {
        // Does nothing before the popup exists or once it is already closed.
        if (null != protocolPopup && protocolPopup.isShowing()) {
            protocolPopup.dismiss();
        }
    }

    /**
     * 页面点击监听
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.agreeBtn:
        	agreed = true;
        	// onStart reads this same key, so later starts choose mode 3.
        	PrefUtils.putBoolean(this, "hasShowUserProtrol", true);
            dismissProtocol();
            // Same 300 ms delay as onStart; the task is stored so a later onStart can cancel it.
            mLaunchTask = new StartUpNavigator(StartUpActivity.this, 3);
            mHandler.postDelayed(mLaunchTask, 300);
            break;

        case R.id.cancleBtn:
            dismissProtocol();
            // Declining ends the launch screen without posting any navigation task.
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * 页面初始化
     */
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start_up);
        super.onCreate(savedInstanceState);
    }

    /**
     * 页面暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Analytics and push sessions are paused here and resumed in onResume, keeping the two
        // calls paired.
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    /**
     * 页面继续
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    /**
     * 页面开始
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Mode 3 once the protocol has been accepted, 2 otherwise. This runs on every onStart; a
        // pending task is replaced, and a protocol popup still showing is left as it is.
        mHandler.removeCallbacks(mLaunchTask);
        if (null != protocolPopup && protocolPopup.isShowing()) {
            return;
        }
        int launchMode = PrefUtils.getBoolean(this, "hasShowUserProtrol", false) ? 3 : 2;
        mLaunchTask = new StartUpNavigator(this, launchMode);
        mHandler.postDelayed(mLaunchTask, 300);
    }

    /**
     * 页面销毁
     */
    @Override
    protected void onDestroy() {
        // A task still pending must not navigate or show the popup after the page is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 页面FocusChange
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	if (hasFocus) {
			// Only gaining focus is used, to create the shared HTTP client before the first
			// request; losing focus is ignored.
			HttpUtils.getClient();
		}
    }
}
