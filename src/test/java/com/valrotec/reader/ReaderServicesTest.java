/*
 * Opens a reader through ReaderTestBase in each test, waits on the main looper with await and
 * idle, and answers dialogs and popups by clicking their buttons. Started activities are read from
 * the shadow, since Robolectric launches none of them. dialog() fetches the newest AlertDialog,
 * which is null before any is shown, so every wait checks it for null first.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valrotec.R;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.ChapterPage;
import com.valrotec.data.book.CmBook;
import com.valrotec.util.PrefUtils;
import com.valrotec.view.ProgressWebView;

import org.junit.Test;

import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reader jobs 7-9: speech, paid chapters, the comment page, exit popup and battery. */
public class ReaderServicesTest extends ReaderTestBase {

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void speechReadsPageByPageWithHighlightAndStops() {
        ReaderActivity a = openAndWait("1002", null);
        await(() -> ReaderPagingTest.stored("1002", "10022"));
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.optionPopup.getContentView().findViewById(R.id.reader_option_speech).performClick();
        await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test delivers onInit itself, through the listener the shadow stored.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the system engine is ready
        // the engine reports each line done: step until the page has turned
        for (int i = 0; i < 5000 && a.pageFactory.getPageOffset() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(a.pageFactory.getPageOffset() > 0);
        assertTrue(a.isSpeaking());
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertTrue(spoken.size() > 1);
        String content = a.chapter.getChapterContent();
        // The last utterance, trimmed, must be text from the current chapter; it is also the
        // assertion's message.
        assertTrue(spoken.get(spoken.size() - 1), content.contains(spoken.get(spoken.size() - 1).trim()));
        // a tap while speaking shows the volume panel, whose button stops
        long t = SystemClock.uptimeMillis();
        // Down and up 20 ms apart at one point make a tap, not a drag.
        a.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        a.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        a.volumePopup.getContentView().findViewById(R.id.reader_volume_stop_speech).performClick();
        assertFalse(a.isSpeaking());
        assertTrue(shadowOf(tts).isStopped());
        int count = spoken.size();
        // Two seconds of looper time after stopping must add no utterance, so nothing left queued
        // resumes speech.
        idle(2000);
        assertEquals(count, shadowOf(tts).getSpokenTextList().size());

        // an engine started but idle is shut down on release, and the speed is kept
        a.speechManager.init();
        a.speechManager.setSpeed(80);
        a.speechManager.release();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        assertEquals(80, PrefUtils.getInt(a, "READ_SPEED", 0));
    }

    @Test
    public void refusedChapterShowsTheServerMessageOrAsksForLoginRechargeOrOrder() {
        // A cid the book lacks: the server's refusal message becomes a toast and no chapter is
        // set.
        ReaderActivity gone = open("1002", "99999");
        await(() -> "章节不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(gone.chapter);
        controller.pause().stop().destroy();

        ReaderActivity a = open("1001", "10014");
        await(() -> dialog() != null && dialog().isShowing());
        // With no user stored, the reader asks for login first, and the dialog's positive button
        // starts LoginActivity.
        assertEquals(a.getString(R.string.reader_login_tips), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        storeUser("2", "tok-author1"); // no balance
        // Calling onActivityResult with RESULT_OK makes the reader try the chapter again for the
        // newly stored user.
        a.onActivityResult(6, Activity.RESULT_OK, null);
        await(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getMessage().toString().contains("充值"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(ChargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // With enough balance, the dialog offers the purchase, naming the price 5 and ending with
        // the balance 110; the chapter stays unset until the purchase is confirmed.
        storeUser("1", "tok-reader1"); // 100 coins and 10 bonus cover 5 coins
        a.onActivityResult(7, Activity.RESULT_OK, null);
        await(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getMessage().toString().contains("5"));
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("当前余额 110"));
        assertNull(a.chapter);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        await(() -> a.chapter != null && "10014".equals(a.chapter.getCid()));
        assertTrue(a.chapter.getChapterContent().length() > 0);
        // Buying one chapter must not buy the next: the preload of 10015 ends without the chapter
        // being stored.
        idle(500); // the next chapter's preload asks, and buys nothing
        await(() -> a.book.isIdle() && !a.loadingChapter);
        assertFalse(ReaderPagingTest.stored("1001", "10015"));
        // an answer that is no JSON fails the load, as a refused one does
        ChapterPage garbled = new ChapterPage(a.book, "10015", false, false, a);
        garbled.onResult("<html>busy</html>");
        assertSame(garbled, a.book.getPendingChapter());

        // a book sold whole (30 coins) is ordered whole
        controller.pause().stop().destroy();
        ReaderActivity b = open("1003", "10033");
        // Book 1003 is priced as a whole, so the dialog names 30 and confirming it opens 10033.
        await(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getMessage().toString().contains("30"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        await(() -> b.chapter != null && "10033".equals(b.chapter.getCid()));
    }

    @Test
    public void commentPageExitPopupAndBattery() {
        ReaderActivity a = openAndWait("1002", null);
        // The front bitmap's pixels before and after the broadcast are compared; any change counts
        // as the footer being redrawn.
        int[] before = new int[a.frontBitmap.getWidth() * a.frontBitmap.getHeight()];
        a.frontBitmap.getPixels(before, 0, a.frontBitmap.getWidth(), 0, 0, a.frontBitmap.getWidth(), a.frontBitmap.getHeight());
        // The broadcast carries level 42 out of scale 100; the idle lets its receiver run and the
        // page redraw.
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
        idle(100);
        int[] after = new int[before.length];
        a.frontBitmap.getPixels(after, 0, a.frontBitmap.getWidth(), 0, 0, a.frontBitmap.getWidth(), a.frontBitmap.getHeight());
        assertFalse(java.util.Arrays.equals(before, after)); // the battery level in the footer changed

        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.optionPopup.getContentView().findViewById(R.id.reader_option_comment).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menubar_more_btn).performClick();
        // The comment page is only requested as an Intent, which carries cid 10021; the test
        // builds the activity itself from that Intent.
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals("10021", comment.getStringExtra("cid"));
        ChapterCommentActivity c = Robolectric.buildActivity(ChapterCommentActivity.class, comment).setup().get();
        // ProgressWebView's getView is cast to the platform WebView, so Robolectric's shadow can
        // report the last URL loaded.
        String url = shadowOf((android.webkit.WebView) ((ProgressWebView) c.findViewById(R.id.web)).getView()).getLastLoadedUrl();
        // The URL begins with the server's base, type=1 and the book and chapter ids.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/comment/reader?type=1&bid=1002&cid=10021"));

        // a book taken off the shelf, opened from a web page: leaving offers to shelve it
        controller.pause().stop().destroy();
        Bookshelf.getInstance(a).removeBook((CmBook) Bookshelf.getInstance(a).getNodeById("1002"));
        ReaderActivity b = openAndWait("1002", "10022");
        // Back returns true: the key is consumed and the exit popup is shown instead of the screen
        // finishing.
        assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(b.exitPopup.isShowing());
        b.exitPopup.getContentView().findViewById(R.id.reader_exit_add_shelf).performClick();
        assertTrue(b.isFinishing());
        assertTrue(Bookshelf.getInstance(a).containsBook("1002"));
        assertEquals(0, ((CmBook) Bookshelf.getInstance(a).getNodeById("1002")).getPageLimit()); // opens from the shelf
    }
}
