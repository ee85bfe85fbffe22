/*
 * Holds the views of one font row plus the FontSelectActivity it belongs to; only the activity
 * reference is set at construction.
 */
package com.valrotec.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class FontSelectHolder {

    TextView fontNameView;
    ImageView selectedIcon;
    TextView previewView;
    Button selectButton;
    TextView fontSizeView;

    final FontSelectActivity activity;

    FontSelectHolder(final FontSelectActivity activity) {
        this.activity = activity;
    }
}
