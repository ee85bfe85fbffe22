/*
 * Receives the image view that was clicked.
 */
package com.valrotec.callback;

import android.view.View;

public interface OnImageClickListener {
    void onImageClick(View v);
}
