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
        // Back is consumed only while the input bar is visible; otherwise the dialog's default
        // handling applies.
        return keyCode == KeyEvent.KEYCODE_BACK && this.dialog.dismissOnSoftInput();
    }
}
