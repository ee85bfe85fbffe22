/*
 * Click handler for the instruction popup's confirm view: it closes the shelf fragment's tip popup
 * and makes it non-focusable again.
 */
package com.valrotec.fragment;

import android.view.View;

class PopupDismissListener implements View.OnClickListener {
   final PopupInitThread initThread;

   PopupDismissListener(PopupInitThread initThread) {
      this.initThread = initThread;
   }

   @Override
   public void onClick(View v) {
      initThread.fragment.tipPopup.dismiss();
      initThread.fragment.tipPopup.setFocusable(false);
   }
}
