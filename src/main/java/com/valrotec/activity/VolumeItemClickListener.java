/*
 * Switches ChapterSorAcvity to the volume tapped in the popup list. It sets the volume id and
 * name, clears the chosen chapter, reloads the chapter lists and closes the popup.
 */
package com.valrotec.activity;

import android.view.View;
import android.widget.AdapterView;

import com.valrotec.data.model.VolumeModel;

class VolumeItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterSorAcvity activity;

    VolumeItemClickListener(ChapterSorAcvity activity) {
        this.activity = activity;
    }

    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {

        // The row id, not the position, indexes volumeIds, volumeNames and volumes.
        int index = (int) id;
        // Resetting to "0" means a later MoveChapterTask sends tcid "0" until a chapter is chosen
        // in the new volume.
        activity.previousChapterId = "0";
        activity.volumeId = activity.volumeIds.get(index);
        activity.chapterNameView.setText("");
        activity.volumeNameView.setText(activity.volumeNames.get(index));

        VolumeModel volume = activity.volumes.get(index);
        // 加载对应卷的章节列表
        if (volume != null) {
            activity.fillChapterLists(volume.getChapterList());
        }
        activity.dismissPopup(activity.popupWindow);
    }

}
