/*
 * Fetches a book's chapter listing from the URL passed as params[0] and rebuilds the chapter list
 * in WriteBookDetailActivity. The loading indicator is shown before the request and hidden when
 * showChapters receives the response text.
 */
package com.valrotec.activity;

import android.os.AsyncTask;

import com.valrotec.adapter.WriteVolumeAdapter;
import com.valrotec.util.HttpUtils;

class LoadChaptersTask extends AsyncTask<String, Integer, String> {

    final WriteBookDetailActivity activity;

    LoadChaptersTask(final WriteBookDetailActivity activity) {
        this.activity = activity;
    }

    protected String fetchChapters(String... params) {
        return HttpUtils.httpRequest(params[0]);
    }

    protected void showChapters(String result) {
        activity.dismissLoading();
        // chapterCount is zeroed before handleLoadResponse, and the hint text wraps whatever value
        // it holds afterwards in fixed text.
        activity.chapterCount = 0;
        activity.handleLoadResponse(result);
        activity.hintView
                .setText("(\u5171" + activity.chapterCount + "\u7ae0)");
        // A new adapter is built on every load from bookModel and volumeList, with the activity
        // passed in two argument positions.
        activity.volumeAdapter = new WriteVolumeAdapter(activity.bookModel, activity,
                activity.volumeList, activity);
        activity.chapterListView.setAdapter(activity.volumeAdapter);
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchChapters(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showChapters(result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
