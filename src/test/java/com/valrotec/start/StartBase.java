package com.valrotec.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valrotec.AppTest;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the start tests. */
public abstract class StartBase extends AppTest {

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
