// Stand-in for the CircleViewPager library (not served): makes a ViewHolder for each page.
package com.zhpan.viewpager.holder;

public interface HolderCreator<VH extends ViewHolder> {
    VH createViewHolder();
}
