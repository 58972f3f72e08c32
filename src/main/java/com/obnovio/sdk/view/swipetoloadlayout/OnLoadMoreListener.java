package com.obnovio.sdk.view.swipetoloadlayout;

/**
 * Called when a SwipeToLoadLayout starts loading more.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
