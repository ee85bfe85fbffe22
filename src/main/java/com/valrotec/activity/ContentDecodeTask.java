package com.valrotec.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.util.HttpUtils;

/**
 * GETs the URL in params[0]. A non-empty body is parsed as tags and the tag list is reloaded,
 * while an empty body leaves the list as is.
 */
class ContentDecodeTask extends AsyncTask {
    final WriteBookSettingActivity activity;

    ContentDecodeTask(WriteBookSettingActivity activity) {
        this.activity = activity;
    }

    protected String decodeContent(String... params) {
        return HttpUtils.httpRequest(params[0]);
    }

    protected void applyDecodedContent(String response) {
        if (!TextUtils.isEmpty(response)) {
            activity.parseTags(response);
            activity.loadTagList();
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

    @Override
    protected void onPreExecute() {
        activity.dismissLoading();
    }
}
