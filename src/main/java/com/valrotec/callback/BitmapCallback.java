package com.valrotec.callback;

import android.graphics.Bitmap;

/**
 * Receives a bitmap once it has been produced or loaded.
 */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
