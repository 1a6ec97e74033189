/*
 * Supplies the profile screen: createContentView inflates its layout and initViews looks up the
 * zooming header, while the data and listener hooks do nothing.
 */
package com.aldarex.news.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldarex.news.R;
import com.aldarex.news.base.BaseFragment;
import com.aldarex.news.widget.HeaderZoomLayout;

public class MeFragment extends BaseFragment {

    private TextView titleView;
    private ImageView imageView;
    private LinearLayout contentLayout;
    private HeaderZoomLayout headerZoomLayout;


    @Override
    protected void initViews(View view) {
        headerZoomLayout = findView(R.id.zommLayout);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflating with a null parent creates the view unattached, so the root's layout
        // attributes from the XML are not resolved against any parent here.
        return inflater.inflate(R.layout.fragment_me, null);
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initListeners() {

    }
}
