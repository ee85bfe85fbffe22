/*
 * Lists FontSelectActivity's fonts behind a leading reset row, so position p shows fonts.get(p -
 * 1). Each bind records in holderFontIds which font a row holder shows; DownloadReceiver looks
 * rows up through findHolder, and notifyDataSetChanged clears the map so later binds refill it.
 * Every select button carries its font as tag and sends clicks to the activity.
 */
package com.valrotec.activity;

import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.service.DownloadFileService;
import com.valrotec.util.ImageLoader;

import java.util.HashMap;
import java.util.Map;

class FontListAdapter extends BaseAdapter {
  final FontSelectActivity outer;

  /**
   * A recycled holder is overwritten by put, so one holder never maps to two fonts.
   */
  private HashMap<Object, Integer> holderFontIds = new HashMap<>();

  FontListAdapter(final FontSelectActivity activity) {
    super();
    outer = activity;
  }

  /**
   * Linear scan of the values; returns the first holder bound to the id, or null when no bound row
   * shows it.
   */
  public FontSelectHolder findHolder(final int fontId) {
    if (holderFontIds == null || holderFontIds.size() == 0) {
      return null;
    }
    for (Map.Entry<Object, Integer> entry : holderFontIds.entrySet()) {
      if (entry.getValue().equals(fontId)) {
        return (FontSelectHolder) entry.getKey();
      }
    }
    return null;
  }

  @Override public int getCount() {
    // A null or empty list gives no rows, not even the reset row; otherwise there is one extra
    // row, e.g. 5 fonts give 6 rows.
    return outer.fonts == null || outer.fonts.size() == 0 ? 0 : outer.fonts.size() + 1;
  }

  @Override public Object getItem(final int position) {
    return outer.fonts == null || position == 0 ? null : outer.fonts.get(position - 1);
  }

  @Override public long getItemId(final int position) {
    return position;
  }

  @Override public View getView(final int position, final View convertView, final ViewGroup parent) {
    FontSelectHolder holder;
    View view = convertView;
    // the first row holds the reset button
    if (position == 0) {
      // The reset row is inflated anew on every bind, replacing the activity's resetButton each
      // time.
      view = View.inflate(outer, R.layout.font_reset, null);
      outer.resetButton = (Button) view.findViewById(R.id.reset);
      outer.resetButton.setOnClickListener(outer);
      outer.updateResetButton();
    } else {
      // the reset row's view carries no holder, so a recycled one is inflated afresh as well
      if (view == null || view.getTag() == null) {
        holder = new FontSelectHolder(outer);
        view = View.inflate(outer, R.layout.font_select_item, null);
        holder.fontNameView = (TextView) view.findViewById(R.id.name);
        holder.fontSizeView = (TextView) view.findViewById(R.id.font_size);
        holder.selectedIcon = (ImageView) view.findViewById(R.id.selected_icon);
        holder.selectButton = (Button) view.findViewById(R.id.delete_font);
        holder.previewView = (TextView) view.findViewById(R.id.font_preview);
        view.setTag(holder);
      } else {
        holder = (FontSelectHolder) view.getTag();
      }
      outer.pendingFont = outer.fonts.get(position - 1);
      holderFontIds.put(holder, outer.pendingFont.getId());
      holder.fontNameView.setText(outer.pendingFont.getName());
      holder.previewView.setText("下载次数：" + String.valueOf(outer.pendingFont.getDownloadCount()));
      ImageLoader.getInstance().load(outer, outer.pendingFont.getPreviewUrl(), holder.selectedIcon, R.drawable.def_cover);
      // Sizes are kept in KB and scaled to bytes for formatting, e.g. 2048 is passed as 2097152.
      String fileSize = Formatter.formatFileSize(outer, outer.pendingFont.getSize() * 1024L);
      holder.fontSizeView.setText("大小: " + fileSize);
      // Checked in order: the active font (file name equals selectedFontId) gets a disabled button
      // and enables reset; a downloaded font offers setting; a font with no running download
      // offers select; otherwise the running download shows its percent.
      if (TextUtils.equals(outer.pendingFont.getFileName(), outer.selectedFontId)) {
        holder.selectButton.setText(R.string.cancelled);
        holder.selectButton.setTextColor(outer.getResources().getColor(
            R.color.text_disabled));
        holder.selectButton.setBackgroundResource(R.drawable.ic_grid_more);
        holder.selectButton.setEnabled(false);
        outer.resetButton.setTextColor(outer.getResources().getColor(R.color.text_normal));
        outer.resetButton.setBackgroundResource(R.drawable.border_selector);
        outer.resetButton.setEnabled(true);
      } else if (outer.pendingFont.isDownloaded()) {
        holder.selectButton.setText(R.string.cancelSetting);
        holder.selectButton.setBackgroundResource(R.drawable.border_selector);
        holder.selectButton.setEnabled(true);
        holder.selectButton.setTextColor(outer.getResources().getColor(R.color.text_normal));
      } else if (!DownloadFileService.isTaskRunning(outer.pendingFont.getDownLoadUrl())) {
        holder.selectButton.setBackgroundResource(R.drawable.border_selector);
        holder.selectButton.setText(R.string.select);
        holder.selectButton.setEnabled(true);
        holder.selectButton.setTextColor(outer.getResources().getColor(R.color.text_normal));
      } else {
        long totalSize = outer.pendingFont.getSize();
        long curSize = outer.pendingFont.getDownloadedSize();
        // E.g. 300 of 1200 KB gives 300 * 100 / 1200 = 25, shown as "  25%".
        long percent = curSize * 100 / totalSize;
        holder.selectButton.setBackgroundResource(R.drawable.border_selector);
        holder.selectButton.setText("  " + percent + "%");
        holder.selectButton.setEnabled(false);
        holder.selectButton.setTextColor(outer.getResources().getColor(R.color.text_normal));
      }
      holder.selectButton.setTag(outer.pendingFont);
      holder.selectButton.setOnClickListener(outer);
    }
    return view;
  }

  @Override public void notifyDataSetChanged() {
    holderFontIds.clear();
    super.notifyDataSetChanged();
  }
}
