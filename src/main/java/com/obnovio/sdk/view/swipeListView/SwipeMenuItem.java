package com.obnovio.sdk.view.swipeListView;

import android.content.Context;

/**
 * One button of a swipe menu: a title on a background, with a width in pixels.
 */
public class SwipeMenuItem {

    int background;
    int width;
    String title;
    int titleSize;
    int titleColor;

    public SwipeMenuItem(Context context) {
    }

    /**
     * A colour or drawable resource.
     */
    public void setBackground(int background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * In sp.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
