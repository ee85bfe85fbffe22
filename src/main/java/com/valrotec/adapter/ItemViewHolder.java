/*
 * Caches the views of one work row, including its swipe menu, so recycled rows skip lookups.
 */
package com.valrotec.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ItemViewHolder {
    TextView statusView;
    TextView authorView;
    TextView nameView;
    TextView timeView;
    ImageView coverView;
    ImageView statusIcon;
    LinearLayout swipeMenu;
}
