/*
 * Key listener that only logs each key event and returns false, so every key, Back included,
 * continues to the view's normal handling.
 */
package com.valrotec.activity;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

class StartUpKeyListener implements View.OnKeyListener {
    final StartUpActivity activity;

    StartUpKeyListener(final StartUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        Log.i("StartUpActivity", "onKey");
        return false;
    }
}
