package com.anarchy.classify.simple;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the ViewHolder of com.anarchy.classify's simple adapter: a plain RecyclerView holder.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
