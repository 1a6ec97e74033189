// Stand-in for the CircleViewPager library (not served): builds and binds one page.
package com.zhpan.viewpager.holder;

import android.content.Context;
import android.view.View;

public interface ViewHolder<T> {
    View createView(Context context, int position);

    void onBind(Context context, T data, int position, int size);
}
