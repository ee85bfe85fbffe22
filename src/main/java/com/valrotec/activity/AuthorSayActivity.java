/*
 * Lets an author write a message and send it. initViews reads isEdit, writeChapterModel and, only
 * when editing, cid from the launching intent. It prefills the text box from the model and hides
 * the keyboard. The send button calls submitChapter, which hands the box's text to a
 * SendChapterTask; a RESULT_OK returned for request code 121 does the same.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.content.Context;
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
	/**
	 * Set by the first submitChapter call; while it is non-null, further calls start no new task.
	 */
	SendChapterTask sendTask;

	private void initViews() {
		findViewById(R.id.btn_send).setOnClickListener(this);

		EditText contentEdit = (EditText) findViewById(R.id.et_content);
		Intent intent = getIntent();
		if (intent != null) {
			isEdit = intent.getBooleanExtra("isEdit", false);
			chapterModel = (WriteChapterModel) intent
					.getSerializableExtra("writeChapterModel");
			if (isEdit) {
				cid = intent.getStringExtra("cid");
			}
			if (chapterModel != null) {
				if (!TextUtils.isEmpty(chapterModel.getChapterContent())) {
					String content = chapterModel.getChapterContent();
					contentEdit.setText(content.trim());
					// The cursor uses the trimmed length because the box holds the trimmed text.
					// For "ab " the box gets "ab", and a selection of 3 would point past its end.
					contentEdit.setSelection(content.trim().length());
				}
			}
		}
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
	}

	private void submitChapter() {
		if (sendTask == null) {
			EditText contentEdit = (EditText) findViewById(R.id.et_content);
			String content = contentEdit.getText().toString();
			// Empty text is still sent, as an empty string, rather than being rejected.
			if (TextUtils.isEmpty(content)) {
				content = "";
			}
			sendTask = new SendChapterTask(this);
			sendTask.execute(content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// A RESULT_OK for request code 121 sends the text the same way the button does.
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
		// The layout comes first, then the base onCreate, then initBackButton and initLoading,
		// before initViews fills the box.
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
