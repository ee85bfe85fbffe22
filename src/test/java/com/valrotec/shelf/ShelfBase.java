/*
 * Starts MainActivity on the shelf tab and keeps its parts in fields that tests use directly.
 * startMain fills them in order: the activity, the shelf once it has loaded, the fragment, the
 * classify view and its grid. restart ends the activity and starts a fresh process before starting
 * again. The touch helpers send raw events to a RecyclerView. http talks to the test server, and
 * the field helpers reach private members by reflection.
 */
package com.valrotec.shelf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.valrotec.AppTest;
import com.valrotec.R;
import com.valrotec.activity.MainActivity;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.UserInfoModel;
import com.valrotec.fragment.BookShelfFragment;
import com.valrotec.ireader.ShelfAdapter;
import com.valrotec.ireader.widget.IReaderClassifyView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts the main screen on the shelf tab; each test is a fresh process (the app's singletons are cleared). */
abstract class ShelfBase extends AppTest {
    ActivityController<MainActivity> main;
    MainActivity activity;
    Bookshelf shelf;
    BookShelfFragment fragment;
    IReaderClassifyView classify;
    RecyclerView grid;

    void startMain() {
        // The activity must be set up before the shelf is fetched, because the shelf is created
        // with it as the context.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        shelf = Bookshelf.getInstance(activity);
        await(() -> shelf.isLoaded());
        // One more second of clock after loading lets the fragment lay out the grid before it is
        // read.
        idle(1000);
        fragment = BookShelfFragment.getInstance();
        classify = (IReaderClassifyView) activity.findViewById(R.id.classify_view);
        grid = classify.getShelfRecycler();
    }

    /** The app killed and started again: the database stays, the singletons go. */
    void restart() throws Exception {
        // The activity is torn down before newProcess, so nothing from the old run keeps the
        // cleared singletons alive.
        main.pause().stop().destroy();
        newProcess();
        startMain();
    }

    ShelfAdapter adapter() {
        return (ShelfAdapter) classify.getAdapter();
    }

    /**
     * bottomBinding is private, so it is read by reflection; its root view is the bottom bar with
     * the edit-mode tabs.
     */
    View bottomBar() throws Exception {
        Field f = BookShelfFragment.class.getDeclaredField("bottomBinding");
        f.setAccessible(true);
        return ((android.databinding.ViewDataBinding) f.get(fragment)).getRoot();
    }

    /**
     * Writes the user as a completed login would, with a balance of 100. Later reads of the token
     * see it at once.
     */
    static void login(String uid, String name, String token) {
        UserInfoModel u = new UserInfoModel();
        u.setUserId(uid);
        u.setUserName(name);
        u.setUserToken(token);
        u.setUserBalance("100");
        new UserDAO().saveUserInfo(u);
    }

    /** Lets the clock run (animations, timers) until cond holds (10 s at most). */
    static void tick(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // The limit is wall-clock time, not the simulated clock. Each round lets 100 ms of clock
        // run and then sleeps 20 ms, so background threads can finish.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            org.junit.Assert.assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            idle(100);
            Thread.sleep(20);
        }
    }

    /** Long press on v, then drag to (x, y) and release there (x < 0: release in place). */
    static void longPress(RecyclerView rv, View v, float x, float y) {
        // The press starts at the view's centre. One second held lets the long press fire before
        // any move.
        float sx = v.getLeft() + v.getWidth() / 2f, sy = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
        idle(1000);
        if (x >= 0) {
            // Two moves, through the midpoint and then to (x, y), so the drag is seen as a motion
            // and not as a jump. The release comes at t + 1300.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, (sx + x) / 2, (sy + y) / 2, 0));
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, x, y, 0));
        } else {
            x = sx;
            y = sy;
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    static void pull(RecyclerView rv) {
        // Starts 20 px inside the first child and moves down 20 × 40 = 800 px. The release comes
        // at the same 800 px point, with no idle afterwards.
        View it = rv.getChildAt(0);
        float x = it.getLeft() + 20, y = it.getTop() + 20;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 20; k++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y + k * 40, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 800, 0));
    }

    /** A request to the replacement server (POST when body is given); answers the response text. */
    static String http(String path, String body) throws Exception {
        // With a body, the request is sent as a form-encoded POST. An error status makes
        // getInputStream throw, so a failed call stops the test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void setField(Object target, Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on cls itself, which is why the class is
        // passed in rather than taken from target.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static Object getField(Object target, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
