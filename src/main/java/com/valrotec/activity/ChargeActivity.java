/*
 * Shows a recharge page in a web view and closes with RESULT_OK once a charge-success broadcast
 * arrives. initCharge registers the receiver and takes the page URL from the chargeUrl extra,
 * falling back to a default. If there is no access token, it sends the user to login instead of
 * loading the page. A successful return from login with code 2007 runs initCharge again. The
 * receiver stays registered until onDestroy.
 */
package com.valrotec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.valrotec.R;
import com.valrotec.charge.ChargeEngine;
import com.valrotec.data.ApiUrls;
import com.valrotec.util.Logger;
import com.valrotec.view.ProgressWebView;

public class ChargeActivity extends BaseWebActivity {
    private ChargeSuccessReceiver chargeReceiver;

    private void initCharge() {
        // initCharge runs in onCreate and again after login, so the earlier receiver is
        // unregistered before a new one is registered.
        if (chargeReceiver != null) {
            unregisterReceiver(chargeReceiver);
        }
        chargeReceiver = new ChargeSuccessReceiver(this);
        IntentFilter filter = new IntentFilter("com.valrotec.charge.success");
        // From Android 14 a receiver of app broadcasts must say whether other apps may send to
        // it; only this app's payment code sends the success action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(chargeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chargeReceiver, filter);
        }
        Intent intent = getIntent();
        if (intent != null) {
            currentUrl = intent.getStringExtra("chargeUrl");
        }
        if (TextUtils.isEmpty(getAccessToken())) {
            // Without a token the page is not loaded; it waits for the login result.
            openLogin(2007);
        } else {
            if (TextUtils.isEmpty(currentUrl)) {
                currentUrl = ApiUrls.RECHARGE_PAGE_URL;
            }
            setupWebView();
        }
    }

    final void onChargeSuccess() {
        // Reports the charge, gives the caller RESULT_OK, and closes.
        ChargeEngine.getInstance(this).reportChargeSuccess();
        setResult(RESULT_OK);
        showToast(R.string.charge_success);
        finishWithAnimation();
    }

	@Override
    public void onReceivedError(WebView webview, int code, String message, String url){
		super.onReceivedError(webview, code, message, url);
	}

    @Override
    public void onPageFinished(WebView webview, String url) {
    	super.onPageFinished(webview, url);
    }

    @Override
    public void finishWithAnimation() {
        // Plain finish, so both the back path in goBackOrFinish and a successful charge close
        // through it.
        finish();
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent intent) {
        Logger.debug("ChargeActivity", "onActivityResult");
        // super is not called, so the base reload of currentUrl with a replaced domain never
        // happens here; only code 2007 is acted on.
        if (RESULT_OK == resultcode) {
            switch (requestcode) {
                case 2007:
                    initCharge();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.charge_main);
        Logger.debug("ChargeActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.charge_title);
        MobclickAgent.onEvent(this, "show_charge_page");
        webView = (ProgressWebView)findViewById(R.id.charge_webview);
        initLoading();
        initCharge();
        setupBackButton();
    }

    @Override
    protected void onDestroy() {
        if (chargeReceiver != null) {
            unregisterReceiver(chargeReceiver);
            // Nulling the field keeps a later initCharge or onDestroy from unregistering the same
            // receiver twice.
            chargeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug("ChargeActivity", "onNewIntent");
        super.onNewIntent(intent);
        // Replaces the stored intent so a later initCharge reads the new chargeUrl; the page is
        // not reloaded here.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
