package com.valrotec.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valrotec.AppTest;
import com.valrotec.data.Bookshelf;
import com.valrotec.fragment.BookShelfFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Each test starts the app as a new process would: the singletons of an earlier test go. */
public abstract class StartBase extends AppTest {

    @Before
    public void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {Bookshelf.class, BookShelfFragment.class, EventBus.class}) {
            Field f = c.getDeclaredField(c == EventBus.class ? "defaultInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        BookShelfFragment.animator = null;
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
