/*
 * Shows the owning panel's chapter directory in a ListView, one reusable row per DirectoryModel.
 * getView hides the mark icon and then lets applyReadStyle choose the title color and icon, using
 * the panel's read keys and current chapter.
 */
package com.valrotec.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.data.model.DirectoryModel;

class ChapterAdapter extends BaseAdapter {
  final ChapterListPanel outer;

  ChapterAdapter(final ChapterListPanel panel) {
    super();
    outer = panel;
  }

  /**
   * Unread rows get the dim color. Read rows get the normal text color, or a fixed color literal
   * when isCurrentChapter matches. A getIsVip value of exactly "1" shows the mark, with
   * month_sale_icon for unread rows and ic_new for read ones.
   */
  private void applyReadStyle(final ChapterHolder holder, final DirectoryModel model,
      final boolean read) {
    if (!read) {
      if (TextUtils.equals("1", model.getIsVip())) {
        holder.markView.setVisibility(View.VISIBLE);
        holder.markView.setBackgroundResource(R.drawable.month_sale_icon);
      }
      holder.titleView.setTextColor(outer.dimColor);
    } else {
      if (!outer.isCurrentChapter(model.getCid())) {
        holder.titleView.setTextColor(outer.textColor);
      } else {
        holder.titleView.setTextColor(0xff0000cf);
      }
      if (TextUtils.equals("1", model.getIsVip())) {
        holder.markView.setVisibility(View.VISIBLE);
        holder.markView.setBackgroundResource(R.drawable.ic_new);
      }
    }
  }

  @Override public int getCount() {
    return outer.chapters == null ? 0 : outer.chapters.size();
  }

  @Override public Object getItem(final int position) {
    return outer.chapters.get(position);
  }

  @Override public long getItemId(final int position) {
    return position;
  }

  @Override public View getView(final int position, final View convertView, final ViewGroup parent) {
    ChapterHolder holder;
    View view = convertView;
    if (view == null) {
      holder = new ChapterHolder(outer);
      view = View.inflate(outer.context, R.layout.directory_item_read_status, null);
      holder.titleView = (TextView) view.findViewById(R.id.name);
      holder.markView = (ImageView) view.findViewById(R.id.item_need_pay);
      view.setTag(holder);
    } else {
      holder = (ChapterHolder) view.getTag();
    }
    DirectoryModel model = outer.chapters.get(position);
    // A chapter counts as read when readKeys holds the book id and chapter id joined with no
    // separator, e.g. book "12" and chapter "7" give "127".
    boolean read = outer.readKeys.contains(outer.bookId + model.getCid());
    holder.titleView.setText(model.getChapterName());
    // Hidden first because applyReadStyle only ever makes the mark visible; without this a reused
    // row would keep the previous chapter's icon.
    holder.markView.setVisibility(View.GONE);
    applyReadStyle(holder, model, read);
    view.setBackgroundDrawable(position % 2 == 1 ? outer.oddBackground : outer.evenBackground);
    return view;
  }
}
