/*
 * Back-key handler for the instruction popup's view. A back key closes the popup if it is showing
 * and is reported as consumed. Every other key returns false and passes on.
 */
package com.valrotec.fragment;

import android.view.KeyEvent;
import android.view.View;

class PopupKeyListener implements View.OnKeyListener {
   final PopupInitThread initThread;

   PopupKeyListener(PopupInitThread initThread) {
      this.initThread = initThread;
   }

   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
      boolean isKeyBack = false;
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         isKeyBack = true;
         if (initThread.fragment.tipPopup != null && initThread.fragment.tipPopup.isShowing()) {
            initThread.fragment.tipPopup.dismiss();
            initThread.fragment.tipPopup.setFocusable(false);
         }
      }

      return isKeyBack;
   }
}
