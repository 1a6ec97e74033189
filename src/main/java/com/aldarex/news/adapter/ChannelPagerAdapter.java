/*
 * Feeds a ViewPager with one fragment per channel, pairing each page's fragment with the channel
 * at the same index in a parallel list. The page count comes from the channel list, so the
 * fragment list must be at least as long. Reporting POSITION_NONE makes every data-set change
 * rebuild all pages.
 */
package com.aldarex.news.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.aldarex.news.base.BaseFragment;
import com.aldarex.news.model.Channel;

import java.util.List;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

    private boolean[] pageVisibility;
    private final FragmentManager fragmentManager;
    private List<BaseFragment> fragments;
    private List<Channel> channels;
    private int savedPosition;

    public ChannelPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<Channel> channels) {
        super(fm);
        fragmentManager = fm;
        this.fragments = fragments;
        this.channels = channels;
    }

    @Override
    public BaseFragment getItem(int position) {

        // Returns the caller's fragment at this index instead of building one, so fragments.get(i)
        // must belong to channels.get(i).
        return fragments.get(position);

    }


    @Override
    public int getCount() {
        // get item count - equal to number of tabs
       return channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // The title is the public Title field of the channel at the same index.
        return channels == null ? "" : channels.get(position).Title;

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes it possible to reload the PagerAdapter
        // 通知page要重新加载了，调用getPageTitle重新设置标题，getItem只有在page出现或者切换的时候才会调用

        return POSITION_NONE;
    }


}
