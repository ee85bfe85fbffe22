/*
 * Shared steps for the write-tab tests: opening the main screen on its write tab, reaching work
 * 1003's detail, and finding a chapter row inside the nested lists. api() reads the server's
 * creation API directly, so tests can check what was stored. The rest are short Robolectric
 * wrappers for starting activities from captured intents, reading the latest toast and popup,
 * tapping grid cells in paged popups, and pinning storage. Tests capture each started intent with
 * next() and build the target with start(), since nothing launches it for them.
 */
package com.valrotec.write;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrotec.AppTest;
import com.valrotec.R;
import com.valrotec.activity.MainActivity;
import com.valrotec.activity.WriteBookDetailActivity;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.StoragePaths;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Logs in through the app's own login screen and reads the server's author data back. */
public abstract class WriteTestBase extends AppTest {

    /** The main screen on its write tab; a fresh install's shelf load (which wipes the stored user) is over first. */
    static MainActivity openWriteTab(String user, String password) {
        // setup() takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logging in before the shelf load ends would let that load erase the user just logged in.
        await(() -> Bookshelf.getInstance(main).isLoaded());
        if (user != null) {
            login(user, password);
        }
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        await(() -> main.findViewById(R.id.write_booklist) != null);
        return main;
    }

    /** The author's work 1003 open in its detail screen, reached from the works list. */
    static WriteBookDetailActivity openWork1003() {
        MainActivity main = openWriteTab("author1", "author123");
        ListView list = main.findViewById(R.id.write_booklist);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Row 0 of the works list is work 1003.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        WriteBookDetailActivity detail = start(WriteBookDetailActivity.class, next(main));
        await(() -> detail.findViewById(R.id.chapter_list_view) != null
                && ((ExpandableListView) detail.findViewById(R.id.chapter_list_view)).getExpandableListAdapter() != null);
        return detail;
    }

    /** The chapter row c of volume g in the detail screen (its nested list, as the adapter builds it). */
    static View chapterRow(WriteBookDetailActivity detail, int g, int c) {
        ExpandableListView volumes = detail.findViewById(R.id.chapter_list_view);
        // Each volume has a single child holding a ListView of all its chapters, so the child
        // position is always 0 and c indexes inside sub_list_view.
        View child = volumes.getExpandableListAdapter().getChildView(g, 0, true, null, volumes);
        ListView chapters = child.findViewById(R.id.sub_list_view);
        // getView builds a fresh row from the adapter, so taps on it run that chapter's listeners.
        return chapters.getAdapter().getView(c, null, chapters);
    }

    /** GET /api/creation/ACTION as author1 (query "k=v&..."). */
    static JSONObject api(String action, String query) throws Exception {
        // The token is fixed to author1's, so every call reads that account's data whoever is
        // logged in. query is appended raw and must already be URL-encoded.
        URL url = new URL(server.getBaseUrl() + "/api/creation/" + action + "?action=" + action
                + "&userToken=tok-author1&" + query);
        try (InputStream in = url.openStream()) {
            // The reply body is decoded as UTF-8 and parsed with fastjson.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /**
     * The app keeps its storage paths in statics set by the first test of the JVM (StoragePaths), and
     * FileProvider caches its roots: point this test's storage and that cache at the same place.
     */
    static void pinStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.SDCARD_ROOT));
        // The field is private and static, so it is read by reflection with a null instance.
        // Clearing it drops roots computed for an earlier test's directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The popup window shown last (Robolectric tracks it). */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps item i on page 0 of a paged grid popup (view_label_popup). */
    static void pickInGrid(PopupWindow w, int i) {
        // R.id.viewpager is the pager id in view_label_popup.
        pickInGrid(w, R.id.viewpager, i);
    }

    static void pickInGrid(PopupWindow w, int pagerId, int i) {
        ViewPager pager = w.getContentView().findViewById(pagerId);
        // If the pager has no child pages yet, page 0 is made through its adapter. Only page 0 is
        // used, so i must be a cell on the first page.
        GridView grid = (GridView) (pager.getChildCount() > 0 ? pager.getChildAt(0) : pager.getAdapter().instantiateItem(pager, 0));
        // i serves as both position and id.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    static void text(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String toast() {
        // Only the latest toast is returned, so a check must come before any later toast replaces
        // it.
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each started intent is read
        // once, in start order. peekNextStartedActivity leaves it in place.
        return shadowOf(a).getNextStartedActivity();
    }
}
