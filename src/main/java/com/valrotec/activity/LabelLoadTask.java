/*
 * Loads labels as the first step of a chain. onPreExecute shows loading, the fetch runs in the
 * background, and onLabelsLoaded parses the result and then calls loadClasses. Loading is
 * dismissed by that class task, so one loading dialog covers both requests.
 */
package com.valrotec.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.util.HttpUtils;

/**
 * Fetches the URL in params[0] and builds the tag cloud from the response.
 */
class LabelLoadTask extends AsyncTask<String, Integer, String> {

    final WriteActivity activity;

    LabelLoadTask(final WriteActivity activity) {
        this.activity = activity;
    }

    protected String fetchLabels(String... params) {
        return HttpUtils.httpRequest(params[0]);
    }

    protected void onLabelsLoaded(String result) {
        // Classes load after the tag cloud is built; their task also closes the loading dialog,
        // so they load after an empty response too.
        if (!TextUtils.isEmpty(result)) {
            activity.parseLabels(result);
        }
        activity.loadClasses();
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchLabels(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onLabelsLoaded(result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the fetch starts.
        activity.showLoading();
    }
}
