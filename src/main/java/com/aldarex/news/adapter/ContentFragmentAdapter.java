/*
 * Pages through a fixed list of fragments, titling each page with the "fragmentName" string from
 * that fragment's arguments. A null list gives zero pages.
 */
package com.aldarex.news.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ContentFragmentAdapter extends FragmentPagerAdapter {
	List<Fragment> fragments;
	public ContentFragmentAdapter(List<Fragment> fragments,FragmentManager fm) {
		super(fm);
		this.fragments=fragments;

	}
 
	@Override
	public int getCount() {
		return fragments==null ? 0:fragments.size();
	}

	@Override
	public Fragment getItem(int position) {

		return fragments.get(position);
	}
	
	 @Override
     public CharSequence getPageTitle(int position) {
         // Concatenating with "" turns a missing name into the text "null".
         return fragments.get(position).getArguments().getString("fragmentName")+"";

     }
	 


}
