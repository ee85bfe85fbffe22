/*
 * Handles Back on the chapter loading dialog. When the dialog is showing it is dismissed; a
 * pending chapter load is dropped if one was queued, and otherwise the reader clears its pending
 * chapters and finishes with RESULT_OK.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final ReaderActivity activity;

    DialogKeyListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.loadingDialog.isShowing()) {
            activity.dialogShown = false;
            dialog.dismiss();

            // dialogPending is set by ShowDialogRunnable when the reader was busy, so in that case
            // only the flag is cleared and the activity stays open.
            if (activity.dialogPending)
                activity.dialogPending = false;
            else {
                activity.book.clearPendingChapters();
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        }

        // Always returns false, so the key is never reported as handled, not even the Back press
        // handled above.
        return false;
    }
}
