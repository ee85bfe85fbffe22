/*
 * Tests the settings screen and the feedback conversation against the test server. Settings opens
 * help and about pages, opens the feedback screen, and clears cached book data while keeping the
 * login. The helpers `listed` and `shownTexts` read the conversation list's adapter, and
 * `serverFeedback` reads what the server holds. The feedback tests send text and an image, wait
 * for the automatic reply, poll replies from the main screen, and resend after an expired session
 * forces a login.
 */
package com.valrotec.web;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valrotec.R;
import com.valrotec.activity.FeedbackActivity;
import com.valrotec.activity.LoginActivity;
import com.valrotec.activity.MainActivity;
import com.valrotec.activity.SystemSettingActivity;
import com.valrotec.activity.WebActivity;
import com.valrotec.data.FeedbackManager;
import com.valrotec.data.StoragePaths;
import com.valrotec.data.dao.DirectoryDAO;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.FeedbackModel;
import com.valrotec.data.model.UserInfoModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: the settings screen and the feedback conversation with its reply polling. */
public class SettingsFeedbackTest extends WebTestBase {

    /** How many rows of the conversation hold text. */
    static int listed(FeedbackActivity a, String text) {
        // A missing adapter counts as no rows.
        ListAdapter items = ((ListView) a.findViewById(R.id.lv_root)).getAdapter();
        int n = 0;
        for (int i = 0; items != null && i < items.getCount(); i++) {
            if (text.equals(((FeedbackModel) items.getItem(i)).getFeedbackContent())) n++;
        }
        return n;
    }

    /** The texts that the last row holding content shows, in its text bubble or reply. */
    static List<String> shownTexts(FeedbackActivity a, String content) {
        ListView list = (ListView) a.findViewById(R.id.lv_root);
        // Scanning backwards finds the newest row with that content, since the same text can be
        // both a question and part of a reply.
        int i = list.getAdapter().getCount() - 1;
        while (!content.equals(((FeedbackModel) list.getAdapter().getItem(i)).getFeedbackContent())) i--;
        // The row view is built fresh from the adapter, so its visibility states are the ones the
        // adapter sets for that item.
        View row = list.getAdapter().getView(i, null, list);
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.text_feedback_content, R.id.text_feedback_attachment_fallback}) {
            boolean shown = true;
            // A text counts as shown only if it and every parent up to the row are `VISIBLE`; a
            // visible text inside a hidden bubble is left out.
            for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) shown &= v.getVisibility() == View.VISIBLE;
            if (shown) texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    static String serverFeedback() throws Exception {
        // `timeafter=0` asks for every reply the server has for user 1.
        JSONArray replies = api("getUserFeedback?action=getUserFeedback&userToken=tok-reader1&timeafter=0&uid=1").getJSONArray("data");
        return replies.toJSONString();
    }

    static FeedbackActivity openFeedback(Intent intent) {
        FeedbackActivity a = start(FeedbackActivity.class, intent);
        ListView list = (ListView) a.findViewById(R.id.lv_root);
        // loaded: the empty reply row comes last
        await(() -> list.getAdapter().getCount() > 0
                && ((FeedbackModel) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getFeedbackContent() == null);
        return a;
    }

    static void send(FeedbackActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_content)).setText(text);
        a.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void settingsOpenPagesFeedbackAndClearCache() throws Exception {
        MainActivity main = startMain();
        login("reader1", "reader123");
        // Settings are reached from the main screen's menu, as a user would reach them.
        AccountTest.tapMenu(main, R.id.Settings);
        SystemSettingActivity settings = start(SystemSettingActivity.class, next(main));
        settings.findViewById(R.id.help_layout).performClick();
        assertEquals(server.getBaseUrl() + "/help", loaded(start(WebActivity.class, next(settings)), R.id.webView));
        settings.findViewById(R.id.about_ycsd_layout).performClick();
        WebActivity about = start(WebActivity.class, next(settings));
        assertEquals(server.getBaseUrl() + "/about", loaded(about, R.id.webView));
        // The about page calls the bridge for the client version, so the page needs the bridge it
        // is opened with.
        assertTrue(fetch("/about", null).contains("ycsd_app.getClientVersion()"));
        about.findViewById(R.id.webview_back_btn).performClick();
        assertTrue(about.isFinishing());
        settings.findViewById(R.id.feedback_layout).performClick();
        assertEquals(FeedbackActivity.class.getName(), next(settings).getComponent().getClassName());

        // the shelf's first start cached the recommended books' directories
        assertTrue(new DirectoryDAO().getDirectoryCount("1001") > 0);
        settings.findViewById(R.id.clear_cache_button).performClick();
        assertEquals(0, new DirectoryDAO().getDirectoryCount("1001"));
        // Clearing the cache keeps the login token.
        assertEquals("tok-reader1", UserDAO.getUserToken());
    }

    @Test
    public void feedbackSendsTextAndImageAndPollsReplies() throws Exception {
        MainActivity main = startMain();
        login("reader1", "reader123");
        FeedbackActivity a = openFeedback(new Intent());
        a.findViewById(R.id.tv_send).performClick();
        // An empty send only shows a prompt toast.
        assertEquals(a.getString(R.string.input_your_opinion), ShadowToast.getTextOfLatestToast());

        send(a, "书架不能同步");
        await(() -> a.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, listed(a, "书架不能同步"));
        // A successful send adds the question once and clears the input field.
        assertTrue(((EditText) a.findViewById(R.id.et_content)).getText().toString().isEmpty());
        // The automatic reply row appears after a delay, so the test idles 600 ms before counting
        // it.
        idle(600);
        assertEquals(1, listed(a, a.getString(R.string.auto_reply)));
        assertTrue(serverFeedback().contains("已收到您的反馈：书架不能同步"));
        // a load from now on (the time a load sends) does not fetch that reply again
        assertTrue(api("getUserFeedback?action=getUserFeedback&userToken=tok-reader1&uid=1&timeafter="
                + System.currentTimeMillis() / 1000).getJSONArray("data").isEmpty());

        a.findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The picked image is a real 120×90 PNG written under the SD card root, which the app can
        // then read from the returned file URI.
        File picked = new File(StoragePaths.SDCARD_ROOT, "shot.png");
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clearing toasts makes the wait below pass only on a new success toast, not on the one
        // from the text send.
        ShadowToast.reset();
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> a.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverFeedback().contains("已收到您的反馈：[图片]"));

        // the main screen's reply check polls the feedback replies and raises a notification
        startMain();
        NotificationManager nm = (NotificationManager) a.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);

        // the replies are in the feedback table when the conversation is opened again
        a.findViewById(R.id.tv_back).performClick();
        assertTrue(a.isFinishing());
        // The second conversation is opened only after the poll finishes, because one opened
        // during the poll loads nothing.
        await(() -> !FeedbackManager.getInstance(a).isLoading()); // a conversation opened while the poll runs loads nothing
        FeedbackActivity again = openFeedback(new Intent());
        // Each reply and the question appear once: the poll's stored replies and the
        // conversation's own load do not duplicate rows.
        assertEquals(1, listed(again, "已收到您的反馈：书架不能同步"));
        assertEquals(1, listed(again, "已收到您的反馈：[图片]"));
        assertEquals(1, listed(again, "书架不能同步"));
        // a reply shows its text, a question its own in its bubble
        assertEquals(List.of("已收到您的反馈：书架不能同步"), shownTexts(again, "已收到您的反馈：书架不能同步"));
        assertEquals(List.of("书架不能同步"), shownTexts(again, "书架不能同步"));
    }

    @Test
    public void feedbackWithExpiredSessionLogsInAndResends() throws Exception {
        // `startMain` clears the stored user, so the stale user is saved after it, not before.
        startMain();
        UserInfoModel stale = new UserInfoModel();
        stale.setUserId("1");
        stale.setUserName("reader1");
        stale.setUserToken("tok-expired");
        new UserDAO().saveUserInfo(stale);
        FeedbackActivity a = openFeedback(new Intent());
        send(a, "登录过期了");
        ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        await(() -> (login[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        // The rejected send starts login for a result with this request code, and nothing reaches
        // the server yet.
        assertEquals(116, login[0].requestCode);
        assertEquals(LoginActivity.class.getName(), login[0].intent.getComponent().getClassName());
        assertFalse(serverFeedback().contains("登录过期了"));
        login("reader1", "reader123");
        // Returning `RESULT_OK` from login makes the screen send the pending message again, now
        // with a valid token.
        shadowOf(a).receiveResult(login[0].intent, Activity.RESULT_OK, null);
        await(() -> a.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverFeedback().contains("已收到您的反馈：登录过期了"));
    }
}
