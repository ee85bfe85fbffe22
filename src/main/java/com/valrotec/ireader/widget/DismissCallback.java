/*
 * Called after PopupBuilder closes its popup, with fromUser as passed to dismiss.
 */
package com.valrotec.ireader.widget;

public interface DismissCallback {
    public void onDismiss(boolean fromUser);
}
