/*
 * Caches the distribution channel in a lazily created, process-wide instance. Only the first
 * getInstance call reads the channel; later calls return that same name whatever context they
 * pass, and init only forces that first read.
 */
package com.valrotec.util;

import android.content.Context;

/**
 * Holds the distribution channel read once from the UMENG_CHANNEL meta-data
 * (DeviceUtil.getChannel).
 */
public class ChannelUtil {

    private static ChannelUtil instance;

    private final String channelName;

    private ChannelUtil(Context context) {
        // Only the resulting string is stored, so the instance keeps no reference to any context.
        channelName = DeviceUtil.getChannel(context.getApplicationContext());
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static synchronized ChannelUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelUtil(context);
        }
        return instance;
    }

    public String getChannelName() {
        return channelName;
    }
}
