/*
 * Background task that fetches a chapter draft's content for WriteChapterActivity. A loading
 * indicator shows first, the signed GET runs off the main thread, and the reply goes to
 * handleChapterLoadResponse.
 */
package com.valrotec.activity;

import android.os.AsyncTask;

import com.valrotec.data.ApiUrls;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;

class ChapterContentLoadTask extends AsyncTask {
    final WriteChapterActivity activity;

    ChapterContentLoadTask(WriteChapterActivity activity) {
        this.activity = activity;
    }

    /**
     * arguments[0] fills the third format slot of DRAFT_CONTENT_URL, after the token and bid, and
     * the formatted URL is signed before the request is sent.
     */
    protected String loadChapterContent(String... arguments) {
        String apiUrl = String.format(ApiUrls.DRAFT_CONTENT_URL,
                activity.getAccessToken(), activity.bid, arguments[0], activity.getUid());
        String encodedUrl = ParamEncoder.signUrl(apiUrl);

        return HttpUtils.httpRequest(encodedUrl);
    }

    protected void onChapterContentLoaded(String response) {
        activity.dismissLoading();
        activity.handleChapterLoadResponse(response);
        // Drops the activity's reference to this task once the reply has been handled.
        activity.chapterLoadTask = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadChapterContent((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onChapterContentLoaded((String) result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
