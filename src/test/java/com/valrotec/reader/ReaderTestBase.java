/*
 * Opens a book in ReaderActivity and sends synthetic touches to its page view. open first stores a
 * large text size and waits for the shelf to load. With no cid, it selects the book on the shelf
 * and starts the reader. With a cid, it calls JumpToRead on a JsToServer built over a throwaway
 * activity and takes the intent that activity started. The controller is kept so that tests can
 * pause, stop and destroy the reader before opening another one.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.tencent.smtt.sdk.WebView;

import com.valrotec.AppTest;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.book.CmBook;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.UserInfoModel;
import com.valrotec.server.JsToServer;
import com.valrotec.util.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens books in the reader as a web page does (the JS bridge's JumpToRead) and touches the page
 * as a finger does. In package activity to see the reader's fields. (Test files of the reader area.)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ReaderTestBase extends AppTest {
    /**
     * The controller of the reader opened last. open replaces it, so earlier readers have to be
     * torn down through it first.
     */
    ActivityController<ReaderActivity> controller;

    /** The app's singletons outlive a test's application: start each test as a fresh process would. */
    /**
     * The shelf as on the app's first start (the recommended books, each with its first chapter),
     * then the book opened as the shelf does (selectBook and the reader), or with a cid as a web
     * page does (JumpToRead({bid, cid, useCid})).
     */
    ReaderActivity open(String bid, String cid) {
        Application app = RuntimeEnvironment.getApplication();
        // a large font, so that a chapter takes several pages
        PrefUtils.putInt(app, "textSize", 60);
        Bookshelf shelf = Bookshelf.getInstance(app);
        await(shelf::isLoaded);
        Intent intent;
        if (cid == null) {
            // The shelf node for bid must be a CmBook, or the cast throws.
            shelf.selectBook((CmBook) shelf.getNodeById(bid));
            intent = new Intent(app, ReaderActivity.class);
        } else {
            Activity web = Robolectric.buildActivity(Activity.class).setup().get();
            // The JSON is built by joining strings, so bid and cid must not contain quotes.
            new JsToServer(web, new WebView(web)).JumpToRead("{\"bid\":\"" + bid + "\",\"cid\":\"" + cid + "\",\"useCid\":true}");
            // The bridge may start the reader some time after the call, so the test waits for the
            // started intent before taking it.
            await(() -> shadowOf(web).peekNextStartedActivity() != null);
            intent = shadowOf(web).getNextStartedActivity();
        }
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        return controller.get();
    }

    ReaderActivity openAndWait(String bid, String cid) {
        ReaderActivity a = open(bid, cid);
        // In vertical mode, a chapter object counts as ready without chapterLoaded. Either way,
        // the chapter content must not be null afterwards.
        await(() -> a.chapter != null && a.chapterLoaded || a.verticalMode && a.chapter != null);
        assertNotNull(a.chapter.getChapterContent());
        return a;
    }

    /**
     * DOWN and UP at the same point 20 ms apart make a tap, and the idle lets any popup or page
     * turn finish.
     */
    static void tap(ReaderActivity a, float x, float y) {
        long t = SystemClock.uptimeMillis();
        a.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    /**
     * Five MOVE events at 20 ms steps, each adding a fifth of the distance. For example, going
     * from 600 to 100 passes through 500, 400, 300, 200 and 100, and the release comes at t + 120.
     */
    static void drag(ReaderActivity a, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        a.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            float x = fromX + (toX - fromX) * i / 5;
            a.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        a.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
        idle(1000);
    }

    /** The user the login screen stores after a successful login (LoginActivity.onResult). */
    static void storeUser(String uid, String token) {
        UserInfoModel user = new UserInfoModel();
        user.setUserId(uid);
        user.setUserName(uid);
        user.setUserToken(token);
        new UserDAO().saveUserInfo(user);
    }
}
