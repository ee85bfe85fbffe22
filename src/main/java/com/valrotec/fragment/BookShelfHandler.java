/*
 * Runs the numeric messages that worker threads post for the book shelf fragment on the thread
 * this handler is bound to, where the views can be changed. Code 1 refreshes the shelf, 2 redraws
 * the adapter, 3 shows the instruction popup and records that it was shown, 4 opens the reader and
 * 5 calls onSyncTime. Any other code is ignored.
 */
package com.valrotec.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.valrotec.activity.ReaderActivity;
import com.valrotec.util.Logger;
import com.valrotec.util.PrefUtils;

class BookShelfHandler extends Handler {
   final BookShelfFragment fragment ;

   BookShelfHandler(BookShelfFragment fragment) {
      this.fragment = fragment ;
   }

   @Override
   public void handleMessage(Message msg) {
      switch (msg.what) {
         case 1:
            fragment.refreshShelf();
            break;
         case 2:
            fragment.shelfAdapter.notifyDataSetChanged();
            break;
         case 3:
            try {
               fragment.tipPopup.setFocusable(true);
               // Any exception while showing the popup skips the preference write below and is
               // only logged.
               fragment.tipPopup.showAtLocation((View) fragment.getActivity().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
               PrefUtils.putBoolean(fragment.getActivity(), fragment.instructionKey, true);
            } catch (Exception e) {
               e.printStackTrace();
               Logger.debug(fragment.TAG, "SHOW_INSTRUCTION_DIALOG Exception: " + Log.getStackTraceString(e));
            }
            break;
         case 4:
            Intent intent = new Intent(fragment.activity, ReaderActivity.class);
            fragment.activity.startActivity(intent);
            break;
         case 5:
            fragment.onSyncTime();
            break;
         default:
            break;
      }
   }
}
