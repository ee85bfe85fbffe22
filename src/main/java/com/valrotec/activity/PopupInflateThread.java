/*
 * Builds the auto-read control panel on a separate thread and hands it to the reader. The layout
 * is inflated, both of its buttons report clicks to the activity, and the tip text is filled in.
 * The full-screen popup is then stored in activity.autoReadPopup, and message 11 asks
 * ReaderHandler to show it.
 */
package com.valrotec.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrotec.R;

class PopupInflateThread extends Thread {
    final ReaderActivity activity;

    PopupInflateThread(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final View layout = View.inflate(activity, R.layout.ycbs_layout_auto_read_panel, null);

        layout.findViewById(R.id.ycbls_manual_turn_page).setOnClickListener(activity);
        layout.findViewById(R.id.ycbs_auto_read_panel_stop).setOnClickListener(activity);

        // The format placeholder is filled with the literal "30".
        final String autoReadTips = String.format(activity.getString(R.string.auto_read_tips_stop), "30");
        ((TextView) layout.findViewById(R.id.ycbs_auto_read_panel_tips)).setText(autoReadTips);

        // The popup is created focusable, then made non-focusable before it is shown.
        activity.autoReadPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        activity.autoReadPopup.setFocusable(false);

        // Sent only after autoReadPopup is assigned, because ReaderHandler case 11 reads that
        // field to show the popup.
        activity.handler.sendEmptyMessage(11);
    }
}
