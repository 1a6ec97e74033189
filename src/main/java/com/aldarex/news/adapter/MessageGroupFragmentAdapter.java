/*
 * Serves a ViewPager from a fragment list given by the caller, reading both the count and the
 * items straight from it. FragmentStatePagerAdapter keeps pages that leave the screen only as
 * saved state.
 */
package com.aldarex.news.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class MessageGroupFragmentAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments;
	
	public MessageGroupFragmentAdapter(FragmentManager fm,List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {

		return fragments.get(position);
	}

	public MessageGroupFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

}
