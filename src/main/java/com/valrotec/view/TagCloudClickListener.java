/*
 * Click handler bound to one tag chip by index. A click removes the tag currently at that index,
 * if the index still falls inside the list.
 */
package com.valrotec.view;

import android.view.View;

class TagCloudClickListener implements View.OnClickListener {

    final TagCloudLinkView linkView;
    final int tagIndex;

    TagCloudClickListener(TagCloudLinkView view, int tagIndex) {
        this.linkView = view;
        this.tagIndex = tagIndex;
    }

    @Override
    public void onClick(View v) {
        if (tagIndex <= linkView.tags.size() - 1) {
            linkView.removeTag(linkView.tags.get(tagIndex));
        }
    }
}
