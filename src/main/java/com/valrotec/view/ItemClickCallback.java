/*
 * Receives a built popup's content view and its layout resource id.
 */
package com.valrotec.view;

import android.view.View;

public interface ItemClickCallback {
    void onItemClick(View view, int layoutResId);
}
