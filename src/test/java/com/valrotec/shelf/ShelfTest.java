/*
 * Drives the shelf tab of a running main screen and checks six things: recommended books on the
 * first run, their restore with unread counts, opening a book through the cover animation, folders
 * built by dragging, pull to refresh, and the title bar with its first-run tip. Each test starts
 * with startMain and then reads the shelf model, grid, fragment and classify view it inherits.
 * shelfIds and node read the top-level nodes of that model. publishChapter changes server data, so
 * a later restart or pull finds one new chapter. Throughout, a book's page count serves as its
 * unread badge.
 */
package com.valrotec.shelf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.activity.ReaderActivity;
import com.valrotec.activity.WebActivity;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.book.CmBook;
import com.valrotec.fragment.BookShelfFragment;
import com.valrotec.ireader.ShelfAdapter;
import com.valrotec.ireader.folder.Folder;
import com.valrotec.ireader.widget.RefreshableIReaderClassifyView;
import com.valrotec.util.PrefUtils;
import com.valrotec.view.BookViewAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3, 5 and 7 of the shelf tab. */
public class ShelfTest extends ShelfBase {

    /**
     * Collects the ids of the top-level nodes in their current order, so the order can be compared
     * across a restart.
     */
    private List<String> shelfIds() {
        List<String> ids = new ArrayList<>();
        for (CmBook b : shelf.getNodes()) {
            ids.add(b.getBookId());
        }
        return ids;
    }

    /**
     * Searches only the top-level nodes, so a book inside a folder is not found. Returns null when
     * no node has the id, and an assertion on the result then fails with a NullPointerException
     * rather than a message.
     */
    private CmBook node(String bid) {
        for (CmBook b : shelf.getNodes()) {
            if (bid.equals(b.getBookId())) {
                return b;
            }
        }
        return null;
    }

    /** Counts the input bar's closes posted on the event bus. */
    public static class SoftInputCloses {
        /**
         * The number of matching posts received since registration. Other tests never read it.
         */
        int count;

        /**
         * EventBus delivers every String posted on the default bus to this public method once the
         * instance is registered.
         */
        @Subscribe
        public void onNotify(String key) {
            // Counts only the close key, so other strings on the bus leave count unchanged.
            if ("onSoftInputClose".equals(key)) {
                count++;
            }
        }
    }

    /** Author monthly1 publishes a new chapter of the serialising book 1001. */
    private static void publishChapter() throws Exception {
        // Posts as the author's token with a form-encoded body, which is why the title number is
        // percent-encoded. Passing the whole reply as the message shows the server's answer if
        // code 0 is missing.
        String r = http("/api/creation/addChapter", "userToken=tok-monthly1&bid=1001&vid=1&titleNo=%E7%AC%AC%E5%85%AD%E7%AB%A0"
                + "&chapterTitle=new&chapterContent=text");
        assertTrue(r, r.contains("\"code\":0"));
    }

    @Test
    public void firstRunFetchesRecommendedBooksAndLaterRunsRestoreThemWithUnreadCounts() throws Exception {
        startMain();
        // Only the set of three recommended books is fixed on the first run, not their order, so
        // the ids are sorted before comparing.
        List<String> ids = shelfIds();
        List<String> sorted = new ArrayList<>(ids);
        Collections.sort(sorted);
        assertEquals(Arrays.asList("1001", "1002", "1003"), sorted);
        assertEquals("山海行记", node("1001").getTitle());
        assertEquals(4, grid.getAdapter().getItemCount());   // three covers and the add slot
        // The child count equals the item count, so all four slots are laid out at once and none
        // are recycled.
        assertEquals(4, grid.getChildCount());
        // A fresh shelf starts with no unread chapter on any book.
        for (String id : ids) {
            assertEquals(0, node(id).getPageCount());
        }

        // The chapter added on the server between the two runs is what gives book 1001 one unread
        // chapter after the restart.
        publishChapter();
        restart();
        // After the restart the unsorted order must match the first run exactly.
        assertEquals(ids, shelfIds());
        // The count arrives after the restart, hence the wait. Book 1002 got no chapter and stays
        // at 0.
        await(() -> node("1001").getPageCount() == 1);
        assertEquals(0, node("1002").getPageCount());
    }

    @Test
    public void tapBookPlaysOpenAnimationThenOpensReaderAndClearsUnreadBadge() throws Exception {
        startMain();
        // Node 1 is paired with adapter position 1 below, so the clicked cover is this book.
        CmBook book = shelf.getNodes().get(1);
        // A non-zero count makes the clearing on open observable.
        book.setPageCount(2);

        // With storage removed the tap only shows the warning toast. No activity starts and the
        // count stays at 2.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(500);
        assertEquals(activity.getString(R.string.no_external_storage_warning), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, book.getPageCount());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Nothing has started right after the tap, so the reader must wait for the cover animation
        // to finish.
        assertNull(shadowOf(activity).peekNextStartedActivity());   // the cover opens first
        tick(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The open flag is already set by the time the reader's intent appears.
        assertTrue(BookShelfFragment.animator.getOpenedFlag().get());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), next.getComponent().getClassName());
        // Opening makes the tapped book the current node and resets its unread count from 2 to 0.
        assertSame(book, shelf.getCurrentNode());
        assertEquals(0, book.getPageCount());

        // Pausing and resuming the main activity acts as the return from the reader and starts the
        // close animation.
        main.pause().resume();   // back from the reader: the cover closes
        // The static animator is read after the resume, and the same instance is used for the rest
        // of the test.
        BookViewAnimator cover = BookShelfFragment.animator;
        tick(() -> !cover.getOpenedFlag().get());
        // the same cover opens again; a second open while it opens adds no second overlay
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(activity.getWindowManager());
        // Counts the views attached to the window manager, so the overlay added by openBook can be
        // measured.
        int shown = windows.getViews().size();
        cover.openBook(fragment, 0);
        cover.openBook(fragment, 0);
        // Two back-to-back openBook calls add exactly one view.
        assertEquals(shown + 1, windows.getViews().size());
        tick(() -> cover.getOpenedFlag().get());
        cover.closeBook();
        tick(() -> !cover.getOpenedFlag().get());
        // Closing removes the overlay, and the count returns to what it was before the open.
        assertEquals(shown, windows.getViews().size());
    }

    @Test
    public void foldersGroupByDragOpenAsDialogRenameReorderAndSurviveRestart() throws Exception {
        startMain();
        // Both ids are captured before the drag, because grouping replaces the two nodes with one
        // folder.
        String first = shelf.getNodes().get(0).getBookId(), second = shelf.getNodes().get(1).getBookId();
        View c0 = grid.getChildAt(0);
        // Long-presses the second cover and drops it on the centre of the first, computed from
        // c0's bounds. For example, a 100×150 cover at (0,0) gives a drop point of (50, 75).
        longPress(grid, grid.getChildAt(1), c0.getLeft() + c0.getWidth() / 2f, c0.getTop() + c0.getHeight() / 2f);
        assertTrue(ShelfAdapter.isEditMode());
        // The folder takes index 0, and the node count drops from three to two: the folder plus
        // the third book.
        Folder folder = (Folder) shelf.getNodes().get(0);
        assertEquals(2, folder.getBookCount());
        assertEquals(2, shelf.getNodes().size());
        // The index is counted over books, folders included. With three books, 0 is valid and 3 is
        // one past the end.
        assertTrue(shelf.isValidIndex(0));   // a book in the folder
        assertFalse(shelf.isValidIndex(3));   // past the last book
        // Each drag is followed by this call and some idle time before the next click on the grid.
        fragment.hideSearchIfShowing();
        idle(300);

        // A click on the folder expands the classify view and shows the folder's books in a dialog
        // titled with the folder's name.
        grid.getChildAt(0).performClick();
        idle(300);
        assertTrue(classify.isExpanded());
        assertTrue(classify.getDialog().isShowing());
        assertEquals(folder.getName(), ShelfAdapter.titleText.getText().toString());

        // Tapping the title shows the input bar. IME_ACTION_DONE then commits the typed name to
        // both the folder and the title.
        ShelfAdapter.titleText.performClick();
        assertEquals(View.VISIBLE, ShelfAdapter.inputBar.getVisibility());
        ShelfAdapter.editText.setText("新名字");
        ShelfAdapter.editText.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle(1000);
        assertEquals("新名字", folder.getName());
        assertEquals("新名字", ShelfAdapter.titleText.getText().toString());
        // The counter is registered just before the back press, so only closes from that press are
        // counted, and exactly one is expected.
        SoftInputCloses closes = new SoftInputCloses();   // back closes the input bar once
        EventBus.getDefault().register(closes);
        ShelfAdapter.titleText.performClick();
        // Back is sent to the dialog's decor view as a real key would arrive. Only the input bar
        // goes away, and the dialog stays open.
        View window = classify.getDialog().getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1000);
        assertEquals(1, closes.count);
        assertEquals(View.GONE, ShelfAdapter.inputBar.getVisibility());
        assertTrue(classify.getDialog().isShowing());

        // The dialog's own recycler holds the folder's two books.
        RecyclerView sub = classify.getSubRecycler();
        assertEquals(2, sub.getChildCount());
        View s0 = sub.getChildAt(0);
        // Drops the second book 3 px inside the left edge of the first. The assertions show the
        // two swap places rather than forming a new group.
        longPress(sub, sub.getChildAt(1), s0.getLeft() + 3, s0.getTop() + s0.getHeight() / 2f);
        assertEquals(first, folder.getBook(1).getBookId());
        assertEquals(second, folder.getBook(0).getBookId());
        fragment.hideSearchIfShowing();
        classify.collapse();
        idle(300);

        // After the restart, the folder's name, the order of its books and the three-book total
        // all come back.
        restart();
        Folder restored = (Folder) shelf.getNodes().get(0);
        assertEquals("新名字", restored.getName());
        assertEquals(second, restored.getBook(0).getBookId());
        assertEquals(first, restored.getBook(1).getBookId());
        // getBookCount counts books inside folders: the folder's two plus the one outside.
        assertEquals(3, shelf.getBookCount());
    }

    @Test
    public void pullToRefreshCountsNewChaptersOfSerialisingBooksAndShowsUpdateTime() throws Exception {
        startMain();
        // The chapter is published before the pull, so the refresh finds it.
        publishChapter();
        RefreshableIReaderClassifyView refresh = (RefreshableIReaderClassifyView) activity.findViewById(R.id.classifyView);
        pull(grid);
        // The refresh stores lastUpdateTime. The test then waits until refreshState reaches 3
        // before reading the counts.
        tick(() -> PrefUtils.getString(activity, "lastUpdateTime", null) != null);
        tick(() -> refresh.refreshState == 3);
        assertEquals(1, node("1001").getPageCount());
        assertEquals(0, node("1002").getPageCount());
        TextView time = (TextView) refresh.findViewById(R.id.refresh_time);
        // At the time of the first pull no update time had been stored, so the header shows
        // not_updated_yet.
        assertEquals(activity.getString(R.string.not_updated_yet), time.getText().toString());
        long t = SystemClock.uptimeMillis();   // the next pull shows the time of this one
        View it = grid.getChildAt(0);
        // A hand-built drag: a down 20 px inside the first cover, then ten moves 10 ms apart and
        // 40 px lower each time, 400 px in all. No up is sent, and the header text is read while
        // the pull is still under way.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, it.getLeft() + 20, it.getTop() + 20, 0));
        for (int k = 1; k <= 10; k++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, it.getLeft() + 20, it.getTop() + 20 + k * 40, 0));
        }
        assertEquals(activity.getString(R.string.updated_on_just_now), time.getText().toString());
    }

    @Test
    public void titleBarOpensMenuAndSearchAndFirstRunTipShowsOnce() throws Exception {
        startMain();
        // The test waits for the stored instruction flag, then reads the tip popup through
        // reflection.
        await(() -> PrefUtils.getBoolean(activity, "bookshelf_instruction_key", false));
        PopupWindow tip = (PopupWindow) getField(fragment, BookShelfFragment.class, "tipPopup");
        assertTrue(tip.isShowing());
        // Tapping text_know dismisses the tip.
        tip.getContentView().findViewById(R.id.text_know).performClick();
        assertFalse(tip.isShowing());

        View title = fragment.getView();
        // The left title button opens the sliding menu, and toggle closes it again.
        title.findViewById(R.id.title_bar_left).performClick();
        tick(() -> activity.slidingMenu.isOpen());
        activity.slidingMenu.toggle();
        tick(() -> !activity.slidingMenu.isOpen());

        // Search starts a WebActivity whose url extra is SEARCH_PAGE_URL.
        title.findViewById(R.id.shelf_title_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(ApiUrls.SEARCH_PAGE_URL, search.getStringExtra("url"));

        // A long press on a cover puts the shelf into edit mode. In edit mode the menu button
        // leaves the menu shut.
        longPress(grid, grid.getChildAt(0), -1, -1);   // in edit mode the menu stays shut
        title.findViewById(R.id.title_bar_left).performClick();
        idle(1000);
        assertFalse(activity.slidingMenu.isOpen());

        // On the next run the flag is already set, so no tip popup is created and the field stays
        // null.
        restart();
        idle(1000);
        assertNull(getField(fragment, BookShelfFragment.class, "tipPopup"));
    }
}
