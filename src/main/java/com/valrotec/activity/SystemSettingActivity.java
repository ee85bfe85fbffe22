/*
 * Settings screen whose four rows open the feedback page, open the help and about pages in
 * WebActivity with fixed URLs from ApiUrls, or clear the reading cache.
 */
package com.valrotec.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.data.ApiUrls;
import com.valrotec.util.ReadSettingsUtils;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity implements OnClickListener {

	/**
	 * 初始化页面
	 */
    private void initViews() {
        findViewById(R.id.help_layout).setOnClickListener(this);
        findViewById(R.id.about_ycsd_layout).setOnClickListener(this);
        findViewById(R.id.feedback_layout).setOnClickListener(this);
        findViewById(R.id.clear_cache_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.setting_activity_title);
    }

    /**
     * 页面点击监听
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_layout:
			openActivity(FeedbackActivity.class);
			break;
		case R.id.help_layout:
			// Help and about both reuse the generic WebActivity; only the URL differs.
			openActivityWithUrl(WebActivity.class, ApiUrls.HELP_PAGE_URL);
			break;
		case R.id.about_ycsd_layout:
			openActivityWithUrl(WebActivity.class, ApiUrls.ABOUT_PAGE_URL);
			break;
		case R.id.clear_cache_button:
			// Clearing uses the ReadSettingsUtils instance for this context and gives no feedback
			// on this page.
			ReadSettingsUtils setting = ReadSettingsUtils.getInstance(this);
			setting.clearCache(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 页面初始化
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so that initViews and initBackButton can find their views once
        // super.onCreate has run.
        setContentView(R.layout.activity_system_setting);
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.setting_activity_title);
        initViews();
        initBackButton();
        initLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
