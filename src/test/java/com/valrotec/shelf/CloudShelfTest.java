/*
 * Tests the shelf's edit mode (select, delete, upload, Back) and the cloud shelf screen against
 * the test server. The server is queried directly through ShelfBase.http, so each result shown in
 * the UI can be checked against what the server stores. cloud reads the stored bids, toCloud adds
 * one, and toast returns the latest toast text. drag and rows drive a ListView and read its bids.
 * Login state comes from ShelfBase.login, which writes the user the app reads its token from.
 */
package com.valrotec.shelf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.activity.LoginActivity;
import com.valrotec.activity.ReaderActivity;
import com.valrotec.activity.YunBookShelfActivity;
import com.valrotec.data.book.CmBook;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.YunBookShelfModel;
import com.valrotec.fragment.BookShelfFragment;
import com.valrotec.ireader.ShelfAdapter;
import com.valrotec.view.RefreshableListView;
import com.valrotec.view.SwipeItemLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 (edit mode: delete, upload to the cloud shelf, Back) and 6 (the cloud shelf screen). */
public class CloudShelfTest extends ShelfBase {

    /** The bids on reader1's cloud shelf, newest upload first, as the server stores them. */
    private static List<String> cloud() throws Exception {
        // Asks for page 1 with up to 50 entries and pulls out every "bid" of digits in the order
        // of the response text. An empty shelf gives an empty list.
        String r = http("/api/getBookCaseDirectory?action=getBookCaseDirectory&userToken=tok-reader1&page=1&pageSize=50&uid=1", null);
        List<String> bids = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"bid\":\"(\\d+)\"").matcher(r);
        while (m.find()) {
            bids.add(m.group(1));
        }
        return bids;
    }

    private static void toCloud(String token, String bid) throws Exception {
        // otype=1 is the operation that stores the bid on the token holder's cloud shelf.
        http("/api/operationBookCase?action=operationBookCase&userToken=" + token + "&bid=" + bid + "&otype=1&uid=1", null);
    }

    private String toast() {
        // String.valueOf makes the result a string even when no toast has been shown, so equality
        // assertions fail instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editModeSelectsDeletesThroughMenuAndBackLeavesIt() throws Exception {
        startMain();
        View bar = bottomBar();
        String bid = shelf.getNodes().get(0).getBookId();
        // A release in place (-1, -1) enters edit mode with the pressed book selected, so the
        // badge shows 1.
        longPress(grid, grid.getChildAt(0), -1, -1);
        assertTrue(ShelfAdapter.isEditMode());
        assertEquals("1", ((TextView) bar.findViewById(R.id.badge_text)).getText().toString());
        // A second tap removes the only selection, so the delete tab only shows the "no book
        // selected" toast.
        grid.getChildAt(0).performClick();   // deselect: nothing to delete
        idle(100);
        bar.findViewById(R.id.tab_mine_container).performClick();
        assertEquals(activity.getString(R.string.no_book_selected), toast());

        grid.getChildAt(0).performClick();
        idle(100);
        bar.findViewById(R.id.tab_mine_container).performClick();
        // The menu popup is private to the fragment, so it is read by reflection.
        PopupWindow menu = (PopupWindow) getField(fragment, BookShelfFragment.class, "menuPopup");
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.shelf_menu_delete_book).performClick();
        await(() -> !shelf.containsBook(bid));
        // The toast reports the two books left. Deleting through the menu also closes the menu and
        // ends edit mode.
        assertEquals(String.format(activity.getString(R.string.fav_count), 2), toast());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertFalse(menu.isShowing());
        assertFalse(ShelfAdapter.isEditMode());

        longPress(grid, grid.getChildAt(0), -1, -1);
        assertTrue(ShelfAdapter.isEditMode());
        // Back in edit mode ends edit mode and clears the selection, but does not finish the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ShelfAdapter.isEditMode());
        assertEquals(0, adapter().getSelectedCount());
        assertFalse(activity.isFinishing());

        restart();   // the deletion was stored
        assertFalse(shelf.containsBook(bid));
        assertEquals(2, shelf.getBookCount());
    }

    @Test
    public void uploadLogsInFirstThenStoresSelectionOnCloudShelf() throws Exception {
        // With no stored user, the upload tab starts LoginActivity for result with request code
        // 111 instead of uploading.
        startMain();   // nobody logged in
        String bid = shelf.getNodes().get(1).getBookId();
        longPress(grid, grid.getChildAt(1), -1, -1);
        bottomBar().findViewById(R.id.tab_home_container).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(111, login.requestCode);

        // The user is stored first and the result is delivered afterwards, so when the upload
        // resumes it finds a token.
        login("1", "reader1", "tok-reader1");   // what the login screen stores
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        await(() -> activity.getString(R.string.upload_outlines_success).equals(toast()));
        assertTrue(cloud().contains(bid));
        assertFalse(ShelfAdapter.isEditMode());

        // an expired token: the server answers 10001 and login opens again for 111
        login("1", "reader1", "tok-expired");
        String other = shelf.getNodes().get(2).getBookId();
        longPress(grid, grid.getChildAt(2), -1, -1);
        bottomBar().findViewById(R.id.tab_home_container).performClick();
        // The request is answered asynchronously, so the test waits for the second login screen
        // before reading its request code.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(111, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertFalse(cloud().contains(other));
    }

    @Test
    public void cloudShelfListsRefreshesSwipeDeletesAndOpensOrDownloadsBooks() throws Exception {
        // startMain clears the stored user, so login has to come after it.
        startMain();   // the first run wipes the stored tables, the user too: log in after it
        login("1", "reader1", "tok-reader1");
        fragment.getView().findViewById(R.id.title_bar_left).performClick();   // the menu polls replies and user info
        await(() -> "reader1".equals(((TextView) activity.findViewById(R.id.menu_username)).getText().toString()));
        // Closes the sliding menu without animation, so the shelf fragment's views can take clicks
        // again.
        activity.slidingMenu.showContent(false);
        assertEquals("tok-reader1", UserDAO.getUserToken());
        toCloud("tok-reader1", "1002");

        fragment.getView().findViewById(R.id.add_to_cloud).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(YunBookShelfActivity.class.getName(), open.getComponent().getClassName());
        YunBookShelfActivity cloud = Robolectric.buildActivity(YunBookShelfActivity.class, open).setup().get();
        ListView list = (ListView) cloud.findViewById(R.id.lv_yun_book_shelf);
        // Waits for two rows, then checks that the screen lists them in the same order the server
        // returns them.
        await(() -> rows(list).size() == 2);
        assertEquals(cloud(), rows(list));
        // a drag up on a row scrolls; a sideways drag then started below the rows opens no row
        View top = list.getChildAt(0);
        float tx = top.getWidth() * 0.8f, ty = top.getTop() + top.getHeight() / 2f;
        // A mostly vertical drag on the top row scrolls instead of opening it. The next drag
        // starts 50 px below the last row, so no row gets the DOWN event, and the top row must
        // stay closed.
        drag(list, tx, ty, tx, ty - 300);
        float below = list.getChildAt(list.getChildCount() - 1).getBottom() + 50;
        drag(list, tx, below, tx - 400, below);
        idle(500);
        assertFalse(((SwipeItemLayout) top).isOpen());

        toCloud("tok-reader1", "1003");   // added elsewhere: a pull shows it
        RefreshableListView refresh = (RefreshableListView) cloud.findViewById(R.id.book_list_container);
        // Pulls down 600 px in 15 moves of 40 px from y = 100 and releases at y = 700, which is
        // far enough to start a refresh.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int k = 1; k <= 15; k++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, 100 + k * 40, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 700, 0));
        await(() -> rows(list).size() == 3);
        assertEquals("刷新成功", toast());
        assertEquals(cloud(), rows(list));

        // The row's index in rows is used as a child index. This holds only while the list shows
        // its first row at the top.
        View row = list.getChildAt(rows(list).indexOf("1003"));   // swipe the row left, tap its delete
        float x = row.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
        // A 400 px leftward swipe opens the row and shows its delete button, which removes the bid
        // on the server as well.
        drag(list, x, y, x - 400, y);
        idle(500);
        assertTrue(((SwipeItemLayout) row).isOpen());
        row.findViewById(R.id.button_layout).performClick();
        await(() -> rows(list).size() == 2);
        assertEquals(cloud.getString(R.string.delete_book_success), toast());
        assertFalse(cloud().contains("1003"));

        int local = rows(list).indexOf("1001");
        list.performItemClick(list.getChildAt(local), local, 0);
        assertEquals(ReaderActivity.class.getName(), shadowOf(cloud).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", ((CmBook) shelf.getCurrentNode()).getBookId());

        // Removing 1002 from the device means that clicking its cloud row first downloads it to
        // the shelf, and only then opens the reader.
        CmBook copy = (CmBook) shelf.getNodeById("1002");   // a cloud book not on this device
        shelf.removeBook(copy);
        int remote = rows(list).indexOf("1002");
        list.performItemClick(list.getChildAt(remote), remote, 0);
        await(() -> shelf.containsBook("1002") && shadowOf(cloud).peekNextStartedActivity() != null);
        assertEquals(ReaderActivity.class.getName(), shadowOf(cloud).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1002", ((CmBook) shelf.getCurrentNode()).getBookId());

        // Nine new works from author1 join the two rows already listed, making eleven. The regex
        // takes each new work's id from "data" and puts it on reader1's cloud shelf.
        for (int i = 0; i < 9; i++) {   // eleven books: two pages of ten
            String r = http("/api/creation/addAuthorWorks", "userToken=tok-author1&booktitle=W" + i);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"data\":(\\d+)").matcher(r);
            assertTrue(r, m.find());
            toCloud("tok-reader1", m.group(1));
        }
        // A first page of ten rows comes with a loading footer.
        cloud.onAction();   // what the pull runs
        await(() -> rows(list).size() == 10);
        assertEquals(1, list.getFooterViewsCount());
        list.setSelection(list.getCount() - 1);
        idle(100);
        View footer = list.getChildAt(list.getChildCount() - 1);   // a tap on the loading footer opens nothing
        float fy = footer.getTop() + footer.getHeight() / 2f;
        // A zero-length drag on the footer is a tap, and it must not open anything.
        drag(list, 100, fy, 100, fy);
        idle(500);
        assertNull(shadowOf(cloud).peekNextStartedActivity());
        // An idle scroll state at the end of the list loads page 2. The eleventh row arrives and
        // the footer is removed.
        cloud.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> rows(list).size() == 11);
        assertEquals(cloud(), rows(list));
        assertEquals(0, list.getFooterViewsCount());
    }

    /** Press at (x, y), move in eight steps to (toX, toY), release there. */
    private static void drag(View v, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 8; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * k / 8, y + (toY - y) * k / 8, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Only YunBookShelfModel items are collected, so footer or other entries are skipped and the
     * list holds bids in adapter order.
     */
    private static List<String> rows(ListView list) {
        List<String> bids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof YunBookShelfModel) {
                bids.add(((YunBookShelfModel) item).getBid());
            }
        }
        return bids;
    }
}
