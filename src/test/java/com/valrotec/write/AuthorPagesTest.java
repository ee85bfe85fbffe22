/*
 * Logs in as an author and sends an author's note through AuthorSayActivity, passing a
 * WriteChapterModel for book 1003 as the intent extra. It then reads the volume back through the
 * creation API to check the stored title and length. Last, it opens AuthorCenterActivity and
 * checks the URL its web view loaded.
 */
package com.valrotec.write;

import android.content.Intent;
import com.valrotec.view.ProgressWebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrotec.R;
import com.valrotec.activity.AuthorCenterActivity;
import com.valrotec.activity.AuthorSayActivity;
import com.valrotec.data.model.WriteChapterModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: the author's note screen (SendChapterTask) and the author centre page. */
public class AuthorPagesTest extends WriteTestBase {

    @Test
    public void authorSaySendsAndAuthorCenterOpens() throws Exception {
        login("author1", "author123");
        WriteChapterModel chapter = new WriteChapterModel();
        chapter.setBid("1003");
        chapter.setVolumeId("3");
        chapter.setChapterNO("第四章");
        chapter.setChapterName("作者的话");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorSayActivity.class)
                .putExtra("writeChapterModel", chapter);
        AuthorSayActivity say = start(AuthorSayActivity.class, intent);
        ((TextView) say.findViewById(R.id.et_content)).setText("感谢各位读者一路相伴。");
        say.findViewById(R.id.btn_send).performClick();
        // The save toast is read only after the note screen has finished.
        await(say::isFinishing);
        assertEquals(say.getString(R.string.write_save_success), toast());
        JSONArray chapters = api("getVolume", "bid=1003&page=1&pageSize=50").getJSONArray("data")
                .getJSONObject(0).getJSONArray("ChapterInfo");
        // The fixture volume holds three chapters, shown as "(共3章)" in WorkDetailTest, so index 3
        // is the note just sent.
        JSONObject note = chapters.getJSONObject(3);
        assertEquals("作者的话", note.getString("Title"));
        // The expected length is the Java String length, a count of UTF-16 chars, so the stored
        // chapterLength must count characters, not bytes.
        assertEquals("感谢各位读者一路相伴。".length(), note.getIntValue("chapterLength"));

        AuthorCenterActivity center = start(AuthorCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthorCenterActivity.class));
        String url = ((ProgressWebView) center.findViewById(R.id.web_view)).getUrl();
        // The trailing & in the match means uid=2 must be followed by further query parameters.
        assertTrue(url, url.contains("/author-operator?uid=2&"));
    }
}
