/*
 * Builds the shelf instruction popup on a worker thread, then posts message 3 to the fragment's
 * handler so the popup is shown there. The popup is as wide as the screen and as tall as the
 * screen minus the status bar. It closes on an outside touch, and its view answers the confirm
 * click and the back key.
 */
package com.valrotec.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valrotec.R;
import com.valrotec.util.ScreenUtil;

class PopupInitThread extends Thread {
   final BookShelfFragment fragment ;

   PopupInitThread(BookShelfFragment fragment) {
      this.fragment = fragment ;
   }

   @Override
   public void run() {
      fragment.popupView = View.inflate(fragment.getActivity(), R.layout.popup_instruction, null);
      LinearLayout.LayoutParams instructionParams = (LinearLayout.LayoutParams) fragment.popupView.findViewById(R.id.ll_shelf_instructions)
              .getLayoutParams();
      // Moves the instruction block below the status bar; for example, a 24-pixel status bar and a
      // 10-pixel margin give 34.
      instructionParams.topMargin = ScreenUtil.getStatusBarHeight(fragment.activity) + instructionParams.topMargin;
      fragment.popupView.findViewById(R.id.text_know).setOnClickListener(new PopupDismissListener(this));
      int statusHeight = ScreenUtil.getStatusBarHeight(fragment.getActivity());
      fragment.tipPopup = new PopupWindow(fragment.popupView, ScreenUtil.getScreenWidth(fragment.getActivity()), ScreenUtil.getScreenHeight(fragment.getActivity()) - statusHeight, true);
      fragment.tipPopup.setOutsideTouchable(true);
      fragment.popupView.setFocusableInTouchMode(true);
      fragment.popupView.setOnKeyListener(new PopupKeyListener(this));
      fragment.handler.sendEmptyMessage(3);
   }
}
