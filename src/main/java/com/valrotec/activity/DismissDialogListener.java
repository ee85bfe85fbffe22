/*
 * Click handler for a dialog button that only dismisses the dialog; it never uses the activity it
 * holds.
 */
package com.valrotec.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final ReaderActivity activity;

    DismissDialogListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
