/*
 * Settings page for the reader. It shows the saved preferences and writes each change straight
 * back to PrefUtils. For the header, progress, night mode and typeface, it also applies the change
 * to the shared PageFactory instance when one exists. onCreate loads every stored value into the
 * widgets before any listener is bound, so restoring state writes nothing and shows no toast. The
 * font choice goes through FontSelectActivity and is applied in onActivityResult. Every exit
 * passes through finish, which reports RESULT_OK.
 */
package com.valrotec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valrotec.R;
import com.valrotec.data.FontManager;
import com.valrotec.util.FileUtil;
import com.valrotec.util.PrefUtils;
import com.valrotec.view.PageFactory;

import java.io.File;

public class ReaderSettingMoreActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * The shared instance comes from PageFactory.getInstance. It is null-checked before each use,
	 * so settings still save when it is null.
	 */
	private PageFactory pageFactory;
	private TextView fontNameView;
	private ToggleButton topInfoToggle;
	private ToggleButton bottomInfoToggle;
	private ToggleButton keepEyeToggle;
	private ToggleButton volumeKeyToggle;
	private ToggleButton chapterRemindToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reader_setting_more_page);
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.setting);
		pageFactory = PageFactory.getInstance();
		findViews();
		initBackButton();
		// Must run before bindListeners. If listeners were attached, these setChecked calls would
		// re-save the same values and raise the night-mode and reminder toasts.
		initSettings();
		bindListeners();
	}

	private void findViews() {
		fontNameView = (TextView) findViewById(R.id.font_name_view);
		topInfoToggle = (ToggleButton) findViewById(R.id.reader_top_info_btn);
		bottomInfoToggle = (ToggleButton) findViewById(R.id.reader_bottom_info_btn);
		keepEyeToggle = (ToggleButton) findViewById(R.id.keep_eye_mode_btn);
		volumeKeyToggle = (ToggleButton) findViewById(R.id.volume_key_as_nav_btn);
		chapterRemindToggle = (ToggleButton) findViewById(R.id.chapter_update_remind_toggle);
	}

	private void initSettings() {
		loadToggleStates();
		loadFontName();
		loadRestInterval();
		loadPageEffect();
	}

	private void loadToggleStates() {
		// The defaults are: header, progress and update reminders on; night mode and volume-key
		// paging off.
		topInfoToggle.setChecked(PrefUtils.getBoolean(this, "showTopInfo", true));
		bottomInfoToggle.setChecked(PrefUtils.getBoolean(this, "showBottomInfo", true));
		keepEyeToggle.setChecked(PrefUtils.getBoolean(this, "read_keep_eye_mode_on",
				false));
		volumeKeyToggle.setChecked(PrefUtils.getBoolean(this, "TurnPageByVolumeKey",
				false));
		chapterRemindToggle.setChecked(PrefUtils.getBoolean(this,
				"chapter_update_remind", true));
	}

	/**
	 * 加载字体名称
	 */
	private void loadFontName() {
		String fontId = PrefUtils.getString(this, "customizeFontId", "");
		String fontName = PrefUtils.getString(this, "customizeFontName", "");
		String fontPath = FontManager.FONT_DIR + File.separator + fontId;
		// Falls back to the default label when no name is saved or the font file under FONT_DIR is
		// gone, for example a stored name whose file was deleted.
		boolean useDefaultFont = TextUtils.isEmpty(fontName)
				|| !FileUtil.isFile(fontPath);
		fontNameView.setText(useDefaultFont ? getString(R.string.default_font)
				: fontName);
	}

	/**
	 * 加载上次保存的休息间隔，未保存时为45
	 */
	private void loadRestInterval() {
		int interval = PrefUtils.getInt(this, "rest_interval");
		// A stored -1 becomes 45, and the default branch maps any other unlisted value, such as
		// 30, to 45 as well.
		interval = (-1 == interval ? 45
				: interval);
		switch (interval) {
		case 0:
			((RadioButton) findViewById(R.id.rest_interval_0))
					.setChecked(true);
			break;
		case 45:
			((RadioButton) findViewById(R.id.rest_interval_45))
					.setChecked(true);
			break;
		case 90:
			((RadioButton) findViewById(R.id.rest_interval_90))
					.setChecked(true);
			break;
		case 120:
			((RadioButton) findViewById(R.id.rest_interval_120))
					.setChecked(true);
			break;
		default:
			((RadioButton) findViewById(R.id.rest_interval_45))
					.setChecked(true);
			break;
		}
	}

	/**
	 * 加载上次保存的翻页样式
	 */
	private void loadPageEffect() {
		int effect = PrefUtils.getInt(this, "pageEffect");
		// A stored -1 becomes 1, and unlisted values also select the option for 1.
		effect = (-1 == effect ? 1 : effect);
		switch (effect) {
		case 0: // 无翻页效果
			((RadioButton) findViewById(R.id.page_effect_type_no))
					.setChecked(true);
			break;
		case 1: // 仿真翻页效果
			((RadioButton) findViewById(R.id.page_effect_type_theory))
					.setChecked(true);
			break;
		case 2: // 覆盖翻页效果
			((RadioButton) findViewById(R.id.page_effect_type_cover))
					.setChecked(true);
			break;
		case 3: // 滑动翻页效果
			((RadioButton) findViewById(R.id.page_effect_type_slide))
					.setChecked(true);
			break;
		default:
			((RadioButton) findViewById(R.id.page_effect_type_theory))
					.setChecked(true);
			break;
		}
	}

	private void bindListeners() {
		topInfoToggle.setOnCheckedChangeListener(this);
		bottomInfoToggle.setOnCheckedChangeListener(this);
		findViewById(R.id.page_font_btn).setOnClickListener(this);
		keepEyeToggle.setOnCheckedChangeListener(this);
		volumeKeyToggle.setOnCheckedChangeListener(this);
		chapterRemindToggle.setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.rest_interval_group))
				.setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.page_effect_type_group))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// One listener serves both groups. It switches on the group's current checked id, and
		// because the two groups use different ids, each case saves to one key only.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.rest_interval_45:
			PrefUtils.putInt(this, "rest_interval", 45);
			break;
		case R.id.rest_interval_90:
			PrefUtils.putInt(this, "rest_interval", 90);
			break;
		case R.id.rest_interval_120:
			PrefUtils.putInt(this, "rest_interval", 120);
			break;
		case R.id.rest_interval_0:
			PrefUtils.putInt(this, "rest_interval", 0);
			break;
		case R.id.page_effect_type_no:
			PrefUtils.putInt(this, "pageEffect", 0);
			break;
		case R.id.page_effect_type_theory:
			PrefUtils.putInt(this, "pageEffect", 1);
			break;
		case R.id.page_effect_type_cover:
			PrefUtils.putInt(this, "pageEffect", 2);
			break;
		case R.id.page_effect_type_slide:
			PrefUtils.putInt(this, "pageEffect", 3);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int resId = buttonView.getId();
		switch (resId) {
		case R.id.reader_top_info_btn:
			PrefUtils.putBoolean(this, "showTopInfo", isChecked);
			if (null != pageFactory) {
				pageFactory.setShowHeader(isChecked);
			}
			break;
		case R.id.reader_bottom_info_btn:
			PrefUtils.putBoolean(this, "showBottomInfo", isChecked);
			if (null != pageFactory) {
				pageFactory.setShowProgress(isChecked);
			}
			break;
		case R.id.keep_eye_mode_btn:
			showToast(isChecked ? R.string.night_model_on
					: R.string.night_model_off);
			PrefUtils.putBoolean(this, "read_keep_eye_mode_on", isChecked);
			if (null != pageFactory) {
				pageFactory.setNightMode(isChecked);
			}
			break;
		case R.id.volume_key_as_nav_btn:
			// Volume-key paging and update reminders are only saved here; nothing is pushed to
			// pageFactory for them.
			PrefUtils.putBoolean(this, "TurnPageByVolumeKey", isChecked);
			break;
		case R.id.chapter_update_remind_toggle:
			showToast(isChecked ? R.string.chapter_update_remind_on
					: R.string.chapter_update_remind_off);
			PrefUtils.putBoolean(this, "chapter_update_remind", isChecked);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			// Any RESULT_OK is handled as a font choice, whatever the request code; only request
			// 10 is started in this class.
			String fontName = data.getStringExtra("selectFontName");
			// The font id is read back from preferences, not from the returned intent.
			String preFontId = PrefUtils.getString(this, "customizeFontId", "");
			if (!TextUtils.isEmpty(fontName)) {
				fontNameView.setText(fontName);
				PrefUtils.putString(this, "customizeFontName", fontName);
			}
			String fontPath = null;
			boolean useDefaultFont = TextUtils.isEmpty(preFontId);
			// If the saved id names no file, the id is cleared and fontPath stays null.
			// customizeFontStyle is then saved as false, and pageFactory receives null.
			if (!useDefaultFont) {
				fontPath = FontManager.FONT_DIR + File.separator + preFontId;
				useDefaultFont = !FileUtil.isFile(fontPath);
				if (useDefaultFont) {
					PrefUtils.putString(this, "customizeFontId", "");
					fontPath = null;
				}
			}
			PrefUtils.putBoolean(this, "customizeFontStyle", !useDefaultFont);
			if (null != pageFactory) {
				pageFactory.setTypeface(fontPath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.page_font_btn:
			Intent intent = new Intent(this, FontSelectActivity.class);
			startActivityForResult(intent, 10);
			break;
		}
	}

	@Override
	public void finish() {
		// Placed in finish so every exit, including Back, returns RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled here. Repeated key events skip finish but still reach
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			// 设置跳转后的动画
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
