/*
 * Opens book 1003's detail to check its title, class, chapter count and a chapter name. It then
 * changes every setting in WriteBookSettingActivity: introduction (refused when empty), class and
 * sub class, tags, the member option, and a cover taken from the album through crop. The settings
 * result goes back to the detail, which must show the new class, and the stored work is read back
 * from the server. A last reflective call to parseVolumes checks how a reply lacking one volume's
 * chapter array is shown.
 */
package com.valrotec.write;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrotec.R;
import com.valrotec.activity.WriteBookDetailActivity;
import com.valrotec.activity.WriteBookSettingActivity;
import com.valrotec.util.ImageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the work's detail (info, volumes, chapters) and its settings screen. */
public class WorkDetailTest extends WriteTestBase {

    @Test
    public void detailShowsInfoAndSettingsComeBackUpdated() throws Exception {
        WriteBookDetailActivity detail = openWork1003();
        pinStorage();
        assertEquals("剑雨江湖", ((TextView) detail.findViewById(R.id.book_title)).getText().toString());
        assertEquals("武侠——传统武侠", ((TextView) detail.findViewById(R.id.book_class)).getText().toString());
        assertEquals("(共3章)", ((TextView) detail.findViewById(R.id.tv_hint)).getText().toString());
        ExpandableListView volumes = detail.findViewById(R.id.chapter_list_view);
        assertEquals(1, volumes.getExpandableListAdapter().getGroupCount());
        // Chapter 1 of volume 0.
        TextView chapterName = chapterRow(detail, 0, 1).findViewById(R.id.text_chapter_name);
        assertEquals("来客", chapterName.getText().toString());

        detail.findViewById(R.id.setting_btn).performClick();
        Intent toSettings = next(detail);
        WriteBookSettingActivity settings = start(WriteBookSettingActivity.class, toSettings);
        // Settings opens with a dialog, and editing starts once it is gone.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        text(settings, R.id.activity_write_book_setting_input_intro, "");
        settings.findViewById(R.id.title_right_save).performClick();
        assertEquals(settings.getString(R.string.write_book_setting_error_introduction_never), toast());
        text(settings, R.id.activity_write_book_setting_input_intro, "新简介");

        await(() -> { // the classes come in the background: the popup opens once they are there
            settings.findViewById(R.id.activity_write_book_setting_layout_category).performClick();
            return popup() != null && popup().getContentView().findViewById(R.id.coupon_dialog_view_pager) != null;
        });
        pickInGrid(popup(), R.id.coupon_dialog_view_pager, 1);      // 科幻
        settings.findViewById(R.id.title_right_save).performClick();
        // After a class change, save is refused until a sub class is picked.
        assertEquals(settings.getString(R.string.write_book_setting_sub_category_not_selected), toast());
        settings.findViewById(R.id.activity_write_book_setting_layout_sub_category).performClick();
        pickInGrid(popup(), R.id.coupon_dialog_view_pager, 0);
        // The sub class name is read off the screen rather than fixed, then checked on both the
        // detail's class line and the server's nclass.
        String sub = ((TextView) settings.findViewById(R.id.activity_write_book_setting_text_sub_category)).getText().toString();
        settings.findViewById(R.id.activity_write_book_setting_text_tag).performClick();
        pickInGrid(popup(), R.id.coupon_dialog_view_pager, 0);     // 热血 off
        pickInGrid(popup(), R.id.coupon_dialog_view_pager, 3);     // 轻松 on
        ((RadioButton) settings.findViewById(R.id.rdMember)).setChecked(true);

        // a new cover from the album, cropped
        settings.findViewById(R.id.activity_write_book_setting_image_cover).performClick();
        // dialog_phone picks the album. Its result carries a content URI and leads to a crop
        // intent, whose output file the test writes before answering.
        popup().getContentView().findViewById(R.id.dialog_phone).performClick();
        Intent album = next(settings);
        shadowOf(settings).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = next(settings);
        new File(ImageUtils.CROP_PATH).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(ImageUtils.CROP_PATH)) {
            Bitmap.createBitmap(180, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent());

        settings.findViewById(R.id.title_right_save).performClick();
        await(settings::isFinishing);
        // The detail gets the settings screen's own result intent, so it updates from what
        // settings returned.
        shadowOf(detail).receiveResult(toSettings, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals("科幻——" + sub, ((TextView) detail.findViewById(R.id.book_class)).getText().toString());

        JSONObject work = api("getAuthorWorks", "page=1&pageSize=50").getJSONArray("data").getJSONObject(0);
        assertEquals("新简介", work.getString("Introduction"));
        // Grid position 1 in the class popup is expected to be stored as tclassid 2.
        assertEquals(2, work.getIntValue("tclassid"));
        assertEquals(sub, work.getString("nclass"));
        assertEquals(9, work.getIntValue("state"));
        // 热血 toggled off and 轻松 on leave 江湖 and 轻松.
        assertEquals("江湖,轻松", work.getString("Labels"));
        // The stored cover URL must end in v=1 after the new cover is saved.
        assertTrue(work.getString("cover"), work.getString("cover").endsWith("v=1"));

        // a reply whose second volume comes without its chapter array: that volume shows no chapters
        java.lang.reflect.Method parse = WriteBookDetailActivity.class.getDeclaredMethod("parseVolumes", org.json.JSONObject.class);
        parse.setAccessible(true);
        parse.invoke(detail, new org.json.JSONObject("{\"data\":[{\"id\":\"1\",\"ChapterInfo\":[{\"cid\":\"9\"}]},{\"id\":\"2\"}]}"));
        // The second group must be shown with zero chapters.
        assertEquals(0, volumes.getExpandableListAdapter().getChildrenCount(1));
    }
}
