/*
 * Lets an author publish a chapter either at once or at a chosen future date and time. The date
 * and time pickers write the year, month, day, hour and minute fields and their labels. When timed
 * publishing is on, publish checks those fields; it then starts one PublishChapterTask with the
 * formatted date, or with an empty string for immediate publishing. handlePublishResult reads the
 * server reply: success finishes or opens PublishFinishedActivity, and an expired session opens
 * login under request 112. onActivityResult re-runs publish after that login, or finishes with
 * RESULT_OK when the finished screen returns.
 */
package com.valrotec.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.valrotec.R;
import com.valrotec.data.model.WriteChapterModel;
import com.valrotec.util.DateFormatUtil;
import com.valrotec.view.NoStopDatePickerDialog;
import com.valrotec.view.NoStopTimePickerDialog;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class PublishActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * These fields hold the selected publish moment. The month is zero-based as in Calendar, so
	 * May is 4.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private TextView dateView;
	private TextView timeView;

	private String logTag = "PublishActivity";
	WriteChapterModel chapterModel;
	String chapterId;

	/** 表明是否是定时发布 */
	boolean timedPublish = false;
	/**表明是否是编辑章节*/
	boolean isEdit;
	/**是否是VIP章节*/
	boolean  isVipBook;

	/**
	 * Created on the first publish call only; while it is non-null, further publish calls start no
	 * new task.
	 */
	PublishChapterTask publishTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_page);
		setTitleRes(R.string.file_upload);
		initBackButton();
		findViews();
		bindListeners();
		initLoading();
		initDateTime();
	}

	private void findViews() {
		dateView = (TextView) findViewById(R.id.dateView);
		timeView = (TextView) findViewById(R.id.timeView);
	}

	/**
	 * 绑定事件监听
	 */
	private void bindListeners() {
		dateView.setOnClickListener(this);
		timeView.setOnClickListener(this);
		findViewById(R.id.publish_text_button).setOnClickListener(this);
		((ToggleButton) findViewById(R.id.timing_publish_btn))
		.setOnCheckedChangeListener(this);
		((ToggleButton) findViewById(R.id.vip_publish_btn))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * 初始化时间，默认为当前时间
	 */
	private void initDateTime() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		// The labels start as the current time padded like 09:05, while picker choices later show
		// unpadded text.
		timeView.setText(DateFormatUtil.formatDate("HH:mm", new Date()));
		dateView.setText(DateFormatUtil.formatDate("yyyy-MM-dd", new Date()));
		Intent intent = getIntent();
		if (null == intent) {
			showToast("获取到的信息为空");
			finish();
		} else {
			isEdit = intent.getBooleanExtra("isEdit", false);
			isVipBook = intent.getBooleanExtra("isVipBook", false);
			chapterModel = (WriteChapterModel) intent.getSerializableExtra("writeChapterModel");
			// chapterId is read only for edits. isVipBook from the intent also reveals the VIP
			// option, and the VIP toggle can later overwrite it.
			if (isEdit) {chapterId = intent.getStringExtra("cid");}
			if (isVipBook) findViewById(R.id.vip_custom_button).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示选择日期
	 */
	private void showDatePicker() {
		Log.i("showCalendar", "showCalendar");
		// The dialog opens on the stored fields, so it shows the last choice or the current time.
		NoStopDatePickerDialog dialog = new NoStopDatePickerDialog(this, this,
				year, month, day);
		dialog.setTitle(R.string.publish_date);
		dialog.show();
	}

	/**
	 * 显示选择时间
	 */
	private void showTimePicker() {
		NoStopTimePickerDialog dialog = new NoStopTimePickerDialog(this, this,
				hour, minute);
		dialog.setTitle(R.string.publish_time);
		dialog.show();
	}

	/**
	 * 发布章节
	 */
	private void publish() {
		String date = dateView.getText().toString();
		String time = timeView.getText().toString();
		String publishDate = "";
		if (timedPublish) {// 如果是定时发布信息
			if (TextUtils.isEmpty(date)) {
				showToast(R.string.date_not_selected);
				return;
			} else if (TextUtils.isEmpty(time)) {
				showToast(R.string.time_not_selected);
				return;
			} else {
				Calendar c = Calendar.getInstance();
				// Seconds are fixed at 0, so choosing the current minute fails the check below
				// once any of its seconds have passed.
				c.set(year, month, day, hour, minute, 0);
				Log.i(logTag, " year: " + year + " month: " + month + " day: " + day + " hh: " + hour + " mm: " + minute);
				if (c.getTimeInMillis() < System.currentTimeMillis()) {
					showToast(R.string.error_time);
					return;
				} else {
					// The fields are joined without zero padding: month 4, day 7, hour 9 and
					// minute 5 give "-5-7 9:5:00" after the year, once the month is made
					// one-based.
					publishDate = year + "-" + (month + 1) + "-" + day + " " + hour
							+ ":" + minute + ":" + "00";
				}
			}
		}
		if (null == publishTask) {
			publishTask = new PublishChapterTask(this);
			publishTask.execute(publishDate);
		}
	}

	void handlePublishResult(String response) {
		try {
			// An empty reply shows the failure toast. Parse errors are only printed, with no
			// toast.
			if (TextUtils.isEmpty(response)) {
				showToast(R.string.publish_fail);
			} else {
				JSONObject json = new JSONObject(response);
				int resultCode = json.optInt("code");
				if (isSuccessCode(resultCode)) {
					onPublished();
				} else if (isSessionExpired(resultCode)) {
					// After login returns RESULT_OK, onActivityResult calls publish again.
					openLogin(112);
				} else {
					String errorMsg = json.optString("msg");
					showToast(errorMsg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发布完成后的处理
	 */
	private void onPublished() {
		if (timedPublish) {
			showToast(R.string.timed_publish_success);
			setResult(RESULT_OK);
			finish();
		} else {
			// Immediate publishes go on to the share screen. When it returns RESULT_OK under 113,
			// this activity also finishes with RESULT_OK.
			startActivityForResult(new Intent(this,
					PublishFinishedActivity.class), 113);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 112:
				publish();
				break;
			case 113:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	/**
	 * 返回键处理 点击返回键后，显示上一个界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes with a slide animation and is still passed on to the default handling.
			finish();

			// 设置跳转后的动画
			overridePendingTransition(R.anim.zjh_slide_right_out,
					R.anim.zjh_zjh_slide_left_in);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int resId = buttonView.getId();
		switch (resId) {
		case R.id.timing_publish_btn:
			// The date and time panel and its tip show only while timed publishing is on;
			// otherwise publish ignores the pickers.
			timedPublish = isChecked;
			if (isChecked) {
				findViewById(R.id.date_time_panel).setVisibility(View.VISIBLE);
				findViewById(R.id.timed_publish_tip).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.date_time_panel).setVisibility(View.GONE);
				findViewById(R.id.timed_publish_tip).setVisibility(View.GONE);
			}
			break;
		case R.id.vip_publish_btn:
			isVipBook = isChecked;
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		this.year = year;
		this.day = dayOfMonth;
		this.month = monthOfYear;
		// The label uses a one-based month, so monthOfYear 0 shows as 1.
		dateView.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		this.minute = minute;
		this.hour = hourOfDay;
		timeView.setText(hourOfDay + ": " + minute);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.publish_text_button:
			publish();
			break;
		case R.id.dateView:
			showDatePicker();
			break;
		case R.id.timeView:
			showTimePicker();
			break;
		}
	}
}
