/*
 * Records the sub-category tapped in WriteBookSettingActivity's grid, looks up its id by name in
 * subCategoryMap, shows the name and closes the popup.
 */
package com.valrotec.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class SubCategoryClickListener implements AdapterView.OnItemClickListener {
    final WriteBookSettingActivity activity;
    final List items;

    SubCategoryClickListener(WriteBookSettingActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {

        // items holds the full list, so the position is offset by currentPage * 12.
        activity.nClassName = (String) items.get(position +
                activity.currentPage * 12);
        activity.nClassId = (String) activity.subCategoryMap.get(activity.nClassName);
        activity.subCategoryText.setText(activity.nClassName);
        activity.popupWindow.dismiss();
    }
}
