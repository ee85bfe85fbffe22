package com.valrotec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.valrotec.R;
import com.valrotec.data.Bookshelf;
import com.valrotec.view.ProgressWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reader jobs 7-9: speech, paid chapters, the comment page, exit popup and battery. */
public class ReaderServicesTest extends ReaderTestBase {

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void speechReadsPageByPageWithHighlightAndStops() {
        ReaderActivity a = openAndWait("1002", "");
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.optionPopup.getContentView().findViewById(R.id.reader_option_speech).performClick();
        await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText() != null);
        assertTrue(a.isSpeaking());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        String line = shadowOf(tts).getLastSpokenText();
        assertTrue(a.chapter.getChapterContent().contains(line.trim()));
        for (int i = 0; i < 100 && a.pageFactory.getPageOffset() == 0; i++) {
            shadowOf(tts).getUtteranceProgressListener().onDone("u");
            run(50);
        }
        assertTrue(a.pageFactory.getPageOffset() > 0); // read on to the next page
        assertTrue(a.isSpeaking());
        tap(a, a.metrics.widthPixels / 2, a.metrics.heightPixels / 2); // volume popup while speaking
        a.volumePopup.getContentView().findViewById(R.id.reader_volume_stop_speech).performClick();
        assertFalse(a.isSpeaking());
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void paidChapterAsksForLoginRechargeOrOrder() {
        ReaderActivity a = open("1001", "10014");
        await(() -> dialog() != null && dialog().isShowing());
        assertEquals(a.getString(R.string.reader_login_tips), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login("2", "tok-author1"); // no balance
        a.onActivityResult(6, Activity.RESULT_OK, null);
        await(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getMessage().toString().contains("充值"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login("1", "tok-reader1"); // balance covers 5 coins
        a.onActivityResult(7, Activity.RESULT_OK, null);
        await(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getMessage().toString().contains("5"));
        assertNull(a.chapter);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> a.chapter != null && "10014".equals(a.chapter.getCid()));
        assertTrue(a.chapter.getChapterContent().length() > 0);
    }

    @Test
    public void commentPageExitPopupAndBattery() {
        ReaderActivity a = openAndWait("1002", "");
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
        run(100);
        assertTrue(((ShadowLegacyCanvas) Shadow.extract(a.frontCanvas)).getDescription().contains("电量42%"));

        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.optionPopup.getContentView().findViewById(R.id.reader_option_comment).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menubar_more_btn).performClick();
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals("10021", comment.getStringExtra("cid"));
        ChapterCommentActivity c = Robolectric.buildActivity(ChapterCommentActivity.class, comment).setup().get();
        String url = shadowOf((android.webkit.WebView) ((ProgressWebView) c.findViewById(R.id.web)).getView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/comment/reader?type=1&bid=1002&cid=10021"));

        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.exitPopup.isShowing());
        a.exitPopup.getContentView().findViewById(R.id.reader_exit_add_shelf).performClick();
        assertTrue(a.isFinishing());
        assertTrue(Bookshelf.getInstance(a).containsBook("1002"));
    }
}
