/*
 * Holds the nested chapter ListView for one volume's child row.
 */
package com.valrotec.adapter;

import android.widget.ListView;

public class ChildViewHolder {
    public ListView listView;
}
