/*
 * Stand-in for the ShareSDK (cn.sharesdk) share and sign-in service: hands out the platforms by
 * name; there is no remote service behind them (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context context;

    /**
     * Before this call, context is null, so showUser derives ids without ANDROID_ID.
     */
    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        return getPlatform(context, name);
    }

    public static Platform getPlatform(Context ctx, String name) {
        return new Platform(ctx, name);
    }
}
