/*
 * Feeds the owning ChapterListPanel's bookmarks to a ListView, reading that panel's list, context
 * and backgrounds on every call, so it always shows whatever list the panel holds now. Rows come
 * from the bookmark_item layout and are reused through a BookmarkHolder kept as the view's tag.
 */
package com.valrotec.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.data.model.BookMark;

class BookmarkAdapter extends BaseAdapter {
  final ChapterListPanel outer;

  BookmarkAdapter(final ChapterListPanel panel) {
    super();
    outer = panel;
  }

  @Override public int getCount() {
    // A null list counts as empty, so the adapter can be attached before any bookmarks have
    // loaded.
    return outer.bookmarks == null ? 0 : outer.bookmarks.size();
  }

  @Override public Object getItem(final int position) {
    return outer.bookmarks.get(position);
  }

  @Override public long getItemId(final int position) {
    return position;
  }

  @Override public View getView(final int position, final View convertView, final ViewGroup parent) {
    BookmarkHolder holder;
    View view = convertView;
    if (view == null) {
      holder = new BookmarkHolder(outer);
      view = View.inflate(outer.context, R.layout.bookmark_item, null);
      holder.nameView = (TextView) view.findViewById(R.id.name);
      holder.timeView = (TextView) view.findViewById(R.id.add_time);
      holder.pageView = (TextView) view.findViewById(R.id.page);
      view.setTag(holder);
    } else {
      holder = (BookmarkHolder) view.getTag();
    }
    BookMark bookmark = outer.bookmarks.get(position);
    holder.timeView.setText(bookmark.getDate());
    holder.nameView.setText(bookmark.getChapterName());
    holder.pageView.setText(bookmark.getCurrentPageContentValue());
    // Position 3 gets oddBackground and position 4 gets evenBackground; the background is set on
    // every bind because a reused view keeps the last row's background.
    view.setBackgroundDrawable(position % 2 == 1 ? outer.oddBackground : outer.evenBackground);
    return view;
  }
}
