package com.valrotec.fragment;

import android.os.AsyncTask;

import com.valrotec.R;

class LoadCountTask extends AsyncTask<Object, Void, Integer> {
   final BookShelfFragment fragment ;

   LoadCountTask(BookShelfFragment fragment) {
      this.fragment = fragment ;
   }

   @Override
   protected Integer doInBackground(Object... params) {
      return fragment.getShelfCount();
   }

   @Override
   protected void onPreExecute() {
      fragment.showDialog(fragment.loadingDialog);
   }

   /**
    * The selected books leave the shelf, then the count left (getShelfCount) is inserted into
    * fav_count. The dialog opened in onPreExecute closes here.
    */
   protected void onPostExecute(Integer result) {
      fragment.shelfAdapter.removeSelectedBooks();
      fragment.showToast(String.format(fragment.activity.getString(R.string.fav_count), fragment.getShelfCount()));
      fragment.dismissDialog(fragment.loadingDialog);
      fragment.dismissMenu();
      fragment.hideSearchIfShowing();
   }
}
