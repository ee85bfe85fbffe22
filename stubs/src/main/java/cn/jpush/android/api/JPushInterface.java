/*
 * Stand-in for the JPush push service SDK (cn.jpush): there is no push service here, and the app
 * never calls JPushInterface.init, so the page statistics it reports on resume/pause go nowhere.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /**
     * Both bodies are empty and ignore the context.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
