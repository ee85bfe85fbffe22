/*
 * Opens book 1002 in each test through ReaderTestBase's openAndWait, drives the reader with taps,
 * drags, menu clicks and direct calls on its fields, and checks the activity's state and the DAOs'
 * stored data. Closing with controller.pause().stop().destroy() and opening again tests what the
 * reader saves and restores. stored is the shared probe for whether a chapter's text has reached
 * the database.
 */
package com.valrotec.activity;

import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.widget.ListView;

import com.valrotec.R;
import com.valrotec.data.StoragePaths;
import com.valrotec.data.dao.BookMarkDao;
import com.valrotec.data.dao.ChapterDAO;
import com.valrotec.data.dao.DirectoryDAO;
import com.valrotec.data.model.Book;
import com.valrotec.data.model.DirectoryModel;
import com.valrotec.view.InternalSelectionView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reader jobs 1-3: paged reading, vertical scrolling, the chapter list and bookmarks panel. */
public class ReaderPagingTest extends ReaderTestBase {

    /**
     * True only when a row exists and its content is non-empty; await polls it while the reader
     * fetches chapters in the background.
     */
    static boolean stored(String bid, String cid) {
        Book b = new ChapterDAO().getChapter(bid, cid);
        return b != null && b.getChapterContent() != null && b.getChapterContent().length() > 0;
    }

    @Test
    public void pagedReadingTurnsPagesCrossesChaptersAndRestoresPosition() throws Exception {
        ReaderActivity a = openAndWait("1002", null);
        String first = a.chapter.getCid();
        String next = a.chapter.getNextCid();
        assertEquals("10021", first);
        assertTrue(stored("1002", first));
        // Waits for the following chapter to be stored, so that crossing into it later needs no
        // download.
        await(() -> stored("1002", next)); // preloaded
        int w = a.metrics.widthPixels, h = a.metrics.heightPixels;

        // A tap on the right eighth turns forward one page and one on the left eighth turns back;
        // the middle opens the menu, as the other tests use.
        tap(a, w * 7 / 8, h / 2);
        int p1 = a.pageFactory.getPageOffset();
        assertTrue(p1 > 0);
        // A right-to-left drag turns forward and the reverse drag turns back, so together they
        // must return exactly to p1.
        drag(a, w * 7 / 8, w / 8, h / 2);
        assertTrue(a.pageFactory.getPageOffset() > p1);
        drag(a, w / 8, w * 7 / 8, h / 2);
        assertEquals(p1, a.pageFactory.getPageOffset());

        // Taps forward until the chapter changes; 100 is only an upper bound, and the assertion
        // below fails if the chapter never ends.
        for (int i = 0; i < 100 && first.equals(a.chapter.getCid()); i++) {
            tap(a, w * 7 / 8, h / 2);
        }
        assertEquals(next, a.chapter.getCid());
        assertEquals(0, a.pageFactory.getPageOffset());
        tap(a, w / 8, h / 2); // back to the last page of the first chapter
        assertEquals(first, a.chapter.getCid());
        int last = a.pageFactory.getPageOffset();
        assertTrue(last > p1);

        // Destroying the activity saves the reading position; the reopened reader must land on the
        // same page offset.
        controller.pause().stop().destroy();
        ReaderActivity b = openAndWait("1002", null);
        assertEquals(last, b.pageFactory.getPageOffset());
        // the menu's next-chapter button
        b.onClick(b.optionPopup.getContentView().findViewById(R.id.reader_option_next_chapter));
        await(() -> "10022".equals(b.chapter.getCid()));

        // a corrupt author picture is left off the cover page
        File image = new File(StoragePaths.APP_DIR + "/1002/author.img");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] { 1, 2, 3 });
        // Passes as long as drawCover returns without throwing on these bytes.
        b.pageFactory.drawCover(b.chapter, b.frontCanvas);

        // one-line paragraphs under a wide paragraph spacing: paging back starts each page where
        // paging forward did
        b.pageFactory.setParagraphSpacing(96);
        Book lines = new Book();
        lines.setChapterName("星河");
        lines.setChapterContent(String.join("\r\n", Collections.nCopies(40, "星河")));
        b.pageFactory.loadBook(lines);
        b.pageFactory.refreshPage();
        List<Integer> starts = new ArrayList<>();
        while (b.pageFactory.hasNextPage()) {
            // Each page's start is put at the front of the list, so the list ends up in reverse
            // order, and the last page's own start is never added. With pages A, B and C the list
            // is [B, A], and two prePage calls from C must give B, then A.
            starts.add(0, b.pageFactory.getPageOffset());
            b.pageFactory.nextPage();
        }
        for (int start : starts) {
            b.pageFactory.prePage();
            assertEquals(start, b.pageFactory.getPageOffset());
        }
    }

    @Test
    public void verticalModeScrollsIntoTheNextChapter() {
        ReaderActivity a = openAndWait("1002", null);
        int w = a.metrics.widthPixels, h = a.metrics.heightPixels;
        // A tap in the middle opens the option menu.
        tap(a, w / 2, h / 2);
        assertTrue(a.optionPopup.isShowing());
        a.optionPopup.getContentView().findViewById(R.id.reader_option_vertical).performClick();
        assertTrue(a.verticalMode);
        assertTrue(a.selectionView.getPageCount() > 0);
        // The following chapter must be stored before scrolling past the end; the idle lets 500 ms
        // of delayed work run.
        await(() -> stored("1002", "10022"));
        idle(500);
        // Scrolled to the bottom, an upward swipe from h/2 to h/4 pulls past the end and starts
        // the turn into chapter 10022.
        a.scrollView.scrollTo(0, a.selectionView.getHeight());
        long t = SystemClock.uptimeMillis();
        a.scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0));
        a.scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w / 2, h / 4, 0));
        a.scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w / 2, h / 4, 0));
        // the chapter is switched off the UI thread; the view shows it once the turn has finished
        await(() -> "10022".equals(a.chapter.getCid()) && a.selectionView.isBookLoaded("10022"));
        assertTrue(a.selectionView.isBookLoaded("10022"));
        // pulled down at the top: back to the first chapter
        a.scrollView.scrollTo(0, 0);
        t = SystemClock.uptimeMillis();
        // At the top, a downward swipe from h/4 to h/2 goes back to the previous chapter.
        a.scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2, h / 4, 0));
        a.scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w / 2, h / 2, 0));
        a.scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w / 2, h / 2, 0));
        await(() -> "10021".equals(a.chapter.getCid()) && a.selectionView.isBookLoaded("10021"));
        idle(500);

        // read to the middle: the position is kept on closing, and restored on reopening and in paged mode
        a.scrollView.scrollTo(0, a.selectionView.getHeight() / 2);
        // The begin position follows the scroll: half the view's height gives an offset strictly
        // inside the chapter.
        int middle = a.book.getBeginPosition();
        assertTrue(middle > 0 && middle < a.chapter.getLength());
        controller.pause().stop().destroy();
        ReaderActivity b = openAndWait("1002", null);
        idle(500);
        assertEquals("10021", b.chapter.getCid());
        assertEquals(middle, b.book.getBeginPosition());
        assertTrue(b.scrollView.getScrollY() > 0);
        // The vertical button toggles back to paged mode, which must open at the same character
        // offset.
        b.onClick(b.optionPopup.getContentView().findViewById(R.id.reader_option_vertical));
        assertEquals(middle, b.pageFactory.getPageOffset());

        // two chapters laid out one below the other: a paragraph on the upper one's last page is
        // found on that page
        InternalSelectionView v = b.selectionView;
        Book upper = b.chapterLoader.getChapter("1002", "10021");
        v.clearPages();
        // The loader's chapters are laid out into a cleared view, 10021 first; its last character,
        // at getLength() - 1, must map to the page index count - 1.
        v.openBookWithMode(upper, 1);
        v.openBookWithMode(b.chapterLoader.getChapter("1002", "10022"), 2);
        int last = v.countPagesOfBook("10021") - 1;
        assertTrue(last > 0);
        assertEquals(last, v.locatePageNumber("10021", upper.getLength() - 1));
    }

    @Test
    public void chapterListJumpsAndBookmarksAreAddedListedAndDeleted() throws Exception {
        ReaderActivity a = openAndWait("1002", null);
        int w = a.metrics.widthPixels, h = a.metrics.heightPixels;
        // The tap moves to the second page, so the bookmark's position is a non-zero offset worth
        // checking.
        tap(a, w * 7 / 8, h / 2);
        int pos = a.pageFactory.getPageOffset();
        tap(a, w / 2, h / 2);
        // Adding a bookmark stores the current chapter and page offset.
        a.optionPopup.getContentView().findViewById(R.id.reader_option_bookmark).performClick();
        assertEquals(1, new BookMarkDao().getBookMarks("1002").size());
        assertEquals(pos, new BookMarkDao().getBookMarks("1002").get(0).getPosition());
        assertEquals("10021", new BookMarkDao().getBookMarks("1002").get(0).getCid());

        a.optionPopup.getContentView().findViewById(R.id.reader_option_directory).performClick();
        assertTrue(a.isPanelShowing());
        ListView chapters = (ListView) a.findViewById(R.id.chapter_list);
        // The adapter may arrive later, so the test waits for all four rows.
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 4);
        assertTrue(chapters.isShown());
        assertEquals(4, chapters.getChildCount());
        // a directory that cannot be stored leaves the stored one as it was
        DirectoryModel broken = new DirectoryModel();
        broken.setCid("10025");
        // A model with only a cid set makes addDirectories return false, and the count staying at
        // 4 shows that nothing of the failed batch was kept.
        assertFalse(new DirectoryDAO().addDirectories(Collections.singletonList(broken), "1002"));
        assertEquals(4, new DirectoryDAO().getDirectoryCount("1002"));
        // Row 2, counted from zero, is the third chapter, 10023; jumping there also closes the
        // panel.
        chapters.performItemClick(null, 2, 2);
        await(() -> "10023".equals(a.chapter.getCid()));
        assertFalse(a.isPanelShowing());

        tap(a, w / 2, h / 2);
        a.optionPopup.getContentView().findViewById(R.id.reader_option_directory).performClick();
        a.findViewById(R.id.check_bookmark).performClick();
        ListView marks = (ListView) a.findViewById(R.id.bookmark_list);
        idle(100);
        assertTrue(marks.isShown());
        assertEquals(1, marks.getAdapter().getCount());
        // The add time must fit on one line of its row.
        assertEquals(1, ((android.widget.TextView) marks.getChildAt(0).findViewById(R.id.add_time)).getLineCount());
        a.findViewById(R.id.check_directory).performClick();
        assertTrue(chapters.isShown());
        a.findViewById(R.id.check_bookmark).performClick();
        marks.performItemClick(null, 0, 0);
        // Picking the bookmark returns both to its chapter and to the exact page offset it was
        // saved at.
        await(() -> "10021".equals(a.chapter.getCid()) && a.pageFactory.getPageOffset() == pos);

        // The menu key opens the same option menu as a tap in the middle.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.optionPopup.getContentView().findViewById(R.id.reader_option_directory).performClick();
        a.findViewById(R.id.check_bookmark).performClick();
        // A long press opens a popup whose menu_three item deletes the bookmark, both from the DAO
        // and from the list's adapter.
        marks.getOnItemLongClickListener().onItemLongClick(marks, null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_three).performClick();
        assertTrue(new BookMarkDao().getBookMarks("1002").isEmpty());
        assertEquals(0, marks.getAdapter().getCount());

        // asking for a bookmark closes the database again
        BookMarkDao dao = new BookMarkDao();
        assertFalse(dao.hasBookMark("1002", "10021", String.valueOf(pos)));
        // database is private, so reflection reads it; hasBookMark must leave it closed after its
        // query.
        Field database = BookMarkDao.class.getDeclaredField("database");
        database.setAccessible(true);
        assertFalse(((SQLiteDatabase) database.get(dao)).isOpen());
    }
}
