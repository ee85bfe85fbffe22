/*
 * Typed AsyncTask: the background fetch gets the params unchanged, and onPostExecute passes the
 * string to the activity on the UI thread.
 */
package com.valrotec.activity;

import android.os.AsyncTask;

import com.valrotec.util.HttpUtils;

/**
 * Fetches the URL in params[0] and hands the raw response, which may be empty, to parseClasses.
 */
class ClassLoadTask extends AsyncTask<String, Integer, String> {

    final WriteActivity activity;

    ClassLoadTask(final WriteActivity activity) {
        this.activity = activity;
    }

    protected String fetchClasses(String... params) {
        return HttpUtils.httpRequest(params[0]);
    }

    protected void onClassesLoaded(String result) {
        // The loading view is hidden before the classes are parsed.
        activity.dismissLoading();
        // There is no empty check here, so parseClasses receives whatever the request returned.
        activity.parseClasses(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchClasses(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onClassesLoaded(result);
    }
}
