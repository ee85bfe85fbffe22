/*
 * Fetches the feedback reply JSON in the background and, on the UI thread, hands it to
 * FeedbackManager. It then reloads the stored feedback list and clears the manager's loading flag
 * and task reference, so the next loadFeedback call can start a new request.
 */
package com.valrotec.data;

import android.os.AsyncTask;

import com.valrotec.util.HttpUtils;

class FeedbackLoadTask extends AsyncTask {

    final FeedbackManager owner;

    FeedbackLoadTask(FeedbackManager manager) {
        owner = manager;
    }

    /**
     * Uses only the first argument, the signed URL built by FeedbackManager.buildLoadUrl.
     */
    protected String requestInBackground(String... params) {
        return HttpUtils.httpRequest(params[0]);
    }

    /**
     * Replies have to be written by parseFeedbackReplies before getFeedbacks reloads from the DAO,
     * or the new replies would be missing from the list.
     */
    protected void onFeedbackLoaded(String result) {
        this.owner.parseFeedbackReplies(result);
        this.owner.getFeedbacks();
        this.owner.isLoading = false;
        this.owner.loadTask = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onFeedbackLoaded((String) result);
    }
}
