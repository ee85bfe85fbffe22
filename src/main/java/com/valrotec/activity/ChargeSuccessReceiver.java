package com.valrotec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class ChargeSuccessReceiver extends BroadcastReceiver {
    final ChargeActivity activity;

    ChargeSuccessReceiver(ChargeActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the "com.valrotec.charge.success" action triggers onChargeSuccess. Any other action, or a
     * null one, is ignored.
     */
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals("com.valrotec.charge.success", intent.getAction())) {
            activity.onChargeSuccess();
        }
    }
}
