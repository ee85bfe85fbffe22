/*
 * On the back key, closes the loading dialog and finishes FontSelectActivity. It returns false, so
 * the key event is not consumed.
 */
package com.valrotec.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class FontKeyListener implements DialogInterface.OnKeyListener {
  final FontSelectActivity outer;

  FontKeyListener(final FontSelectActivity activity) {
    super();
    outer = activity;
  }

  @Override public boolean onKey(final DialogInterface dialog, final int keyCode,
      final KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      outer.loadingDialog.dismiss();
      outer.finish();
    }
    return false;
  }
}
