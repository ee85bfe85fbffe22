/*
 * Fetches one URL in the background and acts on its JSON reply for the book shelf fragment, with
 * the loading dialog shown meanwhile. Code 0 shows the upload-success toast and hides the search
 * bar, and 10001 starts login with LOGIN_FOR_START_TOP. Other codes show the reply's msg, or a
 * network error when msg is empty.
 */
package com.valrotec.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.R;
import com.valrotec.util.HttpUtils;

import org.json.JSONObject;

class JsonRequestTask extends AsyncTask<String, Void, String> {
   final BookShelfFragment fragment ;

   JsonRequestTask(BookShelfFragment fragment) {
      this.fragment = fragment ;
   }

   @Override
   protected String doInBackground(String... url) {
      return HttpUtils.httpRequest(url[0]);
   }

   @Override
   protected void onPreExecute() {
      fragment.showDialog(fragment.loadingDialog);
   }

   protected void onPostExecute(String result) {
      fragment.dismissDialog(fragment.loadingDialog);

      try {
         if (TextUtils.isEmpty(result)) {
            fragment.showToastRes(R.string.network_error);
         } else {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code", -1);
            if (code == 0) {
               fragment.showToastRes(R.string.upload_outlines_success);
               fragment.hideSearchIfShowing();
            } else if (10001 == code) {
               fragment.startLoginForResult(BookShelfFragment.LOGIN_FOR_START_TOP);
            } else {
               String msg = json.optString("msg");
               if (TextUtils.isEmpty(msg)) {
                  msg = fragment.getResources().getString(R.string.network_error);
               }

               fragment.showToast(msg);
            }
         }
      } catch (Exception e) {
         // A reply that is not valid JSON only prints a trace, and no toast is shown.
         e.printStackTrace();
      }

      // Reset on every outcome so the fragment can start the next request.
      fragment.loadTask = null;
   }
}
