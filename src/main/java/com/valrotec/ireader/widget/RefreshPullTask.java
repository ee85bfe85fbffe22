package com.valrotec.ireader.widget;

import android.os.AsyncTask;

/**
 * Slides the header up 20 px per step until margin 0 (fully shown), then sets state 2 and
 * publishes 0. onAction runs on the main thread once the header is in place.
 */
class RefreshPullTask extends AsyncTask<Void, Integer, Void> {
    final RefreshableIReaderClassifyView view;

    RefreshPullTask(RefreshableIReaderClassifyView view) {
        this.view = view;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        int topMargin = view.headerParams.topMargin;
        // 每步上移20像素，直到头部刚好完全显示
        while (true) {
            topMargin = topMargin - 20;
            if (topMargin <= 0) {
                topMargin = 0;
                break;
            }
            publishProgress(topMargin);
        }
        view.refreshState = 2;
        publishProgress(topMargin);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (view.refreshListener != null) {
            view.refreshListener.onAction();
        }
    }

    protected void applyMarginProgress(Integer... topMargin) {
        // Runs on every progress step, but the header changes only once refreshState differs from
        // lastState.
        view.updateHeaderView();
        view.headerParams.topMargin = topMargin[0];
        view.headerView.setLayoutParams(view.headerParams);
    }

    @Override
    protected void onProgressUpdate(Integer... topMargin) {
        applyMarginProgress(topMargin);
    }

}
