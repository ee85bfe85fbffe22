package com.valrotec.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.util.HttpUtils;

/**
 * GETs the URL in params[0] and parses a non-empty body as categories before looking up
 * sub-categories. Loading is dismissed first, so an empty reply still clears it.
 */
class ContentDecodeRefreshTask extends AsyncTask {
    final WriteBookSettingActivity activity;

    ContentDecodeRefreshTask(WriteBookSettingActivity activity) {
        this.activity = activity;
    }

    protected String decodeContent(String... params) {
        return HttpUtils.httpRequest(params[0]);
    }

    protected void applyDecodedContent(String response) {
        activity.dismissLoading();
        if (!TextUtils.isEmpty(response)) {
            activity.parseCategories(response);
            activity.findSubCategories();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return decodeContent((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyDecodedContent((String) result);
    }
}
