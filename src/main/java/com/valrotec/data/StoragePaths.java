/*
 * Resolves the external storage root and the app's ycsd folder once, when the class loads; the
 * font cache and the author images are stored under APP_DIR.
 */
package com.valrotec.data;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static final String SDCARD_ROOT;
    public static final String APP_DIR;

    static {
        SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Built with getPath, while SDCARD_ROOT uses getAbsolutePath of the same directory.
        APP_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "ycsd";
    }
}
