/*
 * Passes message what 2 to FeedbackActivity.addAutoReply on the handler's thread and ignores all
 * other messages.
 */
package com.valrotec.activity;

import android.os.Handler;
import android.os.Message;

class FeedbackHandler extends Handler {
  final FeedbackActivity outer;

  FeedbackHandler(final FeedbackActivity activity) {
    super();
    outer = activity;
  }

  @Override public void handleMessage(final Message msg) {
    switch (msg.what) {
      case 2:
        outer.addAutoReply();
        break;
    }
  }
}
