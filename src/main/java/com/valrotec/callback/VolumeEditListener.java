package com.valrotec.callback;

import android.view.View;

/**
 * Volume edit events. editVolumeItem receives the edit button, tagged with its group position.
 */
public interface VolumeEditListener {
    void editVolumeItem(View v);
    void onItemInserted(int posFrom, int count);
    void onItemRemoved(int posFrom, int count);
    void onItemMoved(int from, int to);
    void onItemSwiped(int index, int direction);
}
