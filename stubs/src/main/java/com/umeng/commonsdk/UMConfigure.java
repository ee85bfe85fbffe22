/*
 * Stand-in for the Umeng common SDK (com.umeng.commonsdk), which analytics 6.0.1 predates: its
 * init only configures that SDK; the analytics themselves (MobclickAgent) are the real jar.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    /**
     * Does nothing here, unlike Umeng's init.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
