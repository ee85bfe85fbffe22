/*
 * Implementers write only onRefresh; the default onAction forwards to it, so either call reloads.
 */
package com.valrotec.callback;

/**
 * Asked to reload after a pull to refresh. It is an ActionListener whose action is onRefresh, so
 * the refreshable views that take an ActionListener accept it.
 */
public interface RefreshListener extends ActionListener {
    void onRefresh();

    @Override
    default void onAction() {
        onRefresh();
    }
}
