package com.obnovio.sdk.view.swipetoloadlayout;

/**
 * Called when a SwipeToLoadLayout starts refreshing.
 */
public interface OnRefreshListener {

    void onRefresh();
}
