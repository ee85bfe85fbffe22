/*
 * Slides a pull-to-refresh header closed. The background loop lowers the header's top margin by 20
 * per step and publishes each value. onPostExecute then sets it to hiddenMargin and moves the view
 * to state 3.
 */
package com.valrotec.view;

import android.os.AsyncTask;

class RefreshTask extends AsyncTask<Void, Integer, Integer> {

    final RefreshableListView view;

    RefreshTask(RefreshableListView view) {
        super();
        this.view = view;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int topMargin = view.headerParams.topMargin;
        // For example, from 45 with hiddenMargin -60 it publishes 25, 5, -15, -35 and -55, then
        // returns -60 on the next step.
        while(true) {
            topMargin -= 20;
            if(topMargin <= view.hiddenMargin) {
                return view.hiddenMargin;
            }
            publishProgress(topMargin);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        view.headerParams.topMargin = result;
        view.header.setLayoutParams(view.headerParams);
        view.state = 3;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread, which is why the header's layout params are changed here and not
        // in doInBackground.
        view.headerParams.topMargin = values[0];
        view.header.setLayoutParams(view.headerParams);
    }

}
