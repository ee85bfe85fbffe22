/*
 * Moves a chapter to a chosen place within a book's volumes, or creates a new volume to move it
 * into. The volume list comes from the application object, and the chapter comes from the intent's
 * group and child positions. Popups let the user pick a volume and a chapter from parallel name
 * and id lists. A dialog collects a new volume's title, order and name. Background tasks report
 * back to handleChapterResponse and handleVolumeCreated; an expired session opens login with 3333
 * or 3334, and onActivityResult reruns the matching submission.
 */
package com.valrotec.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.valrotec.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChapterSorAcvity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener {
    private EditText orderEditText;
    private EditText nameEditText;
    private Dialog dialog;
    PopupWindow popupWindow;
    String bookId;
    /**
     * Id picked in the chapter popup. It starts equal to chapterId and becomes "0" after a new
     * volume is created.
     */
    String previousChapterId;
    String chapterId;
    String volumeId;
    /**
     * volumeIds and volumeNames are parallel lists, as are chapterIds and chapterNames: the same
     * index describes the same item in both.
     */
    List<String> volumeIds;
    List<String> volumeNames;
    private List<String> chapterNames;
    private List<String> chapterIds;
    List<VolumeModel> volumes;
    /**
     * While a task field is non-null, submitChapter and submitVolume do not start another task of
     * that kind.
     */
    VolumeCreateTask createVolumeTask;
    MoveChapterTask moveChapterTask;

    /**
     * Guards setResult so RESULT_OK is set only once, whether it comes from a new volume or a
     * move.
     */
    private boolean resultSent = false;

    private TextView titleView;
    TextView volumeNameView;
    TextView chapterNameView;
    private EditText titleEditText;

    private void bindViews() {
        titleView = (TextView)findViewById(R.id.edit_header_text);
        volumeNameView = (TextView) findViewById(R.id.sort_volume_name);
        chapterNameView = (TextView)findViewById(R.id.sort_chapter_name);
    }

    /**
     * Rebuilds the lists from volumes first, which also empties both chapter lists; chapter
     * choices come back only through fillChapterLists.
     */
    private void showVolumePopup() {
        initVolumeLists();
        View cover = View.inflate(ChapterSorAcvity.this, R.layout.chapter_sort_pop, null);
        cover.findViewById(R.id.pop_outside_cover).setOnClickListener(this);
        // A focusable popup lets the cover view receive key events, so onKey can close it on back.
        popupWindow = new PopupWindow(cover, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        cover.setFocusableInTouchMode(true);
        popupWindow.setOutsideTouchable(true);
        cover.setOnKeyListener(ChapterSorAcvity.this);
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);

        ListView volumeLv = (ListView) cover.findViewById(R.id.sort_listview);
        ArrayAdapter adapter = new ArrayAdapter(ChapterSorAcvity.this, R.layout.chapter_sort_item, R.id.volume_name_txt, volumeNames);
        volumeLv.setAdapter(adapter);
        // Volume picks go to VolumeItemClickListener, so they never reach this activity's
        // onItemClick.
        volumeLv.setOnItemClickListener(new VolumeItemClickListener(this));
    }

    private void showChapterPopup() {
        // A null or empty list, for example right after creating a volume, shows a toast instead
        // of an empty popup.
        if (chapterNames == null || chapterNames.size() == 0) {
            showToast(R.string.chapter_list_empty);
            return;
        }
        View cover = View.inflate(ChapterSorAcvity.this, R.layout.chapter_sort_pop, null);
        cover.findViewById(R.id.pop_outside_cover).setOnClickListener(this);
        popupWindow = new PopupWindow(cover, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        cover.setFocusableInTouchMode(true);
        popupWindow.setOutsideTouchable(true);
        cover.setOnKeyListener(ChapterSorAcvity.this);
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);

        ListView chapterLv = (ListView) cover.findViewById(R.id.sort_listview);
        ArrayAdapter adapter = new ArrayAdapter(ChapterSorAcvity.this, R.layout.chapter_sort_item, R.id.volume_name_txt, chapterNames);
        chapterLv.setAdapter(adapter);
        chapterLv.setOnItemClickListener(this);
    }

    private void showAddVolumeDialog() {
        View view = View.inflate(ChapterSorAcvity.this, R.layout.create_volume_dialog, null);
        nameEditText = (EditText) view.findViewById(R.id.volume_name_text);
        titleEditText = (EditText) view.findViewById(R.id.volume_title_text);
        orderEditText = (EditText) view.findViewById(R.id.volume_order_txt);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        dialog = new Dialog(ChapterSorAcvity.this, R.style.full_dialog);
        dialog.setContentView(view);
        dialog.show();
        KeyboardUtil.showSoftInput(ChapterSorAcvity.this, orderEditText);
    }

    private void initVolumeLists() {
        volumeIds = new ArrayList();
        chapterIds = new ArrayList();
        volumeNames = new ArrayList();
        chapterNames = new ArrayList();
        // Index i of volumeIds and volumeNames always describes volumes.get(i).
        for (VolumeModel volume : volumes) {
            volumeIds.add(volume.getVolumeId());
            volumeNames.add(volume.getVolumeName());
        }
    }

    private void submitChapter() {
        // A volume name must be showing before a move is sent.
        if (TextUtils.isEmpty(volumeNameView.getText().toString())) {
            showToast(R.string.volume_not_selected);
            return;
        }
        // Equal ids mean no other chapter was picked, so the move is refused. For example, if
        // chapter "12" is opened and never changed, previousChapterId is still "12".
        if (TextUtils.equals(previousChapterId, chapterId)) {
            showToast(R.string.sort_chapter_fail);
        } else if (moveChapterTask == null) {
            moveChapterTask = new MoveChapterTask(this);
            moveChapterTask.execute(new String[] { "" });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_creat) {
            showAddVolumeDialog();
        } else if (id == R.id.bt_save) {
            submitChapter();
        } else if (id == R.id.sort_chapter_name) {
            showChapterPopup();
        } else if (id == R.id.sort_volume_name) {
            showVolumePopup();
        } else if (id == R.id.pop_outside_cover) {
            // The cover fills the screen, so a tap outside the list lands here.
            dismissPopup(popupWindow);
        } else if (id == R.id.btn_ok) {
            submitVolume();
        } else if (id == R.id.btn_cancel) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            // These codes match the openLogin calls in the response handlers, so a successful
            // login retries the same submission.
            case 3333:
                submitChapter();
                break;
            case 3334:
                submitVolume();
                break;
        }
    }


    void handleChapterResponse(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                showToast(R.string.opretion_failed);
            } else {
                JSONObject json = new JSONObject(response);
                // A missing code reads as -1 and goes through the same checks.
                int status = json.optInt("code", -1);
                if (isSuccessCode(status)) {
                    finishWithResult();
                } else if (isSessionExpired(status)) {
                    openLogin(3333);
                } else {
                    showToast(json.optString("msg"));
                }
            }
        } catch (Exception e) {
            // A malformed response is only logged, and no toast appears.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.sort_chapter_main);
        super.onCreate(savedInstanceState);
        initBackButton();
        setTitleRes(R.string.sort_chapter);
        bindViews();
        bindListeners();
        initLoading();
        loadIntentData();
    }

    private void bindListeners() {
        volumeNameView.setOnClickListener(this);
        chapterNameView.setOnClickListener(this);
        findViewById(R.id.bt_creat).setOnClickListener(this);
        findViewById(R.id.bt_save).setOnClickListener(this);
    }

    private void loadIntentData() {
        volumes = ((MyApplication) getApplication()).getVolumeList();
        initVolumeLists();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing bid becomes the string "-1".
            bookId = String.valueOf(intent.getIntExtra("bid", -1));
            int groupPosition = intent.getIntExtra("groupPosition", 0);
            int childPosition = intent.getIntExtra("childPosition", 0);
            // Both positions default to 0, so without these extras the first chapter of the first
            // volume is used.
            VolumeModel volume = volumes.get(groupPosition);
            List<ChapterInVolumeModel> chapterList = volume.getChapterList();
            // With no chapter list nothing is selected: chapterId stays null and the header views
            // keep their layout text.
            if (chapterList != null) {
                ChapterInVolumeModel chapter = chapterList.get(childPosition);
                chapterId = chapter.getCid();
                // Starting both ids equal makes submitChapter refuse until a different chapter is
                // picked.
                previousChapterId = chapterId;
                String chapterName = chapter.getChapterName();
                volumeId = volume.getVolumeId();
                volumeNameView.setText(volume.getVolumeName());
                titleView.setText(String.format(getString(R.string.chapter_sort_title), chapterName));
                chapterNameView.setText(chapterName);
                // initVolumeLists has just reset the chapter lists, so they now hold only this
                // volume's chapters.
                fillChapterLists(chapterList);
            }
        }
    }

    /**
     * Handles the volume task's response using the dialog's text values. On success, the server's
     * data field is the new volume's id. The volume is stored with title as its name and name as
     * its remark, then becomes the selected target with no chapter picked.
     */
    final void handleVolumeCreated(String response, String title, String order, String name) {
        try {
            JSONObject json = new JSONObject(response);
            int status = json.optInt("code", -1);
            if (isSuccessCode(status)) {
                dialog.dismiss();
                showToast(R.string.create_volume_sucess);
                if (!resultSent) {
                    setResult(RESULT_OK);
                    resultSent = true;
                }
                VolumeModel volume = new VolumeModel();
                volume.setVolumeId(json.optString("data"));
                volume.setVolumeName(title);
                volume.setVolumeOrder(order);
                volume.setVolumeRemark(name);
                volumes.add(volume);
                // "0" differs from chapterId unless chapterId is itself "0", so a move into the
                // new, empty volume can be sent right away.
                previousChapterId = "0";
                chapterNameView.setText("");
                volumeId = json.optString("data");
                volumeNameView.setText(title);
                // Fresh empty lists make the chapter popup show its empty toast for the new
                // volume.
                chapterIds = new ArrayList();
                chapterNames = new ArrayList();
            } else if (isSessionExpired(status)) {
                openLogin(3334);
            } else {
                showToast(json.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup; only when none is showing does it reach the base
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ArrayAdapter's item id equals its position, so id indexes the parallel chapter lists
        // directly.
        int index = (int) id;
        previousChapterId = chapterIds.get(index);
        chapterNameView.setText(chapterNames.get(index));
        dismissPopup(popupWindow);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The focused popup cover receives back presses before the activity, so this repeats
        // onKeyDown's popup check.
        if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    private void submitVolume() {
        String order = orderEditText.getText().toString();
        String name = nameEditText.getText().toString();
        String title = titleEditText.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showToast(R.string.volume_title_null);
        } else if (TextUtils.isEmpty(order)) {
            showToast(R.string.order_not_null);
        } else if (TextUtils.isEmpty(name)) {
            showToast(R.string.volume_name_null);
        } else {
            // Text that can't be parsed keeps -1 and fails the range check just like a negative
            // number.
            int orderNumber = -1;
            try {
                orderNumber = Integer.parseInt(order);
            } catch (Exception e) {
            }
            // The range 0–100 is inclusive: "0" and "100" pass, while "101", "-3" and "abc" all
            // show the toast.
            if (orderNumber < 0 || orderNumber > 100) {
                showToast("请在 \"顺序\" 中输入数字0-100");
            } else if (createVolumeTask == null) {
                createVolumeTask = new VolumeCreateTask(this);
                // The raw order text is sent, not the parsed number; the arguments go in title,
                // order, name order.
                createVolumeTask.execute(new String[]{title, order, name});
            }
        }
    }

    void fillChapterLists(List<ChapterInVolumeModel> models) {
        if (models != null) {
            for (ChapterInVolumeModel model : models) {
                // Null entries, and entries where isDraft or isPublishAtTime is true, are not
                // offered. Because items are appended, the lists should be fresh before this runs.
                if (model != null && !model.isDraft() && !model.isPublishAtTime()) {
                    chapterIds.add(model.getCid());
                    chapterNames.add(model.getChapterName());
                }
            }
        }
    }

    private void finishWithResult() {
        showToast(R.string.opretion_suceess);
        if (!resultSent) {
            setResult(RESULT_OK);
            resultSent = true;
        }
        // finish hands the result set above back to the caller.
        finish();
    }
}
