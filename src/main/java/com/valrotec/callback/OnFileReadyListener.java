/*
 * Receives a File once it is ready for use.
 */
package com.valrotec.callback;

import java.io.File;

public interface OnFileReadyListener {
    void onFileReady(File file);
}
