// Stand-in for XRecyclerView's SimpleViewSwitcher (library not served): shows one view at a time.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SimpleViewSwitcher extends FrameLayout {
    public SimpleViewSwitcher(Context context) {
        super(context);
    }

    public void setView(View view) {
        removeAllViews();
        addView(view);
    }
}
