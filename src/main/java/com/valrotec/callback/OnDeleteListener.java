package com.valrotec.callback;

import android.view.View;

/**
 * Receives the view tapped to request a delete, usually tagged.
 */
public interface OnDeleteListener {
    void delete(View v);
}
