/*
 * Slides the pull-to-refresh header up in 20 px steps until topMargin reaches hiddenMargin, then
 * sets refreshState to 3.
 */
package com.valrotec.ireader.widget;

import android.os.AsyncTask;

class ResetPullTask extends AsyncTask<Void, Integer, Integer> {
    final RefreshableIReaderClassifyView view;

    ResetPullTask(RefreshableIReaderClassifyView view) {
        this.view = view;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int topMargin = view.headerParams.topMargin;
        // 每步上移20像素，直到头部完全隐藏
        while (true) {
            // Starting from 50 with hiddenMargin -150, it publishes 30, 10, and so on down to
            // -130. The next step reaches the limit, so -150 is returned instead of being
            // published.
            topMargin = topMargin - 20;
            if (topMargin <= view.hiddenMargin) {
                topMargin = view.hiddenMargin;
                break;
            }
            publishProgress(topMargin);
        }
        return topMargin;
    }

    protected void applyMargin(Integer... topMargin) {
        view.headerParams.topMargin = topMargin[0];
        view.headerView.setLayoutParams(view.headerParams);
    }

    /**
     * Runs from onPostExecute on the main thread, so the header lands exactly on hiddenMargin even
     * when the last step would overshoot it.
     */
    protected void applyFinalMargin(Integer finalMargin) {
        view.headerParams.topMargin = finalMargin;
        view.headerView.setLayoutParams(view.headerParams);
        view.refreshState = 3;
    }

    @Override
    protected void onProgressUpdate(Integer... topMargin) {
        applyMargin(topMargin);
    }

    @Override
    protected void onPostExecute(Integer topMargin) {
        applyFinalMargin(topMargin);
    }

}
