/*
 * Tests the book city tab of the main screen and the `ycsd_app` bridge object its page calls. Each
 * test first uses `openBookCity` to reach the tab as a logged-in reader and get the bridge. It
 * then calls bridge methods directly, as the page's script would, and checks the effect on the
 * main screen, on started activities, on the shelf or on URLs loaded back into the web view.
 * Nothing is shared between tests except the `main` field, which `openBookCity` sets.
 */
package com.valrotec.web;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.valrotec.R;
import com.valrotec.activity.ChargeActivity;
import com.valrotec.activity.MainActivity;
import com.valrotec.activity.ReaderActivity;
import com.valrotec.activity.WebActivity;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.book.CmBook;
import com.valrotec.fragment.BookCityFragment;
import com.valrotec.fragment.BookShelfFragment;
import com.valrotec.server.JsToServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the book city tab of the main screen and the page's JS bridge (ycsd_app). */
public class BookCityTest extends WebTestBase {

    MainActivity main;

    /**
     * Login must come after `startMain`, because the main screen's first start clears the stored
     * user. Switching the bottom navigation to item 1 replaces the fragment, and the wait holds
     * until the book city fragment is current, so its web view and bridge exist before they are
     * looked up.
     */
    JsToServer openBookCity() {
        main = startMain();
        login("reader1", "reader123");
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        await(() -> main.getCurrentFragment() instanceof BookCityFragment);
        return js(main, R.id.title_web_content);
    }

    @Test
    public void bookCityLoadsRootAndBridgeNavigates() throws Exception {
        JsToServer js = openBookCity();
        String root = loaded(main, R.id.title_web_content);
        // The tab opens the server root itself, not a sub-path.
        assertEquals(server.getBaseUrl(), root);
        // The reader's token reaches the page as the `web_user_auth` cookie in the X5 cookie
        // store, set for the root address.
        assertTrue(com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(root).contains("web_user_auth=tok-reader1"));
        // Fetching the root with that token shows the page really links to the bridge's
        // `JumpToRead`.
        assertTrue(fetch(root, "tok-reader1").contains("ycsd_app.JumpToRead"));

        // A route change that reports a title writes it into the title bar, and for this report
        // also hides the title layout.
        js.afterRouteChange("{\"title\":\"书籍详情\"}");
        assertEquals("书籍详情", ((TextView) main.findViewById(R.id.title_textView)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.title_layout).getVisibility());
        // The argument is taken from the home page's HTML, so the test follows whatever the page
        // itself sends; that report shows the title layout again.
        js.afterRouteChange(pageArg(fetch(root, "tok-reader1"), "afterRouteChange")); // the home page's own report
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_layout).getVisibility());

        // The detail request only starts a `WebActivity`; starting that screen by hand shows which
        // page the intent leads to.
        js.jumpBookInfo("{\"bid\":\"1001\"}");
        Intent info = next(main);
        WebActivity page = start(WebActivity.class, info);
        assertEquals(server.getBaseUrl() + "/detail/1001", loaded(page, R.id.webView));

        js.startLogin();
        // Login is started for a result, and the test pins the request code the main screen uses
        // for it.
        assertEquals(113, shadowOf(main).getNextStartedActivityForResult().requestCode);
        js.startCharge();
        Intent charge = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
        // The search box in the title bar opens a screen whose `url` extra points at the search
        // page.
        main.findViewById(R.id.title_bar_search_container).performClick();
        assertTrue(next(main).getStringExtra("url").endsWith("/SearchCenter"));

        // With history in the web view, the back key goes back in the page (exactly once) instead
        // of leaving the screen.
        shadowOf(web(main, R.id.title_web_content)).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web(main, R.id.title_web_content)).getGoBackInvocations());

        // Closing the page from the script returns the main screen to the shelf tab.
        js.closePage();
        assertTrue(main.getCurrentFragment() instanceof BookShelfFragment);
    }

    @Test
    public void jumpToReadAndAddToShelf() throws Exception {
        JsToServer js = openBookCity();
        Bookshelf shelf = Bookshelf.getInstance(main);
        // Both books are taken off the shelf first, so each check below starts from "not on
        // shelf".
        for (String bid : new String[] {"1002", "1003"}) {
            shelf.removeBook((CmBook) shelf.getNodeById(bid));
        }
        // `result` 0 means the book is not on the shelf; it becomes 1 once added.
        assertEquals("{\"result\":0}", js.checkShelfBook("{\"bid\":\"1003\"}"));
        js.JumpToRead("{\"bid\":\"1003\"}");
        // The reader is started asynchronously; the one-slot array lets the polling lambda keep
        // the intent it finds.
        Intent[] read = new Intent[1];
        await(() -> (read[0] = next(main)) != null);
        assertEquals(ReaderActivity.class.getName(), read[0].getComponent().getClassName());
        // A book that is not on the shelf is opened as a temporary read.
        assertTrue(read[0].getBooleanExtra("temp_read_book", false));

        js.addToBookShelf("{\"bid\":\"1002\"}");
        await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{\"result\":1}", js.checkShelfBook("{\"bid\":\"1002\"}"));
        // This second add passes a bare id instead of JSON and still reaches the "already on
        // shelf" toast for the same book.
        js.addToBookShelf("1002");
        await(() -> "本书已经在书架上了".equals(ShadowToast.getTextOfLatestToast()));

        js.JumpToRead("{\"bid\":\"1002\"}");
        await(() -> (read[0] = next(main)) != null);
        // Once on the shelf, the same book opens as a normal, not temporary, read.
        assertFalse(read[0].getBooleanExtra("temp_read_book", false));
    }

    @Test
    public void pickersShareAndClientInfo() throws Exception {
        JsToServer js = openBookCity();
        android.webkit.WebView web = web(main, R.id.title_web_content);

        // The province picker is a popup window; its list item 1 is read from the adapter so the
        // expected text follows the data.
        js.showProvinceSlectWindow();
        await(() -> shadowOf(main.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        ListView provinces = (ListView) popup.findViewById(R.id.lv);
        String second = (String) provinces.getAdapter().getItem(1);
        shadowOf(provinces).performItemClick(1);
        // The choice goes back to the page as a `javascript:` URL calling `setProvinceResult`.
        assertEquals("javascript:setProvinceResult('" + second + "')", shadowOf(web).getLastLoadedUrl());

        // With `true` the picker returns a full date. Confirming the default date gives today as
        // year-month-day without zero padding; month is `MONTH + 1` because `Calendar` months
        // start at 0.
        js.showCalendar(true);
        await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(web).getLastLoadedUrl().contains("setDateResult"));
        Calendar c = Calendar.getInstance();
        assertEquals("javascript:setDateResult('" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DATE) + "')", shadowOf(web).getLastLoadedUrl());
        js.showCalendar(false);
        // The earlier picker may still be the latest dialog, so the wait checks that a dialog is
        // showing rather than checking its type.
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The last URL already contains `setDateResult` from the first picker, so the wait keys on
        // the year-month form, which only the `false` mode produces.
        await(() -> shadowOf(web).getLastLoadedUrl().contains("月"));
        assertEquals("javascript:setDateResult('" + c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月')",
                shadowOf(web).getLastLoadedUrl());

        // Sharing shows a chooser; picking its first item ends in the success toast.
        js.shareBook("书", "简介", server.getBaseUrl() + "/cover/1001.png", server.getBaseUrl() + "/detail/1001");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        await(() -> "分享成功!".equals(ShadowToast.getTextOfLatestToast()));

        // The client info getters must return usable values: a non-empty version name, a numeric
        // non-negative code and a non-empty channel.
        assertFalse(js.getClientVersion().isEmpty());
        assertTrue(Integer.parseInt(js.getClientVersionCode()) >= 0);
        assertNotNull(js.getPhoneModel());
        assertNotNull(js.getManufacture());
        assertFalse(js.getChannelName().isEmpty());
    }
}
