/*
 * Collects an author application (pen name, QQ, phone, introduction), checks it locally, and sends
 * it as a signed URL through ApplyAuthorTask. Both the apply button and a RESULT_OK return from
 * another activity lead into submitApplication. handleSubmitResult turns a raw reply string into a
 * toast, a login prompt or success. Success stores the author flag, returns RESULT_OK to the
 * caller and closes the screen. A missing token or an expired session opens the login screen with
 * request code 1107. A text watcher keeps a remaining-character counter under the introduction
 * field.
 */
package com.valrotec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valrotec.R;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.util.NetworkUtils;
import com.valrotec.util.ParamEncoder;

import org.json.JSONObject;

public class ApplyAuthorActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener {

	private EditText contentEdit;
	private TextView wordCountText;
	/**
	 * Non-null once a request has started. submitApplication builds and sends a request only while
	 * this is null, and nothing in this class resets it.
	 */
	ApplyAuthorTask submitTask;

	private void findViews() {
		contentEdit = (EditText) findViewById(R.id.content);
		wordCountText = (TextView) findViewById(R.id.word_count);
	}

	/**
	 * An empty reply counts as a failed request, and the toast depends on whether the network is
	 * reachable. Otherwise the JSON code decides: 0 succeeds, 10001 reopens login, and anything
	 * else shows the server's msg text. A reply with no code defaults to -1 and also shows msg.
	 * JSON that cannot be parsed shows the generic load-error toast.
	 */
	void handleSubmitResult(String result) {
		if (TextUtils.isEmpty(result)) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(R.string.network_error_tip);
			} else {
				showToast(R.string.load_error_tip);
			}
			return;
		}
		try {
			JSONObject resultObj = new JSONObject(result);
			int code = resultObj.optInt("code", -1);
			if (isSuccessCode(code)) {
				onSubmitSuccess();
			} else if (isSessionExpired(code)) {
				openLogin(1107);
			} else {
				showToast(resultObj.optString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.load_error_tip);
		}
	}

	private void bindListeners() {
		contentEdit.addTextChangedListener(this);
		findViewById(R.id.apply_button).setOnClickListener(this);
	}

	private void submitApplication() {
		// get request params
		String introduction = contentEdit.getText().toString();
		String qq = ((EditText) findViewById(R.id.qq)).getText().toString();
		String penName = ((EditText) findViewById(R.id.pen_name)).getText()
				.toString();
		String phone = ((EditText) findViewById(R.id.phone)).getText()
				.toString();
		// Fields are checked in the order pen name, QQ, phone, introduction, and only the first
		// failure is reported. Emptiness is tested on the raw text but lengths on the trimmed
		// text. A QQ made only of spaces therefore passes the empty check and then fails the
		// length check.
		if (TextUtils.isEmpty(penName)) {
			showToast("请输入笔名");
			return;
		}
		if (TextUtils.isEmpty(qq)) {
			showToast("请输入QQ");
			return;
		}
		if (qq.trim().startsWith("0")) {
			showToast("QQ号格式不正确");
			return;
		}
		// Accepts 6 to 15 characters after trimming: "12345" is rejected and "123456" passes.
		if (qq.trim().length() < 6 || qq.trim().length() > 15) {
			showToast("QQ号的长度不正确");
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入联系电话");
			return;
		}
		// The phone number must have 7 to 12 characters after trimming.
		if (phone.trim().length() < 7 || phone.trim().length() > 12) {
			showToast("联系电话的长度不正确");
			return;
		}
		if (TextUtils.isEmpty(introduction)) {
			showToast("请输入简介");
			return;
		}
		// check token
		String accessToken = getAccessToken();
		// The token is checked only after the form is valid. The login result comes back through
		// onActivityResult, which runs this method again.
		if (TextUtils.isEmpty(accessToken)) {
			openLogin(1107);
			return;
		}
		// submit application
		if (submitTask == null) {
			// String.format fills the template with the raw field values in this argument order.
			// signUrl then signs the whole URL before the task runs it.
			String apiUrl = String.format(
					ApiUrls.APPLY_AUTHOR_URL, accessToken, penName,
					introduction, phone, qq, getUid());
			apiUrl = ParamEncoder.signUrl(apiUrl);
			submitTask = new ApplyAuthorTask(this);
			submitTask.execute(apiUrl);
		}
	}

	private void onSubmitSuccess() {
		this.showToast(R.string.apply_success);
		MobclickAgent.onEvent(this, "apply_author_success");
		// Records the author flag locally. setResult comes before finish so the caller receives
		// RESULT_OK.
		new UserDAO().updateAuthorFlag(true);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counts down from 200 characters and can go negative: 210 characters shows -10.
		int wordCount = 200 - s.toString().length();
		wordCountText.setText("还可以输入" + wordCount + "字");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code with RESULT_OK retries the submission. This includes the return from
		// the login screen opened with 1107.
		if (resultCode == RESULT_OK) {
			submitApplication();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.apply_button) {
			submitApplication();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_apply_author);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.apply_author_title));
		initBackButton();
		findViews();
		bindListeners();
		initLoading();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
