/*
 * Caches the title and mark views of one chapter row for reuse by ChapterAdapter.
 */
package com.valrotec.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class ChapterHolder {
  TextView titleView;

  ImageView markView;

  final ChapterListPanel outer;

  ChapterHolder(final ChapterListPanel panel) {
    outer = panel;
  }
}
