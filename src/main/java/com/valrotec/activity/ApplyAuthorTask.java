/*
 * Runs one HTTP request off the UI thread for ApplyAuthorActivity. onPreExecute shows the
 * activity's loading indicator, doInBackground fetches the response through HttpUtils, and
 * onPostExecute hides the indicator, clears the activity's submitTask reference and passes the
 * response on to handleSubmitResult.
 */
package com.valrotec.activity;

import android.os.AsyncTask;

import com.valrotec.util.HttpUtils;

class ApplyAuthorTask extends AsyncTask<String, Integer, String> {
    final ApplyAuthorActivity activity;

    ApplyAuthorTask(ApplyAuthorActivity activity) {
        this.activity = activity;
    }

    protected String fetch(String... urls) {
        // Only the first URL is requested; any further arguments are ignored.
        return HttpUtils.httpRequest(urls[0]);
    }

    protected void handleResult(String result) {
        activity.dismissLoading();
        // Clears the activity's reference to this task before the result is handled, so
        // handleSubmitResult runs with no submit task recorded.
        activity.submitTask = null;
        activity.handleSubmitResult(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return fetch(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
