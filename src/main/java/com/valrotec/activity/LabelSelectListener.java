/*
 * Toggles labels picked in WriteActivity's paged label popup into the tag cloud, allowing at most
 * four.
 */
package com.valrotec.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valrotec.R;

class LabelSelectListener implements AdapterView.OnItemClickListener {
    final WriteActivity activity;

    LabelSelectListener(final WriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Once four tags are chosen, every click only shows the limit toast, including a click on
        // a label that is already chosen.
        if (4 == activity.tagCloud.getTags().size()) {
            activity.showToast(R.string.tags_at_most);
        } else {
            TextView addBtn = (TextView) view
                    .findViewById(R.id.text_label);
            // Labels are paged twelve per page, so position 5 on page 1 is labelList index 17.
            String label = activity.labelList.get(activity.currentPage
                    * 12 + position);
            if (activity.tagCloud.getTags().contains(label)) {
                activity.tagCloud.removeTag(label);
                addBtn.setBackgroundResource(R.drawable.bg_label_bg);
            } else {
                // Adding re-lays out the cloud and marks the cell pressed; removing only restores
                // the cell's normal background.
                activity.tagCloud.addTag(label);
                activity.tagCloud.layoutTags();
                addBtn.setBackgroundResource(R.drawable.bg_label_pressed);
            }
        }

        if (activity.tagCloud.getTags() != null) {
            int labelCnt = activity.tagCloud.getTags().size();
            // Reaching four tags closes the popup; the hint stays hidden while any tag is chosen
            // and shows again when none remain.
            if (labelCnt > 0) {
                if (labelCnt == 4) {
                    activity.popupWindow.dismiss();
                }
                activity.findViewById(R.id.label_hint).setVisibility(View.GONE);
            } else {
                activity.findViewById(R.id.label_hint)
                        .setVisibility(View.VISIBLE);
            }
        }
    }
}
