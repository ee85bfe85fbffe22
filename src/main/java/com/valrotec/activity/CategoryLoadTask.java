/*
 * Uses a raw AsyncTask that hands work to typed helpers. doInBackground casts its params to
 * String[] and fetches the URL. onPostExecute casts the result back to a String and updates the
 * activity on the UI thread.
 */
package com.valrotec.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.util.HttpUtils;

/**
 * GETs the URL in params[0] and parses a non-empty body as categories before looking up
 * sub-categories. Loading is dismissed first, so an empty reply still clears it.
 */
class CategoryLoadTask extends AsyncTask {
    final WriteBookSettingActivity activity;

    CategoryLoadTask(WriteBookSettingActivity activity) {
        this.activity = activity;
    }

    protected String fetchCategories(String... params) {
        return HttpUtils.httpRequest(params[0]);
    }

    protected void onCategoriesLoaded(String response) {
        activity.dismissLoading();
        if (!TextUtils.isEmpty(response)) {
            // Sub-categories are looked up only after the categories have been parsed, and never
            // for an empty reply.
            activity.parseCategories(response);
            activity.findSubCategories();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchCategories((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onCategoriesLoaded((String) result);
    }
}
