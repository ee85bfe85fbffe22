/*
 * Holo-light date picker dialogs whose onStop is left empty, so the base dialog's stop handling
 * never runs. The four-argument constructor fixes the day at 1 and hides the third child of the
 * picker's inner container. The five-argument one keeps the full picker.
 */
package com.valrotec.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;

public class NoStopDatePickerDialog extends DatePickerDialog {

    public NoStopDatePickerDialog(Activity context, OnDateSetListener callBack, int year, int monthOfYear) {
        super(context, THEME_HOLO_LIGHT, callBack, year, monthOfYear, 1);
        // Walks two levels down from the DatePicker to the container whose children are the picker
        // columns.
        ViewGroup datePicker = (ViewGroup)((ViewGroup)this.getDatePicker().getChildAt(0)).getChildAt(0);
        datePicker.getChildAt(2).setVisibility(View.GONE);
    }

    public NoStopDatePickerDialog(Activity context, OnDateSetListener callBack, int year, int monthOfYear,int dayOfMonth) {
        super(context, THEME_HOLO_LIGHT, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onStop() {
    }

}
