package com.anarchy.classify.util;

import android.util.Log;

/**
 * Stand-in for the debug log helper of com.anarchy.classify: writes to the Android debug log.
 */
public class DebugLog {
    public static void log(String msg) {
        Log.d("Classify", msg);
    }
}
