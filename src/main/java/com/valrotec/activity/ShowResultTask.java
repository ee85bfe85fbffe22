package com.valrotec.activity;

import android.os.AsyncTask;

import com.valrotec.util.HttpUtils;

/**
 * Fetches the URL in params[0] and hands the raw response, which may be empty, to showSetIntro.
 */
class ShowResultTask extends AsyncTask<String, Integer, String> {

    final WriteActivity activity;

    ShowResultTask(final WriteActivity activity) {
        this.activity = activity;
    }

    protected String fetchResult(String... params) {
        return HttpUtils.httpRequest(params[0]);
    }

    protected void showResult(String result) {
        // The loading view is hidden before the intro is shown.
        activity.dismissLoading();
        activity.parseClasses(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchResult(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }
}
