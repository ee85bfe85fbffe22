/*
 * Shows a chat-style feedback thread and submits either typed text or one picked gallery image as
 * feedback. onCreate builds the views and starts a FeedbackLoadTask once. Sending goes through
 * sendFeedback, which starts a FeedbackSubmitTask, and handleSubmitResult reads the JSON reply
 * code to append the entry, open login with request 116, or show the server message. A picked
 * image is size-checked and written as a JPEG under the app's cover folder before sendFeedback
 * rebuilds that path from coverName, so onImageSelected must run first. The first successful send
 * queues handler message 2 after 500 ms.
 */
package com.valrotec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.valrotec.R;
import com.valrotec.adapter.FeedbackAdapter;
import com.valrotec.callback.OnImageClickListener;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.FeedbackManager;
import com.valrotec.data.StoragePaths;
import com.valrotec.data.dao.FeedbackDAO;
import com.valrotec.data.model.FeedbackModel;
import com.valrotec.util.DateFormatUtil;
import com.valrotec.util.FileUtil;
import com.valrotec.util.ImageLoader;
import com.valrotec.util.Logger;
import com.valrotec.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, TextWatcher, OnImageClickListener {

	private EditText contentEdit;
	ListView listView;
	private LinearLayout optionLayout;
	/**
	 * Set by onImageSelected from the picked file's size and copied into imageSelected by
	 * onActivityResult. If reading the image throws before the size check, it keeps the value from
	 * the previous pick.
	 */
	private boolean imageAccepted = true;
	/**
	 * A yyyyMMddHHmmss timestamp that is the saved image's file name without extension;
	 * sendFeedback rebuilds the full path from it.
	 */
	private String coverName;
	private boolean imageSelected = false;
	/**
	 * Set only by addAutoReply; once true, onFeedbackSent stops queueing the delayed message.
	 */
	private boolean autoReplySent = false;
	private PopupWindow imagePopup;
	FeedbackModel pendingFeedback;
	List<FeedbackModel> feedbacks = new ArrayList<FeedbackModel>();
	FeedbackAdapter feedbackAdapter;
	FeedbackLoadTask loadTask;
	FeedbackSubmitTask sendTask;
	private Handler handler = new FeedbackHandler(this);
	FeedbackDAO feedbackStore;
	FeedbackManager dataManager;

	/** 处理从相册选择的图片 */
	private void onImageSelected(Intent intent) {
		// Cleared below for files of 200 KB or less, which saveCompressedImage then writes at
		// quality 100 instead of 20.
		boolean compress = true;
		Uri originalUri = intent.getData();
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读取图片尺寸
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 默认像素压缩比例，压缩为原图的1/2
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		// 防止OOM发生,复用内存
		try {
			// With inJustDecodeBounds set, this pass only fills outHeight and returns no bitmap,
			// and it consumes its stream, so a second stream is opened for the real decode.
			Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(originalUri), null, newOpts);
			Logger.debug("path", "" + newOpts.outHeight);
			newOpts.inJustDecodeBounds = false;
			InputStream inputStream = getContentResolver().openInputStream(originalUri);
			// available() serves as the file size for both limits.
			int size = inputStream.available();
			Logger.debug("FeedbackActivity", "fileSize : " + size);
			// Worked cases: a 150 KB file is kept at quality 100; a 1 MB file is recompressed at
			// quality 20; anything over 3.7 × 1024 × 1024 ≈ 3,879,731 bytes is rejected and never
			// decoded.
			if (size <= 200 * 1024) {
				compress = false;
			}
			if (size > 3.7 * 1024 * 1024) {
				imageAccepted = false;
			} else {
				imageAccepted = true;
				bitmap = BitmapFactory.decodeStream(inputStream, null, newOpts);
				coverName = DateFormatUtil.formatDate("yyyyMMddHHmmss", new Date());
				// A null bitmap is skipped inside saveCompressedImage, and any write failure there
				// is only printed.
				saveCompressedImage(bitmap, coverName, compress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 处理反馈提交结果 */
	final void handleSubmitResult(String result) {
		// A reply missing "code" yields -1 and falls to the last branch. A session-expired code
		// opens login with request 116, whose OK result makes onActivityResult call sendFeedback
		// again. A reply without "msg" throws and is only printed.
		try {
			if (TextUtils.isEmpty(result)) {
				showToast(R.string.send_failed);
			} else {
				JSONObject resultJson = new JSONObject(result);
				int code = resultJson.optInt("code", -1);
				if (isSuccessCode(code)) {
					onFeedbackSent();
				} else if (isSessionExpired(code)) {
					openLogin(116);
				} else {
					showToast(resultJson.getString("msg"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		optionLayout = (LinearLayout) findViewById(R.id.ll_root);
		listView = (ListView) findViewById(R.id.lv_root);
		findViewById(R.id.tv_help).setVisibility(View.VISIBLE);
		contentEdit = (EditText) findViewById(R.id.et_content);
	}

	private void bindListeners() {
		findViewById(R.id.tv_send).setOnClickListener(this);
		findViewById(R.id.tv_album).setOnClickListener(this);
		contentEdit.addTextChangedListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.fullscreen_btn_hide).setOnClickListener(this);
		findViewById(R.id.tv_help).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.feedback);
		initViews();
		initLoading();
		bindListeners();
		// Needs listView from initViews, so it has to stay after it.
		setupData();
	}

	public void setupData() {
		feedbackStore = new FeedbackDAO();
		dataManager = FeedbackManager.getInstance(this);
		feedbackAdapter = new FeedbackAdapter(this, feedbacks, this);
		listView.setAdapter(feedbackAdapter);
		// Starts a load only when the manager is not already loading and this activity has no task
		// yet, so at most one FeedbackLoadTask per instance.
		if (!dataManager.isLoading() && loadTask == null) {
			loadTask = new FeedbackLoadTask(this);
			loadTask.execute();
		}
	}

	/**
	 * 保存图片
	 * 
	 * @param bitmap
	 *            要保存的 bitmap
	 * @param imageName
	 *            文件名,文件名不包含扩展名
	 */
	public void saveCompressedImage(Bitmap bitmap, String imageName, boolean compress) {
		// Files always go to APP_DIR/cover/<imageName>.jpg, the same path sendFeedback builds; a
		// null bitmap writes nothing.
		if (bitmap != null) {
			try {
				String folderPath = StoragePaths.APP_DIR + File.separator + "cover";
				if (!FileUtil.isDirectory(folderPath)) {
					FileUtil.createParentDirs(folderPath);
				}
				String filePath = folderPath + File.separator + imageName + ".jpg";
				FileOutputStream fos = new FileOutputStream(filePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 20 : 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 添加自动回复 */
	final void addAutoReply() {
		// Appends a reply-flagged entry with the auto_reply text, stores it, scrolls to the end
		// and sets autoReplySent so it is added only once per activity instance.
		FeedbackModel feedback = new FeedbackModel();
		feedback.setReply(true);
		feedback.setFeedbackTime(DateFormatUtil.formatDate("yyyy-MM-dd kk:mm:ss", new Date()));
		feedback.setFeedbackContent(getString(R.string.auto_reply));
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// vibrate reads the pattern as off/on pairs in milliseconds: wait 100, buzz 400, wait 100,
		// buzz 400; -1 plays it once with no repeat.
		long pattern[] = { 100, 400, 100, 400 };
		vibrator.vibrate(pattern, -1);
		feedbackStore.addFeedback(feedback);
		feedbacks.add(feedback);
		feedbackAdapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
		autoReplySent = true;
	}

	/**
	 * When imageSelected is set, only the saved image is sent and the text box is ignored. Either
	 * branch starts a task only while sendTask is null.
	 */
	private void sendFeedback() {
		FeedbackModel feedback = new FeedbackModel();
		feedback.setReply(false);
		feedback.setFeedbackTime(DateFormatUtil.formatDate("yyyy-MM-dd kk:mm:ss", new Date()));
		if (imageSelected) {
			// Must match the folder and ".jpg" suffix used by saveCompressedImage, or the
			// submitted path points at no file.
			String coverPath = StoragePaths.APP_DIR + File.separator + "cover" + File.separator + coverName + ".jpg";
			feedback.setFeedbackImagePath(coverPath);
			if (sendTask == null) {
				sendTask = new FeedbackSubmitTask(this);
				sendTask.execute(feedback);
			}
		} else {
			String content = contentEdit.getText().toString();
			// Whitespace-only text shows a prompt and returns before any task is built.
			if (content.trim().length() == 0) {
				showToast(R.string.input_your_opinion);
				contentEdit.setSelection(0);
				return;
			}
			feedback.setFeedbackContent(content);
			if (sendTask == null) {
				sendTask = new FeedbackSubmitTask(this);
				sendTask.execute(feedback);
			}
		}
	}

	/**
	 * Appends pendingFeedback, gives the list a new adapter, stores the entry, clears the text box
	 * and scrolls to the last row.
	 */
	private void onFeedbackSent() {
		MobclickAgent.onEvent(this, "feedback_success");
		imageSelected = false;
		showToast(R.string.send_success);
		feedbacks.add(pendingFeedback);
		feedbackAdapter = new FeedbackAdapter(this, feedbacks, this);
		listView.setAdapter(feedbackAdapter);
		feedbackStore.addFeedback(pendingFeedback);
		// Clearing the text fires afterTextChanged's blank branch, which hides the send button
		// again.
		contentEdit.setText("");
		listView.setSelection(listView.getCount() - 1);
		if (!autoReplySent) {
			handler.sendEmptyMessageDelayed(2, 500);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_album:
			// Request code 1 routes the picked image to onActivityResult's album branch.
			optionLayout.setVisibility(View.GONE);
			Intent photoIntent = new Intent(Intent.ACTION_PICK, null);
			photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

			startActivityForResult(photoIntent, 1);
			break;
		case R.id.tv_send:
			sendFeedback();
			break;
		case R.id.tv_help:
			openActivityWithUrl(WebActivity.class, ApiUrls.HELP_PAGE_URL);
			break;
		// This button lives in the preview popup built by onImageClick, which registers this
		// activity as its listener.
		case R.id.tv_feedback_cancel:
			if (imagePopup != null) {
				imagePopup.dismiss();
			}
			break;
		case R.id.tv_back:
			finishWithAnimation();
			break;
		case R.id.fullscreen_btn_hide:
			hideKeyboard(contentEdit.getWindowToken());
			// Shows the album button and option layout again after the keyboard is hidden.
			resetInputFocus();
			break;
		default:
			break;
		}
	}

	private void resetInputFocus() {
		contentEdit.clearFocus();
		findViewById(R.id.tv_album).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_root).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 选择相册
		case 1:
			if (resultCode == RESULT_OK) {
				onImageSelected(data);
				// An accepted image is sent at once, with no separate tap on send.
				imageSelected = imageAccepted;
				if (imageAccepted) {
					sendFeedback();
				} else {
					showToast(R.string.image_limited);
				}
			} else {
				// A cancelled pick clears the flag so the next send uses the text box.
				imageSelected = false;
			}
			break;
		// 登录返回
		case 116: {
			if (RESULT_OK == resultCode) {
				// Login succeeded, so the send that failed with a session error is rebuilt from
				// the current text or image state and tried again.
				sendFeedback();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String content = s.toString();
		// Blank text hides the send button and shows fullscreen_btn_hide. Any real text shows send
		// and clears imageSelected, so a leftover image flag cannot override the typed message.
		if (content.trim().length() == 0) {
			contentEdit.setSelection(0);
			findViewById(R.id.tv_send).setVisibility(View.GONE);
			findViewById(R.id.fullscreen_btn_hide).setVisibility(View.VISIBLE);
		} else {
			imageSelected = false;
			findViewById(R.id.tv_send).setVisibility(View.VISIBLE);
			findViewById(R.id.fullscreen_btn_hide).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		FeedbackManager.resetInstance();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the option layout, then an open image popup, and only then finishes;
		// in every branch the key is consumed.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (optionLayout.getVisibility() == View.VISIBLE) {
				optionLayout.setVisibility(View.GONE);
			} else if (imagePopup != null && imagePopup.isShowing()) {
				imagePopup.dismiss();
			} else {
				finishWithAnimation();
			}
			result = true;
		}
		return result ? result : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onImageClick(View v) {
		String url = (String) v.getTag();
		// Views with no tag do nothing.
		if (url != null) {
			View previewView = View.inflate(this, R.layout.popup_image_preview, null);
			previewView.findViewById(R.id.tv_feedback_cancel).setOnClickListener(this);
			ImageView imageView = (ImageView) previewView.findViewById(R.id.iv_preview);
			ImageLoader.getInstance().load(this, url, imageView, R.drawable.default_portrait);
			// The popup fills the screen; it closes through tv_feedback_cancel or the back key.
			imagePopup = new PopupWindow(previewView, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
			imagePopup.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);
		}
	}

}
