/*
 * Tests the web screens that are opened only from their own intents. One table drives the shared
 * checks for each screen: the page it loads, the pull-down refresh, the back key, and its back
 * button. Separate tests cover the detail screen's progress bar and lifecycle, and the search
 * screen's query, filter and restart. Every screen is started through `WebTestBase.start` and
 * inspected through the system web view under its X5 wrapper.
 */
package com.valrotec.web;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.valrotec.R;
import com.valrotec.activity.AboutActivity;
import com.valrotec.activity.AuthorCenterActivity;
import com.valrotec.activity.BookDetailActivity;
import com.valrotec.activity.HelpActivity;
import com.valrotec.activity.MonthPaymentActivity;
import com.valrotec.activity.MyAccountActivity;
import com.valrotec.activity.SearchActivity;
import com.valrotec.activity.SystemNoticeActivity;
import com.valrotec.activity.TaskActivity;
import com.valrotec.view.ProgressWebView;
import com.valrotec.view.RefreshableWebView;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the web screens nothing in the app starts, each started with its extras. */
public class OrphanScreensTest extends WebTestBase {

    /**
     * Builds an explicit intent against the Robolectric application, so a screen can be started
     * without any app screen opening it.
     */
    static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    @Test
    public void eachScreenLoadsItsPageAndHandlesBackAndRefresh() throws Exception {
        // The main screen's first start clears stored data, so the reader logs in after it. Every
        // screen below then sees the reader's token.
        startMain();
        login("reader1", "reader123");
        // Each row holds: the intent with its extras, the web view id, the back button id, the
        // path the screen must load, and a text the page fetched with the reader's token must
        // contain.
        Object[][] screens = {
                {intent(AboutActivity.class), R.id.web, R.id.btn_left, "/about", "关于"},
                {intent(HelpActivity.class), R.id.web, R.id.btn_left, "/help", "帮助"},
                {intent(BookDetailActivity.class).putExtra("bid", "1001"), R.id.web, R.id.btn_left, "/detail/1001", "山海行记"},
                {intent(MonthPaymentActivity.class), R.id.web, R.id.btn_left, "/monthly", "包月"},
                {intent(MyAccountActivity.class), R.id.web, R.id.btn_left, "/account", "原创币：100"},
                {intent(SystemNoticeActivity.class), R.id.web_webview, R.id.img_back, "/webSite/side/notice.aspx", "系统公告"},
                {intent(TaskActivity.class).putExtra("bid", "1002").putExtra("isTask", true), R.id.web_webview, R.id.img_back,
                        "/webSite/read/read.aspx?bid=1002&oType=1", "星河旧梦"},
                {intent(AuthorCenterActivity.class), R.id.web_view, R.id.webview_back_btn, "/author-operator?uid=1&from=user_center",
                        "reader1（尚未成为作者）"},
                {intent(SearchActivity.class), R.id.web, R.id.btn_left, "/SearchCenter", "搜索"}};
        for (Object[] s : screens) {
            Intent i = (Intent) s[0];
            int webId = (Integer) s[1];
            @SuppressWarnings("unchecked")
            Activity a = start((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
            // The screen's simple name is the message of each assertion, so a failure names the
            // row that failed.
            String name = a.getClass().getSimpleName(), url = loaded(a, webId);
            assertEquals(name, server.getBaseUrl() + s[3], url);
            assertTrue(name, fetch(url, "tok-reader1").contains((String) s[4]));

            android.webkit.WebView web = web(a, webId);
            // The shadow web view never loads pages itself, so the test reports the page as
            // finished.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            // pull the page down past the header: the page shown is loaded again (its cookie set anew)
            RefreshableWebView refresh = (RefreshableWebView) a.findViewById(webId).getParent();
            // Clearing cookies first means the wait below can only pass once the refresh has
            // loaded the page again and set its cookie anew.
            CookieManager.getInstance().removeAllCookie();
            long t = SystemClock.uptimeMillis();
            // The gesture is a press at y 10, then six moves from 200 to 1200 in steps of 200 at
            // 20 ms apart, then a release at 1200. That drags well past the header height.
            refresh.onTouch(web, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            for (int y = 200; y <= 1200; y += 200) {
                refresh.onTouch(web, MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 10, y, 0));
            }
            refresh.onTouch(web, MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 1200, 0));
            await(() -> CookieManager.getInstance().getCookie(url) != null);
            // The refresh reloads the same page, not another one.
            assertEquals(name, url, shadowOf(web).getLastLoadedUrl());

            // With history the back key goes back once; without it the screen's own back button
            // finishes the screen.
            shadowOf(web).setCanGoBack(true);
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(name, 1, shadowOf(web).getGoBackInvocations());
            shadowOf(web).setCanGoBack(false);
            a.findViewById((Integer) s[2]).performClick();
            assertTrue(name, a.isFinishing());
        }
        // Without a `bid` extra the detail screen gives up at once, shows a toast and finishes.
        BookDetailActivity noBook = start(BookDetailActivity.class, intent(BookDetailActivity.class));
        assertTrue(noBook.isFinishing());
        assertEquals("获取书本信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookDetailShowsProgressAndKeepsItsPageOnResume() {
        // The controller is kept so the lifecycle can be driven step by step later.
        ActivityController<BookDetailActivity> c = Robolectric.buildActivity(BookDetailActivity.class,
                intent(BookDetailActivity.class).putExtra("bid", "1001")).setup();
        ProgressWebView view = (ProgressWebView) c.get().findViewById(R.id.web);
        assertEquals(1, view.getSettings().getMixedContentMode()); // never mixed content
        android.webkit.WebView web = web(c.get(), R.id.web);
        // The progress bar sits as the web view's first child.
        assertTrue(web.getChildAt(0) instanceof ProgressBar);
        // the user follows a link on the page, leaves the screen and comes back to that page
        web.loadUrl(server.getBaseUrl() + "/detail/1002");
        // A full pause-to-resume cycle must not reload the starting detail page; the page the user
        // moved to stays loaded.
        c.pause().stop().restart().start().resume();
        assertEquals(server.getBaseUrl() + "/detail/1002", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void searchScreenSearchesFiltersAndRestarts() throws Exception {
        SearchActivity a = start(SearchActivity.class, intent(SearchActivity.class));
        android.webkit.WebView web = web(a, R.id.web);
        // An empty query only shows a hint toast and loads nothing.
        a.findViewById(R.id.btn_homepage).performClick();
        assertEquals(a.getString(R.string.search_info), ShadowToast.getTextOfLatestToast());

        EditText input = (EditText) a.findViewById(R.id.input_search);
        input.setText("星河 旧梦");
        a.findViewById(R.id.btn_homepage).performClick();
        String result = shadowOf(web).getLastLoadedUrl();
        // The query is form-encoded: the space becomes `+` and each character is UTF-8
        // percent-encoded.
        assertEquals(server.getBaseUrl() + "/SearchCenter?q=%E6%98%9F%E6%B2%B3+%E6%97%A7%E6%A2%A6", result);
        assertTrue(fetch(server.getBaseUrl() + "/SearchCenter?q=%E6%98%9F%E6%B2%B3", null).contains("星河旧梦"));
        // After the input is cleared, finishing the result page puts the query back from the
        // page's URL and shows the search bar. `idle(10)` lets that posted work run.
        input.setText("");
        shadowOf(web).getWebViewClient().onPageFinished(web, result);
        idle(10);
        assertEquals("星河 旧梦", input.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_search).getVisibility());

        // The filter button toggles the page's filter panel: YES on the first press, NO on the
        // next.
        a.findViewById(R.id.btn_right).performClick();
        assertEquals("javascript:showFilterInfo('YES')", shadowOf(web).getLastLoadedUrl());
        // The button stays disabled for a short time after a press and is clickable again after
        // 500 ms, so quick double taps are dropped.
        assertFalse(a.findViewById(R.id.btn_right).isClickable());
        idle(500);
        assertTrue(a.findViewById(R.id.btn_right).isClickable());
        a.findViewById(R.id.btn_right).performClick();
        assertEquals("javascript:showFilterInfo('NO')", shadowOf(web).getLastLoadedUrl());

        // The search button starts a fresh search screen and finishes this one.
        a.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
