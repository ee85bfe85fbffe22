/*
 * Screen for writing a new chapter or editing an existing one. In edit mode the chapter is found
 * in the application's volume list by group and child position, and its content is requested
 * through ChapterContentLoadTask; handleChapterLoadResponse fills the views and chapterModel from
 * the reply. Edits stay in the views until fillModel copies them into chapterModel, just before a
 * draft save through SaveChapterTask or a hand-off to PublishActivity. onActivityResult repeats
 * the step that needed a login, or closes the screen once publishing reports success.
 */
package com.valrotec.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.application.MyApplication;
import com.valrotec.data.model.ChapterInVolumeModel;
import com.valrotec.data.model.VolumeModel;
import com.valrotec.data.model.WriteChapterModel;
import com.valrotec.util.KeyboardUtil;
import com.valrotec.util.ParamEncoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WriteChapterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {
	/**
	 * Shared by the publish, options and volume-picker popups; each show replaces it, so
	 * dismissPopup and onKeyDown act on the popup shown last.
	 */
	PopupWindow popupWindow;
	List<VolumeModel> volumeList;
	/**
	 * The save, volume-add and content-load tasks are each started only when their field is null,
	 * so repeated taps do not start a second one while the field holds a task.
	 */
	SaveChapterTask saveTask;
	WriteVolumeAddTask volumeAddTask;
	ChapterContentLoadTask chapterLoadTask;
	Dialog volumeDialog;
	private TextView wordCountView;
	private EditText chapterNoEdit;
	private EditText chapterTitleEdit;
	private EditText contentEdit;
	private EditText chapterNameEdit;
	private EditText orderEdit;
	private EditText volumeAddNameEdit;
	boolean isEdit = false;
	/**
	 * Filled from the server reply in edit mode and by fillModel before a save or publish; typing
	 * in the views does not update it.
	 */
	WriteChapterModel chapterModel = new WriteChapterModel();
	/**
	 * From the intent: true sends publishing to PublishActivity, false shows the in-screen publish
	 * popup.
	 */
	private boolean isChecked;
	private boolean isVipBook;
	/**
	 * Holds the int extra as text; a missing bid becomes "-1".
	 */
	String bid;
	String cid;
	String volumeName;
	/**
	 * Index of the volume in volumeList and of the chapter in that volume's chapter list, used in
	 * edit mode; both default to 0.
	 */
	private int groupPosition;
	private int childPosition;
	/**
	 * Keeps setResult from running more than once for request 2005.
	 */
	boolean resultDelivered;
	/**
	 * Set from the edited chapter's volume or from the picker; fillModel copies it into
	 * chapterModel, replacing the vid taken from the server reply.
	 */
	String volumeId;
	TextView volumeView;
	private View popupView;

	private void initViews() {
		this.wordCountView = (TextView) findViewById(R.id.tv_wrod_counts);
		this.chapterNoEdit = (EditText) findViewById(R.id.et_chapter_nu);
		this.chapterTitleEdit = (EditText) findViewById(R.id.et_chapter_title);
		this.volumeView = (TextView) findViewById(R.id.tv_volume);
		this.contentEdit = (EditText) findViewById(R.id.et_content);
		// Lines wrap inside the content box instead of scrolling sideways.
		this.contentEdit.setHorizontallyScrolling(false);
	}

	private void fillFromResponse(JSONObject resp) {
		// A reply without a data object makes the next line throw; handleChapterLoadResponse
		// catches it, so nothing is filled.
		JSONObject data = resp.optJSONObject("data");
		String chapterNo = data.optString("titleNo");
		String volumeName = data.optString("volumeTitle");
		String title = data.optString("chapterTitle");
		String content = ParamEncoder.decodeContent(data
				.optString("Contents"));
		this.chapterNoEdit.setText(chapterNo);
		this.volumeView.setText(volumeName);
		this.chapterTitleEdit.setText(title);
		this.contentEdit.setText(content);
		this.chapterModel.setBid(this.bid);
		this.chapterModel.setChapterNO(chapterNo);
		this.chapterModel.setVolumeName(volumeName);
		this.chapterModel.setChapterName(title);
		this.chapterModel.setChapterContent(content);
		this.chapterModel.setVolumeId(data.optString("vid"));
		// contentEdit.setText already ran afterTextChanged; this line overwrites that text, so
		// empty content shows "0字" here rather than a blank.
		this.wordCountView.setText(content.length() + "字");
		// Puts the cursor at the end of the loaded title.
		this.chapterTitleEdit.setSelection(title.length());
	}

	/**
	 * A missing code reads as -1. An expired session opens login with request 2003, and a
	 * successful login reruns loadChapterForEdit; any other failure shows the server msg.
	 */
	void handleChapterLoadResponse(String resp) {
		try {
			if (TextUtils.isEmpty(resp)) {
				showToast(R.string.load_info_failed);
			} else {
				JSONObject obj = new JSONObject(resp);
				int code = obj.optInt("code", -1);
				if (isSuccessCode(code))
					fillFromResponse(obj);
				else if (isSessionExpired(code))
					openLogin(2003);
				else
					showToast(obj.optString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success closes the screen with RESULT_OK. An expired session opens login with request 121,
	 * after which onActivityResult resubmits. A reply that is not JSON is only printed.
	 */
	void handleSaveResult(String resp) {
		try {
			JSONObject obj = new JSONObject(resp);
			int code = obj.optInt("code", -1);
			if (isSuccessCode(code)) {
				showToast(R.string.write_save_success);
				setResult(RESULT_OK);
				finish();
			} else if (isSessionExpired(code))
				openLogin(121);
			else
				showToast(obj.optString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readIntentExtras() {
		// Read before the edit check because loadChapterForEdit indexes this list.
		this.volumeList = ((MyApplication) getApplication()).getVolumeList();
		Intent intent = getIntent();
		if (intent != null) {
			this.isEdit = intent.getBooleanExtra("isEdit", false);
			this.isVipBook = intent.getBooleanExtra("isVipBook", false);
			this.isChecked = intent.getBooleanExtra("isChecked", false);
			this.bid = String.valueOf(intent.getIntExtra("bid", -1));
			this.groupPosition = intent.getIntExtra("groupPosition", 0);
			this.childPosition = intent.getIntExtra("childPosition", 0);
			if (this.isEdit)
				loadChapterForEdit();
		}
	}

	/**
	 * Requires volumeList to hold groupPosition and that volume's chapter list to hold
	 * childPosition; otherwise get throws.
	 */
	private void loadChapterForEdit() {
		VolumeModel model = this.volumeList.get(this.groupPosition);
		this.volumeId = model.getVolumeId();
		this.volumeName = model.getVolumeName();
		ChapterInVolumeModel chapter = model
				.getChapterList().get(this.childPosition);
		this.cid = chapter.getCid();
		if (this.chapterLoadTask == null) {
			this.chapterLoadTask = new ChapterContentLoadTask(this);
			this.chapterLoadTask.execute(new String[] { this.cid });
		}
	}
	/**
	 * 绑定事件监听器
	 * */
	private void bindListeners() {
		this.volumeView.setOnClickListener(this);
		findViewById(R.id.iv_content_copy).setOnClickListener(this);
		findViewById(R.id.btn_immediately_publish).setOnClickListener(this);
		this.contentEdit.addTextChangedListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.btn_publish_more).setOnClickListener(this);
	}

	/**
	 * The model is filled and passed only on the PublishActivity path, which starts with request
	 * 2005; otherwise the in-screen publish popup opens.
	 */
	private void onPublishClick() {
		if (validateInput()) {
			if (this.isChecked) {
				Intent intent = new Intent(this, PublishActivity.class);
				fillModel();
				intent.putExtra("writeChapterModel", this.chapterModel);
				intent.putExtra("cid", this.cid);
				intent.putExtra("isEdit", this.isEdit);
				intent.putExtra("isVipBook", this.isVipBook);
				startActivityForResult(intent, 2005);
				dismissPopup(this.popupWindow);
			} else
				showPublishPopup();
		}
	}

	/**
	 * Runs after fillModel in saveDraft, and again after a login with request 121, which reuses
	 * the model already filled.
	 */
	private void submitChapter() {
		if (this.saveTask == null) {
			this.saveTask = new SaveChapterTask(this);
			this.saveTask.execute(new String[0]);
		}
	}

	private void showPublishPopup() {
		this.popupView = View.inflate(this, R.layout.popup_write_chapter_publish, null);
		this.popupView.findViewById(R.id.btn_timer_publish).setOnClickListener(this);
		this.popupView.findViewById(R.id.v_empty).setOnClickListener(null);
		this.popupView.findViewById(R.id.btn_cacel).setOnClickListener(this);
		this.popupWindow = new PopupWindow(this.popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Lets popupView take focus so the key listener can receive key presses.
		this.popupView.setFocusableInTouchMode(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupView.setOnKeyListener(new ChapterPopupKeyListener(this));
		this.popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);
	}

	/**
	 * The three edit fields are looked up from this dialog's view. submitSortOrder reads them, so
	 * btn_sure and request 2006 need this dialog built first.
	 */
	private void showNameDialog() {
		this.popupView = View.inflate(this, R.layout.popup_set_volume_name, null);

		this.popupView.findViewById(R.id.btn_sure).setOnClickListener(this);
		this.popupView.findViewById(R.id.btn_cancel).setOnClickListener(this);

		this.volumeDialog = new Dialog(this, R.style.write_volume_add_popup);
		this.volumeDialog.setContentView(this.popupView);
		this.volumeDialog.show();

		this.volumeAddNameEdit = ((EditText) this.popupView.findViewById(R.id.et_volume_addname));
		this.chapterNameEdit = ((EditText) this.popupView.findViewById(R.id.et_chapter_name));
		this.orderEdit = ((EditText) this.popupView.findViewById(R.id.et_order));

		KeyboardUtil.showSoftInput(this, this.orderEdit);
	}

	/**
	 * Checks run in the order chapter name, order, volume name, and only the first empty field is
	 * reported.
	 */
	private void submitSortOrder() {
		String volumeOrder = this.orderEdit.getText().toString();
		String volumeName = this.volumeAddNameEdit.getText().toString();
		String chapterName = this.chapterNameEdit.getText().toString();

		if (TextUtils.isEmpty(chapterName)) {
			showToast(R.string.set_volume_name_null);
		} else if (TextUtils.isEmpty(volumeOrder)) {
			showToast(R.string.set_volume_order_null);
		} else if (TextUtils.isEmpty(volumeName)) {
			showToast(R.string.set_volume_add_name_null);
		} else {
			int orderNum = -1;
			try {
				// A non-numeric order leaves -1, which the range check rejects; "100" passes and
				// "101" does not.
				orderNum = Integer.parseInt(volumeOrder);
			} catch (Exception e) {
			}
			if ((orderNum < 0) || (orderNum > 100)) {
				showToast("请在 \"顺序\" 中输入数字0-100");
			} else {
				if (this.volumeAddTask == null) {
					this.volumeAddTask = new WriteVolumeAddTask(this);
					// The raw order text is sent, not the parsed number, so "007" goes out as
					// typed.
					this.volumeAddTask.execute(new String[] { chapterName, volumeOrder,
							volumeName });
				}
			}
		}
	}
	/***
	 * 分卷选择
	 */
	private void showVolumePicker() {
		// A null or empty volume list shows a toast instead of the picker.
		if ((this.volumeList == null) || (this.volumeList.size() == 0)) {
			showToast(R.string.set_volume_first);
		} else {
			List data = new ArrayList();
			// Names are added in volumeList order, so a row position indexes back into volumeList.
			for (int i = 0; i < this.volumeList.size(); i++) {
				data.add(((VolumeModel) this.volumeList.get(i)).getVolumeName());
			}

			this.popupView = View.inflate(this,
					R.layout.activity_volume_priority, null);
			this.popupWindow = new PopupWindow(this.popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

			this.popupView.findViewById(R.id.btn_volumone_cancel)
					.setOnClickListener(this);
			this.popupView.setFocusableInTouchMode(true);
			this.popupWindow.setOutsideTouchable(true);
			this.popupView.setOnKeyListener(new ChapterPickerKeyListener(this));
			this.popupWindow.showAtLocation(
					(View) findViewById(android.R.id.content), 119, 0, 0);

			ListView listView = (ListView) this.popupView
					.findViewById(R.id.lv_volume_list);

			ArrayAdapter adapter = new ArrayAdapter(this,
					R.layout.item_volume_priority, R.id.tv_volume_name,
					data);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
	}

	/**
	 * Opened from btn_immediately_publish after validation; its buttons lead to publish, save
	 * draft or cancel.
	 */
	private void showOptionsPopup() {
		this.popupView = View.inflate(this, R.layout.popup_write_chapters,
				null);
		this.popupView.findViewById(R.id.tv_immediately_publish)
				.setOnClickListener(this);
		this.popupView.findViewById(R.id.tv_cancel).setOnClickListener(this);
		this.popupView.findViewById(R.id.tv_save_draft).setOnClickListener(this);

		this.popupWindow = new PopupWindow(this.popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		this.popupView.setFocusableInTouchMode(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupView.setOnKeyListener(new ChapterMenuKeyListener(this));
		this.popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);
	}
	/***
	 * 保存为草稿
	 */
	private void saveDraft() {
		if (validateInput()) {
			fillModel();
			dismissPopup(this.popupWindow);
			submitChapter();
		}
	}

	/**
	 * The volume name is taken from the shown text and the volume id from volumeId, so both must
	 * come from the same selection.
	 */
	private void fillModel() {
		this.chapterModel.setBid(this.bid);
		this.chapterModel.setVolumeId(this.volumeId);
		this.chapterModel.setChapterNO(this.chapterNoEdit.getText().toString());
		this.chapterModel.setVolumeName(this.volumeView.getText().toString());
		this.chapterModel.setChapterName(this.chapterTitleEdit.getText().toString());
		this.chapterModel.setChapterContent(this.contentEdit.getText().toString());
	}
	/**
	 * 数据验证
	 * */
	private boolean validateInput() {
		boolean validated = false;
		String number = this.chapterNoEdit.getText().toString();
		String volume = this.volumeView.getText().toString();
		String name = this.chapterTitleEdit.getText().toString();
		String content = this.contentEdit.getText().toString();

		// Checks run in the order title, number, volume, content, and only the first failure is
		// toasted. The length test uses the untrimmed text, so "abcdefghi" (9 chars) is rejected
		// and "abcdefghij" (10) passes.
		if (name.trim().length() == 0) {
			showToast(R.string.set_chapter_name_null);
		} else if (number.trim().length() == 0) {
			showToast(R.string.set_chapter_number_null);
		} else if (volume.trim().length() == 0) {
			showToast(R.string.set_chapter_volume_null);
		} else if (content.trim().length() == 0) {
			showToast(R.string.set_chapter_content_null);
		} else if (content.length() < 10) {
			showToast(R.string.write_chapter_content_short);
		} else {
			validated = true;
		}
		return validated;
	}

	private void copyContent() {
		String content = this.contentEdit.getText().toString();
		// Empty or whitespace-only content shows a toast and leaves the clipboard unchanged.
		if ((TextUtils.isEmpty(content)) || (content.trim().length() == 0)) {
			showToast(R.string.write_chapter_content_empty);
		} else {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(
					"clipboard");

			clipboard.setText(content);
			showToast(R.string.write_chapter_copy_success);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is RESULT_OK; other results only reach super.
		if (-1 == resultCode) {
			switch (requestCode) {
			case 2003:
				loadChapterForEdit();
				break;
			case 121:
				submitChapter();
				break;
			// Publishing finished: the result is set once, then this screen closes.
			case 2005:
				if (!this.resultDelivered) {
					setResult(RESULT_OK);
					this.resultDelivered = true;
				}

				finish();
				break;
			case 2006:
				submitSortOrder();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counts characters with spaces and line breaks included: "ab c" shows "4字", and empty
		// text shows nothing.
		int len = s.toString().length();
		this.wordCountView.setText(len > 0 ? len + "字" : "");
	}

	/**
	 * Required by TextWatcher; only afterTextChanged does work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.btn_immediately_publish:
			if (validateInput()) {
				showOptionsPopup();
			}
			break;
		case R.id.btn_timer_publish:
			dismissPopup(this.popupWindow);
			break;
		case R.id.iv_content_copy:
			copyContent();
			break;
		case R.id.tv_save_draft:
			dismissPopup(this.popupWindow);
			saveDraft();
			break;
		case R.id.btn_publish_more:
			showNameDialog();
			break;
		case R.id.btn_sure:
			submitSortOrder();
			break;
		case R.id.btn_cancel:
			// btn_cancel is bound only in showNameDialog, so volumeDialog is set when this runs.
			this.volumeDialog.dismiss();
			break;
		// The options popup closes first; onPublishClick may then open the publish popup in its
		// place.
		case R.id.tv_immediately_publish:
			dismissPopup(this.popupWindow);
			onPublishClick();
			break;
		case R.id.tv_cancel:
		case R.id.btn_cacel:
			dismissPopup(this.popupWindow);
			break;
		case R.id.tv_volume:
			showVolumePicker();
			break;
		case R.id.btn_volumone_cancel:
			dismissPopup(this.popupWindow);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are found before listeners are bound and before readIntentExtras, whose edit load
		// fills those views.
		setContentView(R.layout.activity_write_chapter);
		super.onCreate(savedInstanceState);

		initViews();
		initLoading();
		bindListeners();
		readIntentExtras();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ArrayAdapter reports each row's position as its id, so id indexes volumeList.
		VolumeModel model = (VolumeModel) this.volumeList.get((int) id);
		this.volumeId = model.getVolumeId();
		this.volumeName = model.getVolumeName();
		this.volumeView.setText(this.volumeName);
		dismissPopup(this.popupWindow);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back closes an open popup and is consumed; any other key, or Back with no
		// popup, gets the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.popupWindow != null) && (this.popupWindow.isShowing())) {
			dismissPopup(this.popupWindow);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
