/*
 * Caches the three text views of one bookmark row so a reused row skips findViewById.
 */
package com.valrotec.activity;

import android.widget.TextView;

final class BookmarkHolder {
  TextView nameView;

  TextView timeView;

  TextView pageView;

  final ChapterListPanel outer;

  BookmarkHolder(final ChapterListPanel panel) {
    outer = panel;
  }
}
