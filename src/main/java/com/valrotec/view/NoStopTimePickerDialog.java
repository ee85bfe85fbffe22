/*
 * Holo-light, 24-hour time picker dialog whose onStop is empty, so the base dialog's stop handling
 * never runs.
 */
package com.valrotec.view;

import android.app.TimePickerDialog;
import android.content.Context;

public class NoStopTimePickerDialog extends TimePickerDialog {

    public NoStopTimePickerDialog(Context context,
            OnTimeSetListener callBack, int hourOfDay, int minute) {
        super(context, THEME_HOLO_LIGHT, callBack, hourOfDay, minute, true);
    }

    @Override
    protected void onStop() {
    }

}
