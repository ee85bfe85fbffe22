/*
 * Refreshes the side panel's selection through updateSelection(true) whenever it runs.
 */
package com.valrotec.activity;

class RefreshRunnable implements Runnable {
    final ReaderActivity activity;

    RefreshRunnable(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sidePanel.updateSelection(true);
    }
}
