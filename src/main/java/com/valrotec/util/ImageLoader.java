/*
 * Loads a remote image into an ImageView through Glide with center cropping, a placeholder
 * resource shown while loading, and a cross-fade. The shared instance comes from InstanceHolder.
 * Each overload logs instead of starting a request when its host is unusable: a destroyed Activity
 * or a null Context.
 */
package com.valrotec.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    private String tag = "ImageLoader";

    public static ImageLoader getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Activity.isDestroyed exists only from API 17, which the annotation marks. Glide rejects a
     * destroyed Activity.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void load(Activity context, String remote, ImageView target, int loading) {
        if (!context.isDestroyed()) {
            Glide.with(context).load(remote).centerCrop().placeholder(loading).crossFade().into(target);
        } else {
            Log.i(tag, "Picture loading failed,activity is Destroyed");
        }
    }

    public void load(Context context, String remote, ImageView target, int loading) {
        if (context != null) {
            Glide.with(context).load(remote).centerCrop().placeholder(loading).crossFade().into(target);
        } else {
            Log.i(tag, "Picture loading failed,context is null");
        }
    }
}
