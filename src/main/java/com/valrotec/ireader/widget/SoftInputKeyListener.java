package com.valrotec.ireader.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SoftInputKeyListener implements DialogInterface.OnKeyListener {
    final SoftInputDialog dialog;

    SoftInputKeyListener(SoftInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back closes the input bar once, on key down, while the bar is visible; the key up that
        // follows while the bar still shrinks goes to the dialog, which ignores it since it never
        // saw the key down. Otherwise the dialog's default handling applies.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && this.dialog.dismissOnSoftInput();
    }
}
