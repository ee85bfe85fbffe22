/*
 * Volume edits receive the tapped view; chapter actions receive volume and chapter indexes, as
 * passed through by the nested chapter adapter.
 */
package com.valrotec.callback;

import android.view.View;

public interface VolumeEditListener {
    void editVolumeItem(View v);
    void sortChapters(int volumeIndex, int chapterIndex);
    void deleteChapter(int volumeIndex, int chapterIndex);
    void publishChapter(int volumeIndex, int chapterIndex);
    void editChapter(int volumeIndex, int chapterIndex);
}
