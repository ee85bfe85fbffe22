/*
 * Steps the margin down in doInBackground, applies each step to the header in onProgressUpdate,
 * and sets the exact hiddenMargin and state 3 in onPostExecute once the slide ends.
 */
package com.valrotec.view;

import android.os.AsyncTask;

/**
 * Slides the header of a RefreshableWebView up 20 px per step to hiddenMargin, then marks the
 * state done (3).
 */
class WebRefreshTask extends AsyncTask<Void, Integer, Integer> {

    final RefreshableWebView view;

    WebRefreshTask(RefreshableWebView view) {
        super();
        this.view = view;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int topMargin = view.headerParams.topMargin;
        while (true) {
            topMargin -= 20;
            // The final value is returned rather than published, so the header lands exactly on
            // hiddenMargin: from 45 with hiddenMargin -60, the steps 25, 5, -15, -35 and -55 are
            // shown, then -60.
            if (topMargin <= view.hiddenMargin) {
                return view.hiddenMargin;
            }
            publishProgress(topMargin);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        view.headerParams.topMargin = values[0];
        view.header.setLayoutParams(view.headerParams);
    }

    @Override
    protected void onPostExecute(Integer result) {
        view.headerParams.topMargin = result;
        view.header.setLayoutParams(view.headerParams);
        view.state = 3;
    }
}
