/*
 * Sends a shelf delete request for YunBookShelfActivity off the UI thread. onPreExecute shows
 * loading, doInBackground requests the URL in params[0] through sendDelete, and onPostExecute
 * hands the response to onDeleted. The raw AsyncTask types are cast back to String[] and String in
 * the overrides.
 */
package com.valrotec.activity;

import android.os.AsyncTask;

import com.valrotec.R;
import com.valrotec.util.HttpUtils;

class ShelfDeleteTask extends AsyncTask {
    final YunBookShelfActivity activity;

    ShelfDeleteTask(YunBookShelfActivity activity) {
        this.activity = activity;
    }

    protected String sendDelete(String... params) {
        return HttpUtils.httpRequest(params[0]);
    }

    /**
     * dismissLoading sits inside the try, so an exception from it or from the handler ends in one
     * toast. deleteTask is cleared either way.
     */
    protected void onDeleted(String response) {
        try {
            activity.dismissLoading();
            activity.handleDeleteResponse(response);
        } catch (Exception e) {
            activity.showToast(R.string.application_showlist_loadwebbook_exception);
            e.printStackTrace();
        }
        activity.deleteTask = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the array given to execute to be a String array.
        return sendDelete((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDeleted((String) result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }
}
