/*
 * Toggles a label in the book's tag cloud when an item in WriteBookSettingActivity's label grid is
 * tapped, and swaps the item's background to match. It then keeps the open-label view hidden while
 * any tag is chosen.
 */
package com.valrotec.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valrotec.R;

class LabelItemClickListener implements AdapterView.OnItemClickListener {
    final WriteBookSettingActivity activity;

    LabelItemClickListener(WriteBookSettingActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {

        // When four tags are already chosen, the tap changes no tag and shows the limit toast.
        if (4 == activity.tagCloud.getTags().size()) {
            activity.showToast(R.string.work_label_limit);

        } else {
            TextView textView = (TextView) view.findViewById(R.id.text_label);
            // Same paging offset as the other grids; for example, page 1, position 5 gives index
            // 17.
            int index = position + activity.currentPage * 12;
            String item = (String) activity.tagList.get(index);
            if (activity.tagCloud.getTags().contains(item)) {
                activity.tagCloud.removeTag(item);
                textView.setBackgroundResource(R.drawable.bg_label_bg);
            } else {
                activity.tagCloud.addTag(item);
                activity.tagCloud.layoutTags();
                textView.setBackgroundResource(R.drawable.bg_label_pressed);
            }
        }
        if (activity.tagCloud.getTags() != null) {
            int size = activity.tagCloud.getTags().size();
            if (size > 0) {
                // Reaching four tags closes the popup, because no further tag can be added.
                if (size == 4) {
                    activity.popupWindow.dismiss();
                }
                activity.findViewById(R.id.label_openlabel).setVisibility(View.GONE);
            } else {
                activity.findViewById(R.id.label_openlabel).setVisibility(View.VISIBLE);
            }
        }
    }
}
