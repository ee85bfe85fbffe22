/*
 * Gives the start tests next, which returns the intent an activity last started and removes it
 * from the queue.
 */
package com.valrotec.start;

import android.app.Activity;
import android.content.Intent;

import com.valrotec.AppTest;


import static org.robolectric.Shadows.shadowOf;

/** Helpers of the start tests. */
public abstract class StartBase extends AppTest {

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
