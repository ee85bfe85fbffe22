package com.valrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valrotec.R;
import com.valrotec.data.model.WriteChapterModel;

/***
 * <br>
 * <font color="#ff0000">该界面用于作者给用户的留言</font><br>
 * 
 */
public class AuthorSayActivity extends BaseActivity implements View.OnClickListener {
	boolean isEdit = false;
	WriteChapterModel chapterModel;
	String cid;
	SendChapterTask sendTask;

	private void initViews() {
		findViewById(R.id.btn_send).setOnClickListener(this);

		EditText et_content = (EditText) findViewById(R.id.et_content);
		Intent i = getIntent();
		if (i != null) {
			isEdit = i.getBooleanExtra("isEdit", false);
			chapterModel = (WriteChapterModel) i
					.getSerializableExtra("writeChapterModel");
			if (isEdit) {
				cid = i.getStringExtra("cid");
			}
			if (chapterModel != null) {
				if (!TextUtils.isEmpty(chapterModel.getChapterContent())) {
					String content = chapterModel.getChapterContent();
					et_content.setText(content.trim());
					et_content.setSelection(content.trim().length());
				}
			}
		}
		((InputMethodManager) getSystemService("input_method"))
				.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}

	private void submitChapter() {
		if (sendTask == null) {
			EditText et_content = (EditText) findViewById(R.id.et_content);
			String cnt = et_content.getText().toString();
			if (TextUtils.isEmpty(cnt)) {
				cnt = "";
			}
			sendTask = new SendChapterTask(this);
			sendTask.execute(cnt);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 121:
				submitChapter();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			submitChapter();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_title_comment_content);
		super.onCreate(savedInstanceState);
		this.setTitleRes(R.string.author_say);
		initBackButton();
		initLoading();
		initViews();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
