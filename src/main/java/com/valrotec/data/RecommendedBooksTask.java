/*
 * Makes one signed request for the recommended-books url on a background thread and passes the raw
 * reply text to the owning Bookshelf.
 */
package com.valrotec.data;

import android.os.AsyncTask;

import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;

/**
 * Fetches the recommended-books JSON in the background and hands it to loadBooksFromJson on the
 * main thread, where an empty result is ignored.
 */
class RecommendedBooksTask extends AsyncTask<String, Void, String> {
    RecommendedBooksTask(Bookshelf bookshelf) {
        this.bookshelf = bookshelf;
    }

    @Override
    protected String doInBackground(String... params) {
        return HttpUtils.httpRequest(ParamEncoder.signUrl(ApiUrls.RECOMMENDED_BOOKS_URL));
    }

    @Override
    protected void onPostExecute(String result) {
        // onPostExecute runs on the main thread, so the shelf receives the reply on the same
        // thread as its views.
        bookshelf.loadBooksFromJson(result);
        super.onPostExecute(result);
    }

    final Bookshelf bookshelf;
}
