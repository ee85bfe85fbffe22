/*
 * Shows the loading dialog, then loads the chapter with the given cid. If the reader is busy, it
 * stores the cid in pendingText and sets dialogPending instead of loading.
 */
package com.valrotec.activity;

class ShowDialogRunnable implements Runnable {
    final ReaderActivity activity;
    final String text;

    ShowDialogRunnable(ReaderActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.loadingDialog.show();

        if (activity.busy) {
            activity.dialogPending = true;
            activity.pendingText = text;
        } else {
            activity.book.loadChapterByCid(text, activity);
        }
    }
}
