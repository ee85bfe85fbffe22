/*
 * Caches the views of one volume group row so recycled rows skip lookups.
 */
package com.valrotec.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class GroupViewHolder {
    public TextView titleView;
    TextView countView;
    public ImageButton editButton;
    public ImageView coverImage;
}
