/*
 * Drives the reader's settings the way a user does, then checks the page factory, the views and
 * the stored preferences. The touches and clicks go through the option menu, its popups, the
 * more-settings screen, the font picker and auto read. The helpers feed the tests: menu opens the
 * option popup and clicks an item in it, popupView fetches whatever popup was shown last, and
 * press holds a touch for a set time so that single steps and held, repeating steps can both be
 * reached. Each test opens book 1002 through ReaderTestBase. Its steps depend on one another,
 * because a step runs on the popup, the preferences and the reader state that the step before it
 * left behind.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.data.FontManager;
import com.valrotec.service.DownloadFileService;
import com.valrotec.util.PrefUtils;
import com.valrotec.view.InternalSelectionView;
import com.valrotec.view.PageFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reader jobs 4-6: setting popups and more settings, fonts, auto read. */
public class ReaderSettingsTest extends ReaderTestBase {

    /**
     * Returns the content of the popup window the application showed most recently. Call it only
     * after the step that shows the wanted popup; a view kept from earlier may belong to a popup
     * that has already been replaced.
     */
    static View popupView() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Sends DOWN, lets ms of clock pass with the finger held, then sends UP stamped at t + ms. The
     * closing idle(1000) lets the release take effect before the caller asserts. With ms = 100 the
     * font button steps once; with ms = 800 it repeats.
     */
    static void press(View v, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(1000);
    }

    /**
     * Sends a menu key only while the option popup is hidden, so that a second menu press cannot
     * close a popup that is already showing. The id is looked up in the option popup's content
     * view, so it must exist there; otherwise findViewById gives null and performClick throws.
     */
    void menu(ReaderActivity a, int id) {
        if (!a.optionPopup.isShowing()) {
            a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        }
        a.optionPopup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void settingPopupsChangeTheLayoutAndAreKept() {
        ReaderActivity a = openAndWait("1002", null);
        int size = a.pageFactory.getTextSize();
        menu(a, R.id.reader_option_font);
        // A 100 ms hold counts as a single step: the page factory and the size label both move to
        // size + 1.
        press(popupView().findViewById(R.id.font_increase), 100);
        assertEquals(size + 1, a.pageFactory.getTextSize());
        assertEquals(String.valueOf(size + 1), a.fontSizeText.getText().toString());
        // After the single step (size + 1), a held press has to add at least two more steps for
        // the size to exceed size + 2.
        press(popupView().findViewById(R.id.font_increase), 800); // held: repeats
        assertTrue(a.pageFactory.getTextSize() > size + 2);
        // The final size is stored under "textSize", so it matches whatever the page factory now
        // uses.
        assertEquals(a.pageFactory.getTextSize(), PrefUtils.getInt(a, "textSize", 0));
        // CANCEL arrives instead of UP, as when a parent takes the gesture. The size read right
        // after the cancel must not change during the next second, which shows the repeat has
        // stopped.
        View decrease = popupView().findViewById(R.id.font_decrease); // held, then taken by a scrolling parent
        long t = SystemClock.uptimeMillis();
        decrease.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(800);
        decrease.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        int held = a.pageFactory.getTextSize();
        idle(1000);
        assertEquals(held, a.pageFactory.getTextSize());
        int line = a.pageFactory.getLineSpacing();
        press(popupView().findViewById(R.id.line_space_decrease), 100);
        assertEquals(line - 1, a.pageFactory.getLineSpacing());
        // The test expects "layoutStyle" to read 4 once the line spacing has been changed by hand.
        assertEquals(4, PrefUtils.getInt(a, "layoutStyle", 0));

        menu(a, R.id.reader_option_bright);
        View bright = popupView();
        // The plus button adds 5 to the seek progress. That value is stored as "read_bright", and
        // the window brightness is progress / 100: for example, progress 40 becomes 45, which is
        // 0.45.
        int b0 = ((SeekBar) bright.findViewById(R.id.ycbs_read_option_bright_seek)).getProgress();
        bright.findViewById(R.id.ycbs_read_option_bright_plus).performClick();
        assertEquals(b0 + 5, PrefUtils.getInt(a, "read_bright", 0));
        assertEquals((b0 + 5) / 100f, a.getWindow().getAttributes().screenBrightness, 0.001f);

        menu(a, R.id.reader_option_theme);
        View themes = popupView();
        // The two arrays run in parallel: ids[i] is a theme button and modes[i] is the background
        // mode it must store. For example, the eye theme stores 3. Each clicked button must also
        // end up selected.
        int[] ids = { R.id.reader_theme_blue, R.id.reader_theme_eye, R.id.reader_theme_girl, R.id.reader_theme_parchment,
                R.id.reader_theme_purple, R.id.reader_theme_refinement, R.id.reader_theme_reminisence };
        int[] modes = { 6, 3, 5, 2, 7, 8, 4 };
        for (int i = 0; i < ids.length; i++) {
            themes.findViewById(ids[i]).performClick();
            assertEquals(modes[i], PrefUtils.getInt(a, a.getString(R.string.ycbs_read_setting_pref_background), -1));
            assertTrue(themes.findViewById(ids[i]).isSelected());
        }

        menu(a, R.id.reader_option_layout);
        View layouts = popupView();
        // Right-to-left stores layout style 1 and top-to-bottom stores 4. The attached size label
        // shows that the popup holding it is on screen again after the choice.
        layouts.findViewById(R.id.ycbs_right_to_left).performClick();
        assertEquals(1, PrefUtils.getInt(a, "layoutStyle", 0));
        layouts.findViewById(R.id.ycbs_top_to_bottom).performClick();
        assertEquals(4, PrefUtils.getInt(a, "layoutStyle", 0));
        assertTrue(a.fontSizeText.isAttachedToWindow()); // the margin popup follows

        // more settings: volume keys turn pages, no page effect
        menu(a, R.id.reader_option_more);
        // More settings opens as its own activity. It is built from the captured intent so that
        // its clicks write the same preferences the reader reads.
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(ReaderSettingMoreActivity.class.getName(), more.getComponent().getClassName());
        ReaderSettingMoreActivity m = Robolectric.buildActivity(ReaderSettingMoreActivity.class, more).setup().get();
        m.findViewById(R.id.volume_key_as_nav_btn).performClick();
        m.findViewById(R.id.page_effect_type_no).performClick();
        m.findViewById(R.id.reader_top_info_btn).performClick();
        assertFalse(PrefUtils.getBoolean(a, "showTopInfo", true));
        assertEquals(0, PrefUtils.getInt(a, "pageEffect", -1));
        // Request code 5 with RESULT_OK is how the reader takes in the changed settings. Without
        // this call, the volume keys would not be read again.
        a.onActivityResult(5, Activity.RESULT_OK, null);
        int p = a.pageFactory.getPageOffset();
        // Volume down must move the page offset forward, and volume up must bring it back to
        // exactly the earlier offset p.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(a.pageFactory.getPageOffset() > p);
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(p, a.pageFactory.getPageOffset());

        // Destroys the first reader before opening a second one. The second reader has to take its
        // brightness from the stored "read_bright" value alone.
        controller.pause().stop().destroy(); // the brightness is kept
        ReaderActivity b = openAndWait("1002", null);
        assertEquals((b0 + 5) / 100f, b.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void fontIsListedDownloadedAndUsedByThePage() throws Exception {
        // Font files are written under FontManager.FONT_DIR, so external storage is reported as
        // mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReaderActivity a = openAndWait("1002", null);
        menu(a, R.id.reader_option_more);
        ReaderSettingMoreActivity m = Robolectric.buildActivity(ReaderSettingMoreActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        m.findViewById(R.id.page_font_btn).performClick();
        Intent pick = shadowOf(m).getNextStartedActivity();
        // closed while the list loads: the list arrives after the screen is gone
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is collected instead of run, so that the font list is still loading when
        // the picker is destroyed. Setting the executor back to null restores normal running. The
        // collected loads then run after the screen has gone, and the list must still fill without
        // a crash.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        FontSelectActivity gone = Robolectric.buildActivity(FontSelectActivity.class, pick).setup().pause().stop().destroy().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.forEach(Runnable::run);
        idle(100);
        assertFalse(gone.fonts.isEmpty());

        FontSelectActivity f = Robolectric.buildActivity(FontSelectActivity.class, pick).setup().get();
        await(() -> f.fonts.size() > 0);
        ListView list = (ListView) f.findViewById(R.id.lv_ring);
        // The adapter has one row more than the font list; that extra row is the reset row at
        // position 0, so child 1 is the first font.
        assertEquals(f.fonts.size() + 1, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        View button = row.findViewById(R.id.delete_font);
        button.performClick();
        // Clicking the row's button starts the download and disables the button, so a second click
        // cannot start a second download.
        assertFalse(button.isEnabled());
        // Other services may have started before the download. The loop skips to the
        // DownloadFileService intent, and it would throw if none is left.
        Intent service = shadowOf(f).getNextStartedService();
        while (!service.getComponent().getClassName().endsWith("DownloadFileService")) {
            service = shadowOf(f).getNextStartedService();
        }
        // The service is built and given one start command (flags 0, start id 1), so the download
        // actually runs inside the test.
        Robolectric.buildService(DownloadFileService.class, service).create().startCommand(0, 1);
        String file = FontManager.FONT_DIR + File.separator + f.fonts.get(0).getFileName();
        // Done means both the file exists in FONT_DIR and the font object is marked as downloaded.
        // The button text then changes to the cancelSetting string.
        await(() -> new File(file).isFile() && f.fonts.get(0).isDownloaded());
        assertEquals(f.getString(R.string.cancelSetting), ((TextView) button).getText().toString());

        // Once the font is downloaded, the same button applies it. The picker finishes, and the
        // font's file name is stored under "customizeFontId".
        button.performClick(); // use it
        assertTrue(f.isFinishing());
        assertEquals(f.fonts.get(0).getFileName(), PrefUtils.getString(f, "customizeFontId", ""));
        // Request code 10 hands the picker's result back to more settings, which shows the font's
        // name. The reader's private paint is then read by reflection to check that it carries a
        // typeface.
        m.onActivityResult(10, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        assertEquals(f.fonts.get(0).getName(), ((TextView) m.findViewById(R.id.font_name_view)).getText().toString());
        Field paint = PageFactory.class.getDeclaredField("paint");
        paint.setAccessible(true);
        assertNotNull(((Paint) paint.get(a.pageFactory)).getTypeface());
        // Request code 5 again brings the reader up to date, and this must reach the selection
        // view's text paint as well as the page factory's paint.
        a.onActivityResult(5, Activity.RESULT_OK, null); // back in the reader: vertical mode has it too
        Field textPaint = InternalSelectionView.class.getDeclaredField("textPaint");
        textPaint.setAccessible(true);
        assertNotNull(((Paint) textPaint.get(a.selectionView)).getTypeface());

        // the list recycles the reset row's view for a font row
        View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals(f.fonts.get(0).getName(), ((TextView) recycled.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void autoReadTurnsPagesAtChosenSpeedAndScrollsVertically() {
        // The speed is stored before the reader opens, so the reader starts with speed 10.
        PrefUtils.putInt(RuntimeEnvironment.getApplication(), "reader_auto_read_speed", 10);
        ReaderActivity a = openAndWait("1002", null);
        int w = a.metrics.widthPixels, h = a.metrics.heightPixels;
        // Waits until chapter 10022 is stored, so that auto read can run on past the end of
        // chapter 10021.
        await(() -> ReaderPagingTest.stored("1002", "10022"));
        menu(a, R.id.reader_option_auto_read);
        // Auto read state 1 means running, 2 paused and 0 stopped, as the assertions in this test
        // expect.
        assertEquals(1, a.pageView.getAutoReadState());
        idle(5000);
        assertTrue(a.pageFactory.getPageOffset() > 0); // a pass ended and the next began
        // Waits at most 60 seconds of clock for the chapter to change. The loop stops as soon as
        // the cid is no longer 10021.
        for (int i = 0; i < 60 && "10021".equals(a.chapter.getCid()); i++) {
            idle(1000);
        }
        assertEquals("10022", a.chapter.getCid()); // and on into the next chapter
        tap(a, w / 2, h / 2); // pauses and shows the speed panel
        assertEquals(2, a.pageView.getAutoReadState());
        assertTrue(a.autoReadPopup.isShowing());
        int speed = a.pageView.getSpeed();
        // The speed button is found through menu, which needs the id inside the option popup's
        // content view. One click lowers the speed by 1, and the new speed is stored.
        menu(a, R.id.rm_speed_decrease);
        assertEquals(speed - 1, a.pageView.getSpeed());
        assertEquals(speed - 1, PrefUtils.getInt(a, "reader_auto_read_speed", 0));
        a.autoReadPopup.getContentView().findViewById(R.id.ycbs_auto_read_panel_stop).performClick();
        assertEquals(0, a.pageView.getAutoReadState());

        // In vertical mode, auto read scrolls scrollView instead of turning pages, so progress is
        // measured by scrollY.
        menu(a, R.id.reader_option_vertical);
        menu(a, R.id.reader_option_auto_read);
        assertEquals(1, a.autoReadState);
        idle(2000);
        assertTrue(a.scrollView.getScrollY() > 0);

        // a chapter shorter than the screen: the scroll ends at once
        a.autoReadPopup.getContentView().findViewById(R.id.ycbs_auto_read_panel_stop).performClick();
        // A font 100 steps smaller makes the chapter shorter than the screen. Auto read then finds
        // nothing to scroll and reaches state 2 within a second.
        a.incFontSize(-100);
        menu(a, R.id.reader_option_auto_read);
        idle(1000);
        assertEquals(2, a.autoReadState);
    }
}
