/*
 * Lays out rows vertically like a LinearLayoutManager but lets callers switch vertical scrolling
 * off; canScrollVertically is true only while the flag is set and the base manager also allows it.
 */
package com.privaro.diet;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomGridLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomGridLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
