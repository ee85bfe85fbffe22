/*
 * Keeps FontSelectActivity's rows and font models in step with the download service's finish and
 * progress broadcasts, each carrying the font id in "arg". The visible row is found through
 * findHolder, and the model comes from that row's button tag or, when the row is off screen, from
 * fontManager, so hidden fonts still track their downloaded size.
 */
package com.valrotec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrotec.R;
import com.valrotec.data.model.FontStyleModel;

class DownloadReceiver extends BroadcastReceiver {
  final FontSelectActivity outer;

  DownloadReceiver(final FontSelectActivity activity) {
    super();
    outer = activity;
  }

  @Override public void onReceive(final Context context, final Intent intent) {
    String action = intent.getAction();
    FontStyleModel model = null;
    if ("com.valrotec.DOWNLOAD_FILE_FINISH_ACTION".equals(action)) {
      int fontId = intent.getIntExtra("arg", -1);
      boolean result = intent.getBooleanExtra("result", false);
      // On finish, a visible row's button is re-enabled with a setting or retry text, a success is
      // counted, and the preview shows the model's count plus one. downloadedSize becomes the full
      // size on success and 0 on failure.
      if (fontId >= 0) {
        FontSelectHolder holder = outer.fontAdapter.findHolder(fontId);
        if (holder != null) {
          holder.selectButton.setText(result ? R.string.cancelSetting : R.string.download_retry);
          holder.selectButton.setEnabled(true);
          model = (FontStyleModel) holder.selectButton.getTag();
          if (result) {
            outer.countFontDownload(model.getId());
          }
          holder.previewView.setText("下载次数： " + String.valueOf(model.getDownloadCount() + 1L));
        }
        if (model == null) {
          model = outer.fontManager.findFont(fontId);
        }
        if (model != null) {
          model.setDownloadedSize(result ? model.getSize() : 0L);
        }
      }
    } else if ("com.valrotec.DOWNLOAD_FILE_PROGRESS_ACTION".equals(action)) {
      int fontId = intent.getIntExtra("arg", -1);
      // Replaced by the model's own size whenever a model is found.
      long totalSize = intent.getIntExtra("totalSize", -1);
      int curDownloadSize = intent.getIntExtra("curDownloadSize", -1);
      if (fontId >= 0) {
        FontSelectHolder holder = outer.fontAdapter.findHolder(fontId);
        if (holder != null) {
          model = (FontStyleModel) holder.selectButton.getTag();
        }
        if (model == null) {
          model = outer.fontManager.findFont(fontId);
        }
        if (model != null) {
          totalSize = model.getSize();
          // The downloaded size only grows, so a broadcast with a smaller value leaves it
          // unchanged.
          if (curDownloadSize >= model.getDownloadedSize()) model.setDownloadedSize(curDownloadSize);
        }
        if (holder != null) {
          // sizes are kept in KB while the broadcast reports bytes
          long percent = curDownloadSize * 100 / (1024L * totalSize);
          // For example, 512000 bytes of a 1000 KB font give 51200000 / 1024000 = 50, shown as "
          // 50%"; the button stays disabled while downloading.
          holder.selectButton.setText("  " + percent + "%");
          holder.selectButton.setEnabled(false);
        }
      }
    }
  }
}
