/*
 * Handles a tap in WriteBookSettingActivity's top-level category grid by storing the chosen
 * category, showing its name, loading its sub-category map, clearing any earlier sub-category and
 * closing the popup.
 */
package com.valrotec.activity;

import android.view.View;
import android.widget.AdapterView;

import com.valrotec.data.model.WriteClassificationModel;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final WriteBookSettingActivity activity;

    CategoryItemClickListener(WriteBookSettingActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {

        // The grid shows one page of the full list, so the tapped position is offset by
        // currentPage * 12; for example, page 2, position 3 reads index 27.
        activity.selectedCategory = (WriteClassificationModel) activity.categories.get(
                position + activity.currentPage * 12);

        activity.tClassId = activity.selectedCategory.getFirstClassId();
        activity.tClassName = activity.selectedCategory.getFirstClassName();
        activity.categoryText.setText(activity.tClassName);

        // The sub-category text, id and name are reset so that a sub-category from the previous
        // category is not kept with the new one.
        activity.subCategoryText.setText("");
        activity.subCategoryMap = activity.selectedCategory.getSecondClassMap();
        activity.nClassId = null;
        activity.nClassName = null;

        activity.popupWindow.dismiss();
    }
}
