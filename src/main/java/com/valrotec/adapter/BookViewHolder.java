/*
 * Caches one book row's views so recycled rows skip findViewById.
 */
package com.valrotec.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class BookViewHolder {
	
	TextView titleText;
	TextView statsText;
	TextView lastUpdateText;
	ImageView coverImage;

	ImageView statusBadge;
}
