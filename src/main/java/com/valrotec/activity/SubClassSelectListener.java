/*
 * Records a subclass chosen from WriteActivity's paged popup and keeps the top-level class chosen
 * earlier through ClassSelectListener.
 */
package com.valrotec.activity;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class SubClassSelectListener implements AdapterView.OnItemClickListener {
    final WriteActivity activity;

    final List items;

    SubClassSelectListener(final WriteActivity activity,
                           final List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Items are twelve per page, so position 2 on page 1 picks items index 14; the id is then
        // looked up by that name in the classMap that the top-level choice set.
        activity.classNames = new Pair<String, String>(activity.classNames.first,
                (String) items.get(activity.currentPage * 12 + position));
        activity.classIds = new Pair<String, String>(activity.classIds.first,
                activity.classMap.get(activity.classNames.second));
        activity.subClassView.setText(activity.classNames.second);
        activity.popupWindow.dismiss();
    }
}
