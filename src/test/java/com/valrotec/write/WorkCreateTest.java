/*
 * Creates a work through WriteActivity, reached from the main screen's write tab. Next is tapped
 * after each step to check that missing fields are refused in order: name, cover, top class, sub
 * class, introduction, tags. The cover comes from a camera then crop round trip, where the test
 * writes each image file itself and answers RESULT_OK. The new work is read back from
 * getAuthorWorks at index 1, after the author's existing work, and its bid is matched with the one
 * passed to the detail screen.
 */
package com.valrotec.write;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.valrotec.R;
import com.valrotec.activity.MainActivity;
import com.valrotec.activity.WriteActivity;
import com.valrotec.activity.WriteBookDetailActivity;
import com.valrotec.data.StoragePaths;
import com.valrotec.util.ImageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a new work from the write tab, with each missing field refused on the way (job 7). */
public class WorkCreateTest extends WriteTestBase {

    private static void writePng(String path) throws Exception {
        // Parent directories are made first, since FileOutputStream does not create them.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A blank 180x240 PNG sits where the camera or crop step would leave its image.
            Bitmap.createBitmap(180, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void refused(WriteActivity w, int toastRes) {
        w.findViewById(R.id.next_button).performClick();
        assertEquals(w.getString(toastRes), toast());
        // A refused next must leave the screen open.
        assertFalse(w.isFinishing());
    }

    @Test
    public void createWork() throws Exception {
        MainActivity main = openWriteTab("author1", "author123");
        // Storage is pinned before any cover step, so both the written files and FileProvider use
        // this test's directories.
        pinStorage();
        main.findViewById(R.id.write_plus).performClick();
        WriteActivity w = start(WriteActivity.class, next(main));
        // Work starts only once the dialog shown at start has closed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        refused(w, R.string.text_please_write_book_name);
        text(w, R.id.book_name_input, "新书");
        refused(w, R.string.text_please_set_book_cover);

        // cover: camera, then the crop, each answered as the other app would
        w.findViewById(R.id.cover_image).performClick();
        popup().getContentView().findViewById(R.id.btn_camera).performClick();
        Intent camera = next(w);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data, so the image must already exist at
        // APP_DIR/bookCover.png when the result arrives.
        writePng(StoragePaths.APP_DIR + "/bookCover.png");
        shadowOf(w).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = next(w);
        // An OK camera result leads straight to the crop intent.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writePng(ImageUtils.CROP_PATH);
        shadowOf(w).receiveResult(crop, Activity.RESULT_OK, new Intent());

        refused(w, R.string.text_please_choose_first_book_class);
        w.findViewById(R.id.sub_class_layout).performClick();
        // Tapping sub class before a top class is chosen is refused with its own toast.
        assertEquals(w.getString(R.string.text_please_select_classification), toast());
        w.findViewById(R.id.top_class_layout).performClick();
        pickInGrid(popup(), 2);                                 // 武侠
        refused(w, R.string.text_please_choose_sub_book_class);
        w.findViewById(R.id.sub_class_layout).performClick();
        pickInGrid(popup(), 0);
        refused(w, R.string.text_please_input_book_introduction);
        text(w, R.id.brief_input, "一部武侠");
        refused(w, R.string.text_please_input_at_least_one_tag_number);

        w.findViewById(R.id.cover_button).performClick();
        // Five tags are tapped; the fifth is refused with tags_at_most. That leaves four, matching
        // the four Labels asserted below.
        for (int i = 0; i < 5; i++) {
            pickInGrid(popup(), i);
        }
        assertEquals(w.getString(R.string.tags_at_most), toast());

        w.findViewById(R.id.next_button).performClick();
        await(w::isFinishing);
        Intent detail = next(w);
        assertEquals(WriteBookDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Index 1, because the author's existing work 1003 is listed first.
        JSONObject work = api("getAuthorWorks", "page=1&pageSize=50").getJSONArray("data").getJSONObject(1);
        assertEquals("新书", work.getString("booktitle"));
        assertEquals("一部武侠", work.getString("Introduction"));
        // Grid position 2 is expected to be stored as tclassid 3, named 武侠.
        assertEquals(3, work.getIntValue("tclassid"));
        assertEquals("武侠", work.getString("tclass"));
        assertEquals("热血,成长,悬疑,轻松", work.getString("Labels"));
        // The detail intent's serializable model must carry the new work's bid.
        assertEquals(work.getIntValue("bid"), ((com.valrotec.data.model.WriteBookDetailModel)
                detail.getSerializableExtra("model")).getBid());
    }
}
