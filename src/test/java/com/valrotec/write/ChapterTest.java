/*
 * Drives the chapter editor against the test server. A chapter is refused field by field, saved as
 * a draft, reopened and renamed, then published on a timer as VIP. Other chapters are published at
 * once as free, or released and deleted from the detail screen's row actions. Each outcome is
 * checked twice: by the toast the screen shows, and by reading the volume back through chapters().
 * All tests use book 1003, whose single volume starts with three chapters, so a new chapter lands
 * at index 3.
 */
package com.valrotec.write;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrotec.R;
import com.valrotec.activity.PublishActivity;
import com.valrotec.activity.PublishFinishedActivity;
import com.valrotec.activity.WriteBookDetailActivity;
import com.valrotec.activity.WriteChapterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: chapters written, saved as drafts, edited, published (now or timed, VIP or not), released, deleted. */
public class ChapterTest extends WriteTestBase {

    /**
     * Two lines, long enough to pass the minimum length that "太短" fails. The draft test also
     * compares this text with what the reopened editor loads.
     */
    private static final String CONTENT = "夜雨敲窗，灯下有人磨剑。\n剑光一闪，灯灭了。";

    private static JSONArray chapters() throws Exception {
        // Reads the first volume fresh on each call, so repeated calls see every change made
        // since.
        return api("getVolume", "bid=1003&page=1&pageSize=50").getJSONArray("data").getJSONObject(0).getJSONArray("ChapterInfo");
    }

    private static void refused(WriteChapterActivity ed, int toastRes) {
        // Used while a required field is still empty: publish must be refused with exactly this
        // toast.
        ed.findViewById(R.id.btn_immediately_publish).performClick();
        assertEquals(ed.getString(toastRes), toast());
    }

    /** A new chapter in the editor, its volume picked from the list as the user does. */
    private static WriteChapterActivity newChapter(WriteBookDetailActivity detail, Intent[] toEditor) {
        detail.findViewById(R.id.write_chapter_tv).performClick();
        // The editor intent goes back through the one-element array so a caller can hand it to
        // receiveResult, since the return value is already the activity.
        toEditor[0] = next(detail);
        WriteChapterActivity ed = start(WriteChapterActivity.class, toEditor[0]);
        text(ed, R.id.et_chapter_title, "夜雨");
        text(ed, R.id.et_chapter_nu, "第四章");
        ed.findViewById(R.id.tv_volume).performClick();
        ListView volumes = popup().getContentView().findViewById(R.id.lv_volume_list);
        // Book 1003 has one volume, so index 0 is it. performItemClick needs a real row, hence
        // getView.
        volumes.performItemClick(volumes.getAdapter().getView(0, null, volumes), 0, 0);
        text(ed, R.id.et_content, CONTENT);
        return ed;
    }

    @Test
    public void draftSavedEditedThenTimedVipPublish() throws Exception {
        WriteBookDetailActivity detail = openWork1003();
        detail.findViewById(R.id.write_chapter_tv).performClick();
        Intent toEditor = next(detail);
        WriteChapterActivity ed = start(WriteChapterActivity.class, toEditor);
        // The refusals follow the editor's check order: title, number, volume, content, length.
        // Each one comes after filling only the fields checked before it, so reordering the checks
        // breaks this sequence.
        refused(ed, R.string.set_chapter_name_null);
        text(ed, R.id.et_chapter_title, "夜雨");
        refused(ed, R.string.set_chapter_number_null);
        text(ed, R.id.et_chapter_nu, "第四章");
        refused(ed, R.string.set_chapter_volume_null);
        ed.findViewById(R.id.tv_volume).performClick();
        ListView volumes = popup().getContentView().findViewById(R.id.lv_volume_list);
        volumes.performItemClick(volumes.getAdapter().getView(0, null, volumes), 0, 0);
        // Whitespace-only content must get the empty-content message, not the too-short one.
        text(ed, R.id.et_content, "   ");
        refused(ed, R.string.set_chapter_content_null);
        text(ed, R.id.et_content, "太短");
        refused(ed, R.string.write_chapter_content_short);
        text(ed, R.id.et_content, CONTENT);
        ed.findViewById(R.id.btn_immediately_publish).performClick();
        // With every field valid, publish opens a popup offering draft or publish; the draft path
        // is taken here.
        popup().getContentView().findViewById(R.id.tv_save_draft).performClick();
        await(ed::isFinishing);
        assertEquals(ed.getString(R.string.write_save_success), toast());
        // The three fixture chapters come first, so the draft is row 3.
        JSONObject draft = chapters().getJSONObject(3);
        assertTrue(draft.getBooleanValue("isDraft"));
        assertEquals("夜雨", draft.getString("Title"));

        // back in the detail: the draft's "edit" action loads it into the editor
        shadowOf(detail).receiveResult(toEditor, Activity.RESULT_OK, null);
        // The editor's result is handed to the detail by hand. Waiting for the hint to read four
        // chapters makes sure the reloaded list holds the draft before row 3 is read.
        await(() -> "(共4章)".equals(((TextView) detail.findViewById(R.id.tv_hint)).getText().toString()));
        // On a draft row, layout_chapter_second opens the editor with that chapter.
        chapterRow(detail, 0, 3).findViewById(R.id.layout_chapter_second).performClick();
        WriteChapterActivity ed2 = start(WriteChapterActivity.class, next(detail));
        // The draft's content reaches the editor after it starts, so the number is checked only
        // once the content is there.
        await(() -> CONTENT.equals(((TextView) ed2.findViewById(R.id.et_content)).getText().toString()));
        assertEquals("第四章", ((TextView) ed2.findViewById(R.id.et_chapter_nu)).getText().toString());
        text(ed2, R.id.et_chapter_title, "夜雨 改");

        // publish it timed, as VIP
        ed2.findViewById(R.id.btn_immediately_publish).performClick();
        popup().getContentView().findViewById(R.id.tv_immediately_publish).performClick();
        // Publish in the popup starts PublishActivity; its intent is kept so the result can be fed
        // back to ed2.
        Intent toPublish = next(ed2);
        PublishActivity pub = start(PublishActivity.class, toPublish);
        // VIP starts switched on for this chapter.
        assertTrue(((ToggleButton) pub.findViewById(R.id.vip_publish_btn)).isChecked());
        ((ToggleButton) pub.findViewById(R.id.timing_publish_btn)).setChecked(true);
        pub.findViewById(R.id.publish_text_button).performClick();
        // Timed publishing with no date picked is refused with error_time.
        assertEquals(pub.getString(R.string.error_time), toast());
        pub.findViewById(R.id.dateView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow keeps the picked time in the future. Calendar.add rolls over month and year, so
        // the last day of a month becomes the 1st of the next.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView dateView = pub.findViewById(R.id.dateView);
        // The label must end in "-" and the day with no zero padding: a 5th ends in "-5", and
        // "-05" would never match.
        await(() -> dateView.getText().toString().endsWith("-" + tomorrow.get(Calendar.DAY_OF_MONTH)));
        pub.findViewById(R.id.publish_text_button).performClick();
        await(pub::isFinishing);
        assertEquals(pub.getString(R.string.timed_publish_success), toast());
        // Handing RESULT_OK back to the editor must finish it.
        shadowOf(ed2).receiveResult(toPublish, Activity.RESULT_OK, null);
        assertTrue(ed2.isFinishing());

        JSONArray after = chapters();
        // Still four: publishing the draft updated its row instead of adding one.
        assertEquals(4, after.size());
        JSONObject timed = after.getJSONObject(3);
        assertEquals("夜雨 改", timed.getString("Title"));
        assertTrue(timed.getBooleanValue("isVip"));
        assertTrue(timed.getBooleanValue("isAuto"));
        // autoTime must begin with year-month-day and a space. The month is Calendar's zero-based
        // value plus one, with no padding, so month index 2 gives "3".
        assertTrue(timed.getString("autoTime"), timed.getString("autoTime").startsWith(tomorrow.get(Calendar.YEAR)
                + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DAY_OF_MONTH) + " "));
    }

    @Test
    public void publishNowFreeAndShare() throws Exception {
        WriteBookDetailActivity detail = openWork1003();
        // Only receives the editor intent from newChapter; it is not used after that.
        Intent[] toEditor = new Intent[1];
        WriteChapterActivity ed = newChapter(detail, toEditor);
        ed.findViewById(R.id.btn_immediately_publish).performClick();
        popup().getContentView().findViewById(R.id.tv_immediately_publish).performClick();
        PublishActivity pub = start(PublishActivity.class, next(ed));
        ((ToggleButton) pub.findViewById(R.id.vip_publish_btn)).setChecked(false);
        pub.findViewById(R.id.publish_text_button).performClick();
        // Publishing now ends by starting PublishFinishedActivity, so the test waits for a started
        // intent instead of for finishing.
        await(() -> shadowOf(pub).peekNextStartedActivity() != null);
        Intent toFinished = next(pub);
        assertEquals(PublishFinishedActivity.class.getName(), toFinished.getComponent().getClassName());
        JSONObject published = chapters().getJSONObject(3);
        assertFalse(published.getBooleanValue("isVip"));
        assertFalse(published.getBooleanValue("isDraft"));
        assertTrue(published.getBooleanValue("isCheck"));

        PublishFinishedActivity done = start(PublishFinishedActivity.class, toFinished);
        done.findViewById(R.id.share_btn_wechat).performClick();
        // The share toast is polled for rather than read right after the tap.
        await(() -> "分享成功!".equals(toast()));
        done.findViewById(R.id.skip_button).performClick();
        // Skip must finish the screen with RESULT_OK.
        assertTrue(done.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
    }

    @Test
    public void releaseAndDeleteDrafts() throws Exception {
        // Two drafts are made straight through the API, landing at rows 3 and 4 after the fixture
        // chapters. Titles are URL-encoded because api() appends the query raw.
        for (String title : new String[] {"草稿一", "草稿二"}) {
            api("addChapter", "bid=1003&vid=3&isDraft=1&titleNo=x&chapterContent=text&chapterTitle="
                    + URLEncoder.encode(title, "UTF-8"));
        }
        WriteBookDetailActivity detail = openWork1003();
        // layout_chapter_first on a draft releases it. Success starts PublishFinishedActivity and
        // shows "章节已发布".
        chapterRow(detail, 0, 3).findViewById(R.id.layout_chapter_first).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(PublishFinishedActivity.class.getName(), next(detail).getComponent().getClassName());
        assertEquals("章节已发布", toast());
        assertTrue(chapters().getJSONObject(3).getBooleanValue("isCheck"));
        assertFalse(chapters().getJSONObject(3).getBooleanValue("isDraft"));

        // layout_chapter_fourth asks for confirmation in a dialog before deleting row 4.
        chapterRow(detail, 0, 4).findViewById(R.id.layout_chapter_fourth).performClick();
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.ok1_btn);
        idle(0);
        // The OK button must be laid out at least one text line tall before it is tapped.
        assertTrue(ok.getHeight() >= ok.getLineHeight());
        ok.performClick();
        await(() -> "(共4章)".equals(((TextView) detail.findViewById(R.id.tv_hint)).getText().toString()));
        assertEquals(detail.getString(R.string.delete_sucess), toast());
        // Back to four rows: the release kept row 3, and the delete removed row 4.
        assertEquals(4, chapters().size());
    }
}
