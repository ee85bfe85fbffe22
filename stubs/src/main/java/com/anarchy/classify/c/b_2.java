package com.anarchy.classify.c;

import android.util.Log;

/**
 * Stand-in for the debug log helper of com.anarchy.classify: writes to the Android debug log.
 */
public class b_2 {
    public static void a(String msg) {
        Log.d("Classify", msg);
    }
}
