/*
 * Pages through a fixed fragment list, titled from a parallel string array at the same index. The
 * count follows the fragment list, so a non-null titles array needs at least as many entries. A
 * null titles array gives every page an empty title.
 */
package com.aldarex.news.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.aldarex.news.base.BaseFragment;

import java.util.List;

public class TitlePagerAdapter extends FragmentPagerAdapter {
	private List<BaseFragment> fragments;
	private String[] titles;
	public TitlePagerAdapter(FragmentManager fm,List<BaseFragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public BaseFragment getItem(int position) {

		// Returns the caller's fragment at this index instead of creating one.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return fragments.size();
	}
	
	 @Override
     public CharSequence getPageTitle(int position) {
		 return titles == null ? "" : titles[position];
     }

}
