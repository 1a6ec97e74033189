/*
 * A plain ScrollView with only the two-argument constructor, so it can be inflated from a layout
 * file but not built in code with a Context alone.
 */
package com.aldarex.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolling container of the me screen, under its header.
 */
public class HeaderZoomLayout extends ScrollView {
    public HeaderZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
