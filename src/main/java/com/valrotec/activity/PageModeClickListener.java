/*
 * Handles the four page-direction buttons: each one sets a layout style code on the activity and
 * updates the mode icons in the given view. Only the top-to-bottom choice also closes this popup
 * and opens the margin popup. Unknown ids do nothing.
 */
package com.valrotec.activity;

import android.view.View;
import android.widget.PopupWindow;

import com.valrotec.R;

class PageModeClickListener implements View.OnClickListener {
    final ReaderActivity activity;
    final View view;
    final PopupWindow window;

    PageModeClickListener(ReaderActivity activity, View view, PopupWindow window) {
        this.activity = activity;
        this.view = view;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ycbs_left_to_right:
                // Codes used here: left-to-right 3, right-to-left 1, top-to-bottom 4,
                // bottom-to-top 2.
                activity.setLayoutStyle(3);
                activity.updatePageModeImageView(view, 3);

                break;
            case R.id.ycbs_right_to_left:
                activity.setLayoutStyle(1);
                activity.updatePageModeImageView(view, 1);
                break;
            case R.id.ycbs_top_to_bottom:
                activity.setLayoutStyle(4);
                activity.updatePageModeImageView(view, 4);
                // The popup is dismissed and made non-focusable before the margin popup is shown,
                // so the margin popup does not appear over it.
                window.dismiss();
                window.setFocusable(false);
                activity.showMarginPopup();
                break;
            case R.id.ycbs_bottom_to_top:
                activity.setLayoutStyle(2);
                activity.updatePageModeImageView(view, 2);
                break;
            default:
                break;
        }
    }
}
