package com.valrotec.activity;

import android.view.View;

class ThemeClickListener implements View.OnClickListener {
    final ReaderActivity activity;
    final View view;

    ThemeClickListener(ReaderActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // An id that is not listed leaves readMode at 0, and that value is still applied and
        // shown.
        int readMode = 0;
        // theme buttons by view id
        switch (v.getId()) {
            case 2131296671:
                readMode = 6;
                break;
            case 2131296673:
                readMode = 3;
                break;
            case 2131296675:
                readMode = 5;
                break;
            case 2131296679:
                readMode = 2;
                break;
            case 2131296681:
                readMode = 7;
                break;
            case 2131296683:
                readMode = 8;
                break;
            case 2131296685:
                readMode = 4;
                break;
            default:
                break;
        }

        activity.setReadMode(readMode);
        // The stored panel view is passed so the selected state is updated in the same panel.
        activity.updateReadModeState(view, readMode);
    }
}
