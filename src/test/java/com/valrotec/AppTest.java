/*
 * Restarts the stub server, clears the static singletons through newProcess and writes the
 * server's address to preferences in App.onCreate, all before MyApplication's own start runs, so
 * the app sees them from its first line. Tests extend the class and drive the app with login, idle
 * and await, which run the main looper by hand.
 */
package com.valrotec;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.valrotec.activity.NormalLoginActivity;
import com.valrotec.application.MyApplication;
import com.valrotec.data.BookUpdateManager;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.FeedbackManager;
import com.valrotec.data.FontManager;
import com.valrotec.data.SpeechManager;
import com.valrotec.fragment.BookShelfFragment;
import com.valrotec.ireader.ShelfAdapter;
import com.valrotec.stubserver.StubServer;
import com.valrotec.util.CrashHandler;
import com.valrotec.util.PopupManager;
import com.valrotec.util.PrefUtils;

import org.greenrobot.eventbus.EventBus;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test harness: every test gets a fresh replacement server (stubs/server), and the app's "Domain"
 * preference points at it before MyApplication starts, as the README's start does. The device has its SD card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.App.class)
public abstract class AppTest {

    /**
     * Static so that App, created anew for each test, can stop the previous test's server before
     * starting its own.
     */
    public static StubServer server;

    public static class App extends MyApplication {
        @Override
        public void onCreate() {
            try {
                if (server != null) server.stop();
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // Must run before super.onCreate, so that the app's own start finds no singleton left
            // from an earlier test and reads this run's "Domain" and a mounted storage.
            newProcess();
            PrefUtils.putString(this, "Domain", server.getBaseUrl());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    /** Each test is a new process of the app: the singletons of an earlier test go. */
    protected static void newProcess() {
        try {
            for (Class<?> c : new Class<?>[] {Bookshelf.class, BookShelfFragment.class, BookUpdateManager.class,
                    SpeechManager.class, PopupManager.class, FontManager.class, FeedbackManager.class, CrashHandler.class, EventBus.class}) {
                // EventBus keeps its default in a field named defaultInstance, the app's classes
                // in one named instance; if a name changes, the lookup throws and the wrapped
                // exception fails every test.
                Field f = c.getDeclaredField(c == EventBus.class ? "defaultInstance" : "instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            Field edit = ShelfAdapter.class.getDeclaredField("editMode");
            edit.setAccessible(true);
            // editMode is a static flag; false is the state a new process starts with.
            edit.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        BookShelfFragment.animator = null;
    }

    /** Logs in through the app's own password login screen. */
    protected static void login(String user, String password) {
        NormalLoginActivity login = Robolectric.buildActivity(NormalLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userNameEditSignin)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Passes once the login screen calls finish; if it never does, await fails after 10 s.
        await(login::isFinishing);
    }

    /** Lets the main looper's clock run ms (delayed messages, animations, page turns). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper and lets background requests finish until cond holds (10 s at most). */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round drains the main looper, then checks cond; the 20 ms sleep gives other
            // threads time to post results for the next round. A cond already true returns after
            // one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            // The deadline is wall-clock time, not the looper's clock, since work off the main
            // thread runs in real time.
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
