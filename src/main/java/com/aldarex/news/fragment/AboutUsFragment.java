/*
 * Shows a static about-us screen: createContentView inflates a fixed layout, and the view, data
 * and listener hooks are empty, so nothing is bound or loaded.
 */
package com.aldarex.news.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldarex.news.R;
import com.aldarex.news.base.BaseFragment;

public class AboutUsFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frag_mine_aboutus, null);
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

}
