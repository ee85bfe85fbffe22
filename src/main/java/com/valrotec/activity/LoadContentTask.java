package com.valrotec.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.util.HttpUtils;

/**
 * Fetches the URL in params[0] and builds the tag cloud from the response.
 */
class LoadContentTask extends AsyncTask<String, Integer, String> {

    final WriteActivity activity;

    LoadContentTask(final WriteActivity activity) {
        this.activity = activity;
    }

    protected String fetchContent(String... params) {
        return HttpUtils.get(params[0]);
    }

    protected void showContent(String result) {
        // Classes load only after the tag cloud is built, and only for a non-empty response.
        if (!TextUtils.isEmpty(result)) {
            activity.addTagCloudView(result);
            activity.loadClasses();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchContent(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showContent(result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
