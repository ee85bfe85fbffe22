package com.valrotec.view;

/**
 * Start and end notifications for a refresh.
 */
public interface RefreshCallback {
    void onRefresh();
    void onRefreshComplete();
}
