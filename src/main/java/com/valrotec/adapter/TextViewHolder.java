/*
 * Caches the single label of a PagedStringAdapter row between binds.
 */
package com.valrotec.adapter;

import android.widget.TextView;

class TextViewHolder {

    TextView label;
}
