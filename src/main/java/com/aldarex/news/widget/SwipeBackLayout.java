/*
 * FrameLayout that keeps the chosen DragEdge, LEFT until setDragEdge changes it. It can only be
 * built in code, since the Context constructor is its only one.
 */
package com.aldarex.news.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Container that a screen can be dragged out of from one edge.
 */
public class SwipeBackLayout extends FrameLayout {
    public enum DragEdge {LEFT, TOP, RIGHT, BOTTOM}

    private DragEdge dragEdge = DragEdge.LEFT;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }
}
