/*
 * Covers volume creation from the three places that offer it: the detail's add button, the chapter
 * editor's add-volume dialog and the chapter move screen. It also covers editing and deleting a
 * volume from its row popup. Each dialog is first tapped with fields missing one at a time, to
 * check the order of its refusal messages, then filled and saved. Results are checked in the
 * visible list, in the toast, and in the volumes read back through getVolume. Book 1003 starts
 * with one volume, so an added one sits at index 1.
 */
package com.valrotec.write;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valrotec.R;
import com.valrotec.activity.ChapterSorAcvity;
import com.valrotec.activity.WriteBookDetailActivity;
import com.valrotec.activity.WriteChapterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Job 4: volumes added from the detail, the chapter editor and the move screen; edited; deleted (job 7: their checks). */
public class VolumeTest extends WriteTestBase {

    private static JSONArray volumes() throws Exception {
        // Page size 50 keeps all of book 1003's volumes, with their ChapterInfo arrays, in one
        // reply.
        return api("getVolume", "bid=1003&page=1&pageSize=50").getJSONArray("data");
    }

    private static void tapRefused(Dialog d, int button, String expected) {
        // The button must be refused, and the latest toast must equal the given message exactly.
        d.findViewById(button).performClick();
        assertEquals(expected, toast());
    }

    private static void set(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    @Test
    public void addEditDeleteFromDetail() throws Exception {
        WriteBookDetailActivity detail = openWork1003();
        ExpandableListView list = detail.findViewById(R.id.chapter_list_view);

        detail.findViewById(R.id.add_volume_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // This dialog checks name, then order, then remark, and only then the 0-100 range. So
        // "101" passes the empty check, fails the range, and "2" then saves.
        tapRefused(d, R.id.save_btn, "请输入卷名");
        set(d, R.id.volume_name, "第二卷");
        tapRefused(d, R.id.save_btn, "请输入顺序");
        set(d, R.id.order_txt, "101");
        tapRefused(d, R.id.save_btn, "请输入简介");
        set(d, R.id.volume_remark, "卷二");
        tapRefused(d, R.id.save_btn, "请在 \"顺序\" 中输入数字0-100");
        set(d, R.id.order_txt, "2");
        d.findViewById(R.id.save_btn).performClick();
        // A group count of 2 shows the adapter has reloaded with the new volume.
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("添加成功", toast());

        // edit: the volume row's edit button, then "edit" in its popup
        list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.edit_button).performClick();
        // In this popup tv_download opens the edit dialog, prefilled with the volume's current
        // name.
        popup().getContentView().findViewById(R.id.tv_download).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("第二卷", ((TextView) edit.findViewById(R.id.volume_name)).getText().toString());
        set(edit, R.id.volume_name, "第二卷 风起");
        edit.findViewById(R.id.save_btn).performClick();
        await(() -> "编辑成功".equals(toast()));
        // Index 1 is the added volume; the rename is read back from the server.
        assertEquals("第二卷 风起", volumes().getJSONObject(1).getString("volumeTitle"));

        // delete
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // The row view is built again after the reload, and this time tv_buy_details in the popup
        // starts the delete.
        list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.edit_button).performClick();
        popup().getContentView().findViewById(R.id.tv_buy_details).performClick();
        // ok_btn confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(detail.getString(R.string.delete_sucess), toast());
        assertEquals(1, volumes().size());
    }

    @Test
    public void addFromChapterEditorAndMoveScreen() throws Exception {
        WriteBookDetailActivity detail = openWork1003();

        detail.findViewById(R.id.write_chapter_tv).performClick();
        WriteChapterActivity editor = start(WriteChapterActivity.class, next(detail));
        // btn_publish_more opens the add-volume dialog inside the editor.
        editor.findViewById(R.id.btn_publish_more).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // This dialog checks name, then order, then the add-name field, before saving.
        tapRefused(d, R.id.btn_sure, editor.getString(R.string.set_volume_name_null));
        set(d, R.id.et_chapter_name, "第二卷");
        tapRefused(d, R.id.btn_sure, editor.getString(R.string.set_volume_order_null));
        set(d, R.id.et_order, "2");
        tapRefused(d, R.id.btn_sure, editor.getString(R.string.set_volume_add_name_null));
        set(d, R.id.et_volume_addname, "卷二");
        d.findViewById(R.id.btn_sure).performClick();
        await(() -> editor.getString(R.string.volume_edit_success).equals(toast()));
        // After saving, the editor selects the new volume itself, so tv_volume already shows its
        // name.
        assertEquals("第二卷", ((TextView) editor.findViewById(R.id.tv_volume)).getText().toString());
        assertEquals("第二卷", volumes().getJSONObject(1).getString("volumeTitle"));

        // move screen: the first chapter's third action, a new volume there, then save the move into it
        View row = chapterRow(detail, 0, 0);
        // layout_chapter_third on chapter 0 starts ChapterSorAcvity to move that chapter.
        row.findViewById(R.id.layout_chapter_third).performClick();
        Intent toSort = next(detail);
        assertEquals(ChapterSorAcvity.class.getName(), toSort.getComponent().getClassName());
        ChapterSorAcvity sort = start(ChapterSorAcvity.class, toSort);
        sort.findViewById(R.id.bt_save).performClick();
        // Saving before a volume is made on this screen is refused with sort_chapter_fail.
        assertEquals(sort.getString(R.string.sort_chapter_fail), toast());
        sort.findViewById(R.id.bt_creat).performClick();
        Dialog c = ShadowDialog.getLatestDialog();
        // This dialog checks title, then order, then name.
        tapRefused(c, R.id.btn_ok, sort.getString(R.string.volume_title_null));
        set(c, R.id.volume_title_text, "第三卷");
        tapRefused(c, R.id.btn_ok, sort.getString(R.string.order_not_null));
        set(c, R.id.volume_order_txt, "3");
        tapRefused(c, R.id.btn_ok, sort.getString(R.string.volume_name_null));
        set(c, R.id.volume_name_text, "卷三");
        c.findViewById(R.id.btn_ok).performClick();
        await(() -> sort.getString(R.string.create_volume_sucess).equals(toast()));
        // Once the new volume exists, save moves the chapter and the screen finishes.
        sort.findViewById(R.id.bt_save).performClick();
        await(sort::isFinishing);

        JSONArray after = volumes();
        // Index 2: the fixture volume and the volume added from the editor come first.
        assertEquals("第三卷", after.getJSONObject(2).getString("volumeTitle"));
        // cid 10031 was chapter 0 of the first volume and is now the first chapter of the third.
        assertEquals("10031", after.getJSONObject(2).getJSONArray("ChapterInfo").getJSONObject(0).getString("cid"));
        // The first volume drops from three chapters to two.
        assertEquals(2, after.getJSONObject(0).getJSONArray("ChapterInfo").size());
    }
}
