/*
 * Shows the fragment's loading dialog before the request and fetches the first url given to
 * execute on a background thread. Back on the main thread, it dismisses the dialog and hands the
 * raw reply to handleBookListResponse.
 */
package com.valrotec.fragment;

import android.os.AsyncTask;

import com.valrotec.util.HttpUtils;

/**
 * Loads the author's works list for WriteFragment. The fragment's loadTask is cleared when the
 * reply has been handled, so the next onResume loads the list again.
 */
class BookListTask extends AsyncTask<String, Void, String> {
   final WriteFragment fragment ;

   BookListTask(WriteFragment fragment) {
      this.fragment = fragment ;
   }

   @Override
   protected String doInBackground(String... url) {
      // Only url[0] is read; calling execute with no argument throws.
      return HttpUtils.httpRequest(url[0]);
   }

   @Override
   protected void onPreExecute() {
      fragment.showDialog(fragment.loadingDialog);
   }

   @Override
   protected void onPostExecute(String result) {
      fragment.dismissDialog(fragment.loadingDialog);
      // An empty reply, or one the fragment cannot show, leaves the empty or login view.
      fragment.handleBookListResponse(result);
      fragment.loadTask = null;
   }
}
