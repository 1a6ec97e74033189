// Stand-in for AndroidSwipeLayout (library not served): callbacks of a SwipeLayout.
package com.daimajia.swipe;

public class SimpleSwipeListener {
    public void onOpen(SwipeLayout layout) {
    }

    public void onClose(SwipeLayout layout) {
    }
}
