/*
 * Fetches a book list for YunBookShelfActivity from the URL passed as the first argument, and
 * passes the reply to handleBookListResponse on the main thread.
 */
package com.valrotec.activity;

import android.os.AsyncTask;

import com.valrotec.R;
import com.valrotec.util.HttpUtils;

class ShelfRefreshTask extends AsyncTask {
    final YunBookShelfActivity activity;

    ShelfRefreshTask(YunBookShelfActivity activity) {
        this.activity = activity;
    }

    protected String fetchBookList(String... params) {
        return HttpUtils.httpRequest(params[0]);
    }

    /**
     * Any exception from handling the reply becomes a toast, and refreshing and listTask are reset
     * either way.
     */
    protected void onShelfRefreshed(String response) {
        activity.loadingMore = false;
        activity.dismissLoading();
        try {
            activity.handleBookListResponse(response);
        } catch (Exception e) {
            activity.showToast(R.string.application_showlist_loadwebbook_exception);
            e.printStackTrace();
        }
        activity.refreshing = false;
        activity.listTask = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchBookList((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onShelfRefreshed((String) result);
    }

    @Override
    protected void onPreExecute() {
        // While loadingMore is set, no loading indicator is shown; the flag is cleared when the
        // reply arrives.
        if (!activity.loadingMore)
            activity.showLoading();
    }
}
