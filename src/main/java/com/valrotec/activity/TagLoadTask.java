/*
 * Fetches the tag list for WriteBookSettingActivity off the UI thread and hands it back on the UI
 * thread. doInBackground goes through fetchTags and onPostExecute through onTagsLoaded, casting
 * the raw AsyncTask types to String[] and String.
 */
package com.valrotec.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.util.HttpUtils;

/**
 * GETs the URL in params[0]. A non-empty body is parsed as tags and the categories load next,
 * while an empty body leaves the tags as they are and loads no categories.
 */
class TagLoadTask extends AsyncTask {
    final WriteBookSettingActivity activity;

    TagLoadTask(WriteBookSettingActivity activity) {
        this.activity = activity;
    }

    protected String fetchTags(String... params) {
        return HttpUtils.httpRequest(params[0]);
    }

    protected void onTagsLoaded(String response) {
        if (!TextUtils.isEmpty(response)) {
            activity.parseTags(response);
            activity.loadCategories();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchTags((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onTagsLoaded((String) result);
    }

    @Override
    protected void onPreExecute() {
        // dismissLoading runs before the request starts, and this task never shows a loading
        // dialog of its own.
        activity.dismissLoading();
    }
}
