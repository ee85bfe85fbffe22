/*
 * Shows one book's details to its author and manages its volumes and chapters. The book model
 * arrives as the "model" extra, the cover comes from a local file or an async download, and the
 * volume list is fetched from a signed URL and parsed into VolumeModel objects. Volume add, edit
 * and delete go through a dialog and a popup that use this activity as click listener, while
 * chapter publish, edit, sort and delete arrive through the VolumeEditListener callbacks. State
 * chosen in one step is read by a later one: editPosition and currentVolume by the volume dialog
 * and deletion, groupPosition and childPosition by the chapter task, and isEditMode and
 * isRepublish by the response handlers. On a session-expired code each response handler calls
 * openLogin with its own request code, and onActivityResult maps that code back to the same
 * operation on RESULT_OK.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.adapter.WriteVolumeAdapter;
import com.valrotec.application.MyApplication;
import com.valrotec.callback.BitmapCallback;
import com.valrotec.callback.VolumeEditListener;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.StoragePaths;
import com.valrotec.data.model.ChapterInVolumeModel;
import com.valrotec.data.model.VolumeModel;
import com.valrotec.data.model.WriteBookDetailModel;
import com.valrotec.util.FileUtil;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.KeyboardUtil;
import com.valrotec.util.ParamEncoder;
import com.valrotec.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteBookDetailActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener, BitmapCallback, VolumeEditListener {
	private TextView titleView;
	private Button addVolumeButton;
	private ImageView coverView;
	private TextView classView;
	private TextView statsView;
	private TextView writeChapterView;
	TextView hintView;
	ExpandableListView chapterListView;
	List<VolumeModel> volumeList;
	private LoadChaptersTask loadVolumesTask;
	/**
	 * True while the volume dialog edits currentVolume rather than adding a new volume;
	 * submitVolumeEdit and onAddSuccess read it.
	 */
	boolean isEditMode = false;
	/**
	 * Chooses how a submit reply is treated: true sends a session expiry to request 2005 and
	 * success to a reload, false sends them to 2004 and PublishFinishedActivity.
	 */
	boolean isRepublish = false;
	WriteVolumeAdapter volumeAdapter;
	private Button settingButton;
	/**
	 * One Dialog reference shared by the volume, volume-delete and chapter-delete dialogs; opening
	 * one replaces the previous reference, so onClick and onKeyDown act on the latest.
	 */
	private Dialog dialog;
	private EditText orderEdit;
	private EditText remarkEdit;
	private EditText nameEdit;
	private SaveVolumeTask saveVolumeTask;
	DeleteVolumeTask deleteVolumeTask;
	ChapterReleaseTask publishChapterTask;
	int bookId;
	private Bitmap coverBitmap;
	/**
	 * Index into volumeList chosen in editVolumeItem; removeVolumeFromList removes this index
	 * after a successful delete.
	 */
	private int editPosition;
	VolumeModel currentVolume;
	PopupWindow popupWindow;
	/**
	 * Chapter coordinates kept so a publish retried after login (2004 or 2005) runs on the same
	 * chapter.
	 */
	private int groupPosition;
	private int childPosition;
	WriteBookDetailModel bookModel;
	/**
	 * Sum of the parsed volumes' chapterCount values, reset at the start of each parse that finds
	 * a "data" array.
	 */
	int chapterCount;

	private void initViews() {
		titleView = (TextView) findViewById(R.id.book_title);
		addVolumeButton = (Button) findViewById(R.id.add_volume_btn);
		settingButton = (Button) findViewById(R.id.setting_btn);
		coverView = (ImageView) findViewById(R.id.cover_imageView);
		classView = (TextView) findViewById(R.id.book_class);
		statsView = (TextView) findViewById(R.id.book_stats);
		writeChapterView = (TextView) findViewById(R.id.write_chapter_tv);
		hintView = (TextView) findViewById(R.id.tv_hint);
		chapterListView = (ExpandableListView) findViewById(R.id.chapter_list_view);
	}

	/**
	 * Applies the result of WriteBookSettingActivity (request 2009). Only the class ids and names,
	 * introduction, state and labels are copied into the existing bookModel, so title, cover and
	 * stats stay as loaded. A null Intent leaves everything unchanged.
	 */
	private void loadIntentData(Intent intent) {
		if (intent != null) {
			WriteBookDetailModel setting = (WriteBookDetailModel) intent.getSerializableExtra("model");
			bookModel.setTclassid(setting.getTclassid());
			bookModel.setTclass(setting.getTclass());
			bookModel.setNclassid(setting.getNclassid());
			bookModel.setNclass(setting.getNclass());
			bookModel.setIntroduction(setting.getIntroduction());
			bookModel.setState(setting.getState());
			bookModel.setLabels(setting.getLabels());
			showBookInfo(bookModel);
			// The new cover is not in the extras; it is read from the bitmap cached on
			// MyApplication, and nothing changes when that cache is null.
			boolean hasEditCover = intent.getBooleanExtra("hasEditCover", false);
			if (hasEditCover) {
				MyApplication myApp = (MyApplication) getApplication();
				if (null != myApp.getCachedBitmap()) {
					coverView.setImageBitmap(myApp.getCachedBitmap());
				}
			}
		}
	}

	/**
	 * Fills the header from the model, putting length, hits and save number as strings into the
	 * book_stats_detail template, and stores id, title and cover on MyApplication.
	 */
	private void showBookInfo(WriteBookDetailModel model) {
		titleView.setText(model.getBooktitle());
		String classStr = model.getTclass() + "——" + model.getNclass();
		classView.setText(classStr);
		String statsStr = String.format(getString(R.string.book_stats_detail), "" + model.getBooklength(), "" + model.getHits(), "" + model.getSaveNumber());
		statsView.setText(statsStr);
		MyApplication myApp = (MyApplication) getApplication();
		myApp.setBookId(model.getBid());
		myApp.setBookTitle(model.getBooktitle());
		myApp.setBookCover(model.getCover());
	}

	/**
	 * Rebuilds volumeList from the "data" array; when "data" is missing, the previous list and
	 * chapterCount stay untouched. Null entries in either array are skipped, so data [volume,
	 * null, volume] yields two entries.
	 */
	private void parseVolumes(JSONObject resp) {
		JSONArray volumes = resp.optJSONArray("data");
		if (volumes != null) {
			volumeList.clear();
			chapterCount = 0;
			JSONObject oneVolume = null;
			JSONArray chapters = null;
			VolumeModel model = null;
			ChapterInVolumeModel chapter = null;
			List<ChapterInVolumeModel> chapterList = null;
			for (int i = 0; i < volumes.length(); i++) {
				oneVolume = volumes.optJSONObject(i);
				if (oneVolume != null) {
					model = new VolumeModel();
					model.setVolumeId(oneVolume.optString("id"));
					// The field adds up every volume's count, so after parsing it holds the
					// book's total.
					chapterCount += oneVolume.optInt("chapterCount");
					model.setVolumeChapterCount(oneVolume.optInt("chapterCount"));
					model.setVolumeRemark(oneVolume.optString("Remark"));
					model.setVolumeName(oneVolume.optString("volumeTitle"));
					model.setVolumeOrder(oneVolume.optString("volumeOrder"));
					// A volume without "ChapterInfo" keeps a null chapterList.
					chapterList = null;
					chapters = oneVolume.optJSONArray("ChapterInfo");
					if (chapters != null) {
						chapterList = new ArrayList<ChapterInVolumeModel>();
						for (int j = 0; j < chapters.length(); j++) {
							JSONObject oneChp = chapters.optJSONObject(j);
							if (oneChp != null) {
								chapter = new ChapterInVolumeModel();
								chapter.setShowHanderView(false);
								chapter.setCid(oneChp.optString("cid"));
								chapter.setVip(oneChp.optBoolean("isVip"));
								chapter.setCheck(oneChp.optBoolean("isCheck"));
								chapter.setDraft(oneChp.optBoolean("isDraft"));
								chapter.setChapterName(oneChp.optString("Title"));
								chapter.setWordCount(oneChp.optInt("chapterLength"));
								chapter.setLastUpdate(oneChp.optString("lastUpdate"));
								chapter.setPublishAtTime(oneChp.optBoolean("isAuto"));
								chapterList.add(chapter);
							}
						}
					}
				} else {
					// Resetting model keeps a null entry from adding the previous iteration's
					// volume a second time below.
					model = null;
				}
				if (model != null) {
					model.setChapterList(chapterList);
					volumeList.add(model);
				}
			}
		}
	}

	/**
	 * Builds a fresh dialog on each call; with isEdit the fields are prefilled from currentVolume,
	 * which editVolumeItem must have set first.
	 */
	private void showVolumeDialog(boolean isEdit) {
		isEditMode = isEdit;
		View contentView = View.inflate(this, R.layout.dialog_add_volume, null);
		contentView.findViewById(R.id.save_btn).setOnClickListener(this);
		contentView.findViewById(R.id.cancel_btn).setOnClickListener(this);
		nameEdit = (EditText) contentView.findViewById(R.id.volume_name);
		orderEdit = (EditText) contentView.findViewById(R.id.order_txt);
		KeyboardUtil.showSoftInput(this, orderEdit);
		remarkEdit = (EditText) contentView.findViewById(R.id.volume_remark);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(contentView);
		dialog.show();
		if (isEdit) {
			remarkEdit.setText(currentVolume.getVolumeRemark());
			nameEdit.setText(currentVolume.getVolumeName());
			orderEdit.setText(currentVolume.getVolumeOrder());
		}
	}

	private void bindListeners() {
		addVolumeButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		writeChapterView.setOnClickListener(this);
	}

	/**
	 * Asks to confirm deleting the volume picked in the popup; its ok_btn and no_btn are handled
	 * in onClick.
	 */
	private void showDeleteDialog() {
		dialog = new Dialog(this, R.style.dialog);
		View contentView = View.inflate(this, R.layout.dialog_confirm_button, null);
		((TextView) contentView.findViewById(R.id.title_dlg_tv)).setText(R.string.delete_confirm);
		contentView.findViewById(R.id.ok_btn).setOnClickListener(this);
		contentView.findViewById(R.id.no_btn).setOnClickListener(this);
		dialog.setContentView(contentView);
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The size is applied after show(): 4/5 of screen width and 1/5 of height, so 1080x1920
		// gives 864x384.
		lp.width = ScreenUtil.getScreenWidth(this) * 4 / 5;
		lp.height = ScreenUtil.getScreenHeight(this) / 5;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Reads "code", defaulting to -1 when it is absent. Success goes to onPublishSuccess, session
	 * expiry opens login with 2005 when isRepublish is set and 2004 otherwise, and any other code
	 * shows the server's "msg". An empty reply shows a toast, and a parse failure is only printed.
	 */
	void handleSubmitResponse(String resp) {
		if (TextUtils.isEmpty(resp)) {
			showToast(R.string.http_no_result);
		} else {
			try {
				JSONObject response = new JSONObject(resp);
				int status = response.optInt("code", -1);
				if (isSuccessCode(status)) {
					onPublishSuccess();
				} else if (isSessionExpired(status)) {
					openLogin(isRepublish ? 2005 : 2004);
				} else {
					String msg = response.optString("msg");
					showToast(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With isRepublish set, as the chapter-delete confirmation does, success shows the delete
	 * toast and reloads; otherwise PublishFinishedActivity opens, and its RESULT_OK (2008)
	 * reloads.
	 */
	private void onPublishSuccess() {
		if (isRepublish) {
			showToast(R.string.delete_sucess);
			reloadVolumes();
		} else {
			showToast(getString(R.string.publish_hint));
			Intent intent = new Intent(this, PublishFinishedActivity.class);
			startActivityForResult(intent, 2008);
		}
	}

	/**
	 * Parses the volume list on success; session expiry uses request 2001, which reloads. An empty
	 * response is ignored without a toast.
	 */
	void handleLoadResponse(String resp) {
		try {
			if (!TextUtils.isEmpty(resp)) {
				JSONObject response = new JSONObject(resp);
				int status = response.optInt("code", -1);
				if (isSuccessCode(status)) {
					parseVolumes(response);
				} else if (isSessionExpired(status)) {
					openLogin(2001);
				} else {
					String msg = response.optString("msg");
					showToast(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success onAddSuccess closes the dialog and reloads. Session expiry uses 2002, which calls
	 * submitVolumeEdit again and so re-reads the same EditText fields.
	 */
	final void handleAddResponse(String resp) {
		try {
			if (TextUtils.isEmpty(resp)) {
				showToast(R.string.http_no_response);
			} else {
				JSONObject response = new JSONObject(resp);
				int status = response.optInt("code", -1);
				if (isSuccessCode(status)) {
					onAddSuccess();
				} else if (isSessionExpired(status)) {
					openLogin(2002);
				} else {
					String msg = response.optString("msg");
					showToast(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success removes the volume at editPosition locally, without a reload; session expiry uses
	 * 2003, which repeats the delete.
	 */
	final void handleDeleteResponse(String resp) {
		try {
			if (TextUtils.isEmpty(resp)) {
				showToast(R.string.http_no_response);
			} else {
				JSONObject response = new JSONObject(resp);
				int status = response.optInt("code", -1);
				if (isSuccessCode(status)) {
					removeVolumeFromList();
				} else if (isSessionExpired(status)) {
					openLogin(2003);
				} else {
					String msg = response.optString("msg");
					showToast(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the "model" extra and starts the cover and volume loads. With "isFromWrite", a
	 * bookCover.png in the app directory is decoded and cached on MyApplication. Without that
	 * file, or without the flag, a non-empty cover URL is downloaded asynchronously and arrives in
	 * onBitmapReady. A null model shows a toast and finishes.
	 */
	private void loadBookData() {
		Intent intent = getIntent();
		String coverPath = null;
		if (intent != null) {
			bookModel = (WriteBookDetailModel) intent.getExtras().getSerializable("model");
			boolean isFromWrite = intent.getBooleanExtra("isFromWrite", false);
			if (isFromWrite) {
				coverPath = StoragePaths.APP_DIR + File.separator + "bookCover.png";
				boolean isExists = FileUtil.isFile(coverPath);
				if (isExists) {
					coverBitmap = BitmapFactory.decodeFile(coverPath);
					coverView.setImageBitmap(coverBitmap);
					MyApplication myApp = (MyApplication) getApplication();
					myApp.setCachedBitmap(coverBitmap);
				} else {
					if (bookModel != null && !TextUtils.isEmpty(bookModel.getCover())) {
						HttpUtils.downloadBitmapAsync(bookModel.getCover(), this);
					}
				}
			} else {
				if (bookModel != null && !TextUtils.isEmpty(bookModel.getCover())) {
					HttpUtils.downloadBitmapAsync(bookModel.getCover(), this);
				}
			}
			if (bookModel == null) {
				showToast("数据初始化失败");
				finish();
			} else {
				bookId = bookModel.getBid();
				showBookInfo(bookModel);
				// volumeList must exist before reloadVolumes, because parseVolumes clears and
				// fills it.
				volumeList = new ArrayList<VolumeModel>();
				// A null group indicator removes the list's default expand arrow.
				chapterListView.setGroupIndicator(null);
				chapterListView.setOnGroupClickListener(this);
				reloadVolumes();
				saveCurrentBookInfo();
			}
		} else {
			showToast("数据初始化失败");
			finish();
		}
	}

	/**
	 * Request code 2003 re-enters here after login.
	 */
	private void startDeleteVolume() {
		deleteVolumeTask = new DeleteVolumeTask(this);
		deleteVolumeTask.execute("");
	}

	/**
	 * Relies on editPosition still indexing the same volume; the toast is shown before the
	 * removal.
	 */
	private void removeVolumeFromList() {
		showToast(getString(R.string.delete_sucess));
		volumeList.remove(editPosition);
		volumeAdapter.notifyDataSetChanged();
	}

	/**
	 * Validates the dialog fields in the order name, order, remark and stops at the first empty
	 * one. Order must parse to an int from 0 to 100: "abc" leaves num at -1 and "101" is too
	 * large, so both are rejected, while "50" passes. In edit mode currentVolume is updated in
	 * memory before the request, and the task receives name, order, remark in that order.
	 */
	private void submitVolumeEdit() {
		String order = orderEdit.getText().toString();
		String remark = remarkEdit.getText().toString();
		String name = nameEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入卷名");
		} else if (TextUtils.isEmpty(order)) {
			showToast("请输入顺序");
		} else if (TextUtils.isEmpty(remark)) {
			showToast("请输入简介");
		} else {
			int num = -1;
			try {
				num = Integer.parseInt(order);
			} catch (Exception e) {
			}
			if (num < 0 || num > 100) {
				showToast("请在 \"顺序\" 中输入数字0-100");
			} else {
				if (isEditMode) {
					currentVolume.setVolumeName(name);
					currentVolume.setVolumeOrder(order);
					currentVolume.setVolumeRemark(remark);
				}
				saveVolumeTask = new SaveVolumeTask(this);
				saveVolumeTask.execute(new String[] { name, order, remark });
			}
		}
	}

	/**
	 * Formats VOLUME_URL with access token, bookId and uid in that order, signs it with
	 * ParamEncoder.signUrl and runs LoadChaptersTask on the result.
	 */
	final void reloadVolumes() {
		loadVolumesTask = new LoadChaptersTask(this);
		String url = String.format(ApiUrls.VOLUME_URL, new Object[] { getAccessToken(), bookId, getUid() });
		loadVolumesTask.execute(new String[] { ParamEncoder.signUrl(url) });
	}

	/**
	 * The volume list travels through MyApplication rather than the Intent; a RESULT_OK from
	 * request 2010 reloads.
	 */
	private void openWriteChapter() {
		Intent intent = new Intent(this, WriteChapterActivity.class);
		MyApplication myApp = (MyApplication) getApplication();
		myApp.setVolumeList(volumeList);
		intent.putExtra("bid", bookId);
		intent.putExtra("isVipBook", bookModel.isIsVip());
		intent.putExtra("isChecked", bookModel.isIsCheck());
		startActivityForResult(intent, 2010);
	}

	/**
	 * The dialog is dismissed only here, on success, and volumes are reloaded instead of patching
	 * volumeList.
	 */
	private void onAddSuccess() {
		dialog.dismiss();
		showToast(isEditMode ? "编辑成功" : "添加成功");
		reloadVolumes();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			dialog.dismiss();
			break;
		case R.id.save_btn:
			submitVolumeEdit();
			break;
		case R.id.add_volume_btn:
			showVolumeDialog(false);
			break;
		case R.id.setting_btn:
			Intent intent = new Intent(this, WriteBookSettingActivity.class);
			intent.putExtra("model", bookModel);
			// RESULT_OK from settings (2009) comes back through loadIntentData.
			startActivityForResult(intent, 2009);
			break;
		case R.id.write_chapter_tv:
			openWriteChapter();
			break;
		case R.id.btn_print_cancel:
			dismissPopup(popupWindow);
			break;
		case R.id.whitespace_view:
			dismissPopup(popupWindow);
			break;
		case R.id.tv_buy_details:
			showDeleteDialog();
			break;
		case R.id.tv_download:
			dismissPopup(popupWindow);
			showVolumeDialog(true);
			break;
		case R.id.ok_btn:
			dialog.dismiss();
			startDeleteVolume();
			dismissPopup(popupWindow);
			break;
		case R.id.no_btn:
			dialog.dismiss();
			break;
		case R.id.ok1_btn:// republish Chapter
			dialog.dismiss();
			startRepublishChapter();
			break;
		case R.id.no1_btn:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void editVolumeItem(View v) {
		int position = (Integer) v.getTag();
		editPosition = position;
		currentVolume = volumeList.get(position);
		View contentView = View.inflate(this, R.layout.popupwindow_book_shelf_edit, null);
		contentView.findViewById(R.id.btn_print_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.whitespace_view).setOnClickListener(this);
		TextView editView = (TextView) contentView.findViewById(R.id.tv_download);
		TextView deleteView = (TextView) contentView.findViewById(R.id.tv_buy_details);
		editView.setOnClickListener(this);
		editView.setText(R.string.volume_edit);
		deleteView.setOnClickListener(this);
		deleteView.setText(R.string.volume_delete);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		// Being focusable in touch mode lets the content view receive key events for its back-key
		// listener.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new VolumeBackKeyListener(this));
		popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);
	}

	private void saveCurrentBookInfo() {
		MyApplication myApp = (MyApplication) getApplication();
		myApp.setBookId(bookId);
		myApp.setBookTitle(bookModel.getBooktitle());
		myApp.setBookCover(bookModel.getCover());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_write_book_detail);
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.edit_book_detail);
		initViews();
		initBackButton();
		bindListeners();
		initLoading();
		loadBookData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK acts. Codes 2001 to 2005 repeat the operation whose session expired;
		// 2006, 2007, 2008 and 2010 reload after the sort, chapter edit, publish-finished or write
		// screen; 2009 applies new settings.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 2010:
			case 2006:
			case 2007:
				reloadVolumes();
				break;
			case 2009:
				loadIntentData(data);
				break;
			case 2001:
				reloadVolumes();
				break;
			case 2002:
				submitVolumeEdit();
				break;
			case 2003:
				startDeleteVolume();
				break;
			case 2004:
				startPublishChapter();
				break;
			case 2005:
				startRepublishChapter();
				break;
			case 2008:
				reloadVolumes();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Both start methods run the same task on groupPosition and childPosition and differ only in
	 * isRepublish, which decides how handleSubmitResponse and onPublishSuccess treat the result.
	 */
	private void startPublishChapter() {
		isRepublish = false;
		publishChapterTask = new ChapterReleaseTask(this);
		publishChapterTask.execute(new Integer[] { groupPosition, childPosition });
	}

	private void startRepublishChapter() {
		isRepublish = true;
		publishChapterTask = new ChapterReleaseTask(this);
		publishChapterTask.execute(new Integer[] { groupPosition, childPosition });
	}

	@Override
	public void publishChapter(int groupPosition, int childPosition) {
		Log.i("WriteBookDetailActivity", "publishChaptergroupPosiiton: " + groupPosition + ",childPosition" + childPosition);
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		startPublishChapter();
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		if (bitmap != null) {
			coverBitmap = bitmap;
			coverView.setImageBitmap(coverBitmap);
			MyApplication myApp = (MyApplication) getApplication();
			myApp.setCachedBitmap(coverBitmap);
		}
	}

	@Override
	public void editChapter(int groupPosition, int childPosition) {
		Log.i("WriteBookDetailActivity", "viewChaptergroupPosiiton: " + groupPosition + ",childPosition" + childPosition);
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		Intent intent = new Intent(this, WriteChapterActivity.class);
		MyApplication myApp = (MyApplication) getApplication();
		myApp.setVolumeList(volumeList);
		intent.putExtra("bid", bookId);
		intent.putExtra("isEdit", true);
		intent.putExtra("isVipBook", bookModel.isIsVip());
		intent.putExtra("isChecked", bookModel.isIsCheck());
		intent.putExtra("childPosition", childPosition);
		intent.putExtra("groupPosition", this.groupPosition);
		startActivityForResult(intent, 2007);
	}

	@Override
	public void sortChapters(int groupPosition, int childPosition) {
		Log.i("WriteBookDetailActivity", "orderChaptergroupPosiiton: " + groupPosition + ",childPosition" + childPosition);
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		Intent intent = new Intent(this, ChapterSorAcvity.class);
		MyApplication myApp = (MyApplication) getApplication();
		myApp.setVolumeList(volumeList);
		intent.putExtra("bid", bookId);
		intent.putExtra("childPosition", childPosition);
		intent.putExtra("groupPosition", this.groupPosition);
		startActivityForResult(intent, 2006);
	}

	@Override
	public void deleteChapter(int groupPosition, int childPosition) {
		Log.i("WriteBookDetailActivity", "deleteChaptergroupPosiiton: " + groupPosition + ",childPosition" + childPosition);
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		showDeleteConfirmDialog();
	}

	/**
	 * Same sizing as showDeleteDialog, but with ok1_btn and no1_btn, so onClick can tell a chapter
	 * delete from a volume delete.
	 */
	private void showDeleteConfirmDialog() {
		dialog = new Dialog(this, R.style.dialog);
		View contentView = View.inflate(this, R.layout.dialog_confirm_button_bg, null);
		((TextView) contentView.findViewById(R.id.title_dlg_tv)).setText(R.string.chapter_delete);
		contentView.findViewById(R.id.no1_btn).setOnClickListener(this);
		contentView.findViewById(R.id.ok1_btn).setOnClickListener(this);
		dialog.setContentView(contentView);
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ScreenUtil.getScreenWidth(this) * 4 / 5;
		lp.height = ScreenUtil.getScreenHeight(this) / 5;
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		for (int i = 0; i < volumeList.size(); i++) {
			if (i == groupPosition) {
				if (chapterListView.expandGroup(groupPosition)) {
					chapterListView.collapseGroup(groupPosition);
				} else {
					chapterListView.expandGroup(groupPosition);
				}
			} else {
				chapterListView.collapseGroup(i);
			}
		}
		return false;
	}

}
