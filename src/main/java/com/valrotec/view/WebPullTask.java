/*
 * Computes the margins in doInBackground and hands each through publishProgress, so
 * onProgressUpdate applies it to view.headerParams and view.header on the main thread;
 * onPostExecute fires the listener once the last step, at margin 0, has been applied.
 */
package com.valrotec.view;

import android.os.AsyncTask;

/**
 * Slides the header of a RefreshableWebView up 20 px per step until it is just fully shown,
 * sets state 2 (refreshing) and asks the listener to reload. The listener loads a page, so it is
 * called on the main thread.
 */
class WebPullTask extends AsyncTask<Void, Integer, Void> {

    final RefreshableWebView view;

    WebPullTask(RefreshableWebView view) {
        super();
        this.view = view;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int topMargin = view.headerParams.topMargin;
        while (true) {
            // From 50, the values 30 and 10 are published; -10 is clamped to 0 and published after
            // state is set, so updateHeader already sees state 2 on that last step.
            topMargin -= 20;
            if (topMargin <= 0) {
                topMargin = 0;
                break;
            }
            publishProgress(topMargin);
        }
        view.state = 2;
        publishProgress(topMargin);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        view.updateHeader();
        view.headerParams.topMargin = values[0];
        view.header.setLayoutParams(view.headerParams);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (view.listener != null) {
            view.listener.onAction();
        }
    }
}
