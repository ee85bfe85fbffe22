/*
 * Applies a top-level category picked from WriteActivity's paged popup grid and resets any
 * subclass choice.
 */
package com.valrotec.activity;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.valrotec.data.model.WriteClassificationModel;

class ClassSelectListener implements AdapterView.OnItemClickListener {
    final WriteActivity activity;

    ClassSelectListener(final WriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Items are paged twelve at a time, so position 3 on page 2 maps to classList index 27.
        activity.selectedClass = (WriteClassificationModel) activity.classList.get(activity.currentPage * 12
                + position);
        // The second entries of both pairs stay null, and the subclass text stays empty, until
        // SubClassSelectListener records a subclass from the new classMap.
        activity.classIds = new Pair<String, String>(
                activity.selectedClass.getFirstClassId(), null);
        activity.classNames = new Pair<String, String>(
                activity.selectedClass.getFirstClassName(), null);
        activity.topClassView.setText(activity.selectedClass.getFirstClassName());
        activity.subClassView.setText("");
        activity.classMap = activity.selectedClass.getSecondClassMap();
        activity.popupWindow.dismiss();
    }
}
