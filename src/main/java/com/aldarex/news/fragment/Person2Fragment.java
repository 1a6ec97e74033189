/*
 * Builds a second header-and-pager screen from fragment_person2. A single Person3Fragment fills
 * the ViewPager, and every app-bar offset is handed to the hosting MainActivity. The header is
 * then styled from the same five preference strings with the same priority as NewDujiaFragment:
 * festival, compose, banner, then content, all blocked by a memory-day value starting with "1".
 * Unlike that screen, the logo gets no click listener here, and the content branch changes only
 * the logo and the toolbar colour.
 */
package com.aldarex.news.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.aldarex.news.DetailActivity;
import com.aldarex.news.MainActivity;
import com.aldarex.news.R;
import com.aldarex.news.adapter.ContentFragmentAdapter;
import com.aldarex.news.utils.FrescoUtil;
import com.aldarex.news.utils.StatusBarUtil;
import com.aldarex.news.widget.SmartSimpleDraweeView;

import prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled in onCreateView; translucentView and translucentHeight are assigned only by
 * the banner branch.
 */
public class Person2Fragment extends Fragment {

    ViewPager viewPager;
    AppBarLayout appBarLayout;
    private ImageView imageView;
    private SmartSimpleDraweeView fakeView;
    Toolbar toolBar;
    private View offsetView;
    View translucentView;
    private int translucentHeight = 0;
    RelativeLayout clickableLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null root, so the returned view has no parent-supplied layout parameters
        // until the fragment attaches it.
        View contentView = inflater.inflate(R.layout.fragment_person2, null);

        viewPager = contentView.findViewById(R.id.viewpager_person);
        appBarLayout = contentView.findViewById(R.id.appBarLayout_person);

        toolBar = contentView.findViewById(R.id.toolBar_person);

        clickableLayout = contentView.findViewById(R.id.view_clickable_RelativeLayout);

        // A local list is enough, since nothing in this class needs the page after the adapter is
        // built.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new Person3Fragment());

        ContentFragmentAdapter adapter = new ContentFragmentAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(adapter);

                //监听滑动事件
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Every offset, including 0, is passed on. The cast requires the host activity to be
            // MainActivity, or the first callback throws ClassCastException.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                ((MainActivity)getActivity()).onAppBarOffsetChanged(verticalOffset);
            }
        });

        // The "0" defaults mean a missing key never starts with "1".
        String festivalData = PreferenceStore.getString("festival_flag", "0");
        String memoryDayData = PreferenceStore.getString("memoryday_flag", "0");
        String contentData = PreferenceStore.getString("content_flag", "0");
        String composeData = PreferenceStore.getString("compose_flag", "0");
        String bannerData = PreferenceStore.getString("banner_flag","0");
        if (festivalData.startsWith("1") && !memoryDayData.startsWith("1")) {
            // The URL is the value minus its first two characters, the same rule as in
            // NewDujiaFragment.
            String oriUrl = festivalData.substring(2);


            imageView = contentView.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.logo_chunjie);
            imageView.setVisibility(View.INVISIBLE);

            fakeView = contentView.findViewById(R.id.fakeview);
            fakeView.setImageURI(Uri.parse(oriUrl));
            fakeView.setVisibility(View.VISIBLE);

            // Fits the festival image to the screen width once it loads.
            FrescoUtil.setControllerListener(fakeView, oriUrl,
                    FrescoUtil.getScreenWidth(getContext()));
            //toolBar向上偏移  actionBarHeight + statusBarHeight
            offsetView = contentView.findViewById(R.id.view_need_offset);
            StatusBarUtil.setTranslucentForImageView(getActivity(), offsetView);
        } else if (composeData.startsWith("1") && !memoryDayData.startsWith("1")) {
            // Compose values follow the same prefix rule, but the image is fitted to
            // actionBarHeight + statusBarHeight instead of the screen width.
            String oriUrl = composeData.substring(2);

            imageView = contentView.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.logo_chunjie);
            imageView.setVisibility(View.INVISIBLE);

            fakeView = contentView.findViewById(R.id.fakeview);
            fakeView.setImageURI(Uri.parse(oriUrl));
            fakeView.setVisibility(View.VISIBLE);

            //toolBar向上偏移  actionBarHeight + statusBarHeight
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
            int actionBarHeight = StatusBarUtil.getActionBarHeight(getActivity());

            FrescoUtil.setControllerListenerForHeight(fakeView, oriUrl,
                    actionBarHeight + statusBarHeight);
            //toolBar向上偏移  actionBarHeight + statusBarHeight
            offsetView = contentView.findViewById(R.id.view_need_offset);
            StatusBarUtil.setTranslucentForImageView(getActivity(), offsetView);

        } else if (bannerData.startsWith("1") && !memoryDayData.startsWith("1")) {
            // Format: type@@link@@picUrl

            String[] content = bannerData.split("@@");
            // content[0] is not read; with fewer than three parts, the header is left as inflated.
            if (content.length >= 3) {
                String picUrl = content[2];
                final String link = content[1];

                imageView = contentView.findViewById(R.id.imageView);
                imageView.setVisibility(View.INVISIBLE);

                fakeView = contentView.findViewById(R.id.fakeview);
                fakeView.setImageURI(Uri.parse(picUrl));
                fakeView.setVisibility(View.VISIBLE);

                //toolBar向上偏移  actionBarHeight + statusBarHeight
                int statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
                int actionBarHeight = StatusBarUtil.getActionBarHeight(getActivity());

                FrescoUtil.setControllerListenerForHeight(fakeView, picUrl,
                        actionBarHeight + statusBarHeight);
                //toolBar向上偏移  actionBarHeight + statusBarHeight
                offsetView = contentView.findViewById(R.id.view_need_offset);
                StatusBarUtil.setTranslucentForImageView(getActivity(), offsetView);

                // Tapping the banner opens DetailActivity with the link under both "declare" and
                // "link", followed by a slide transition.
                fakeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("declare", link);
                        intent.putExtra("link", link);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                    }
                });

                fakeView.setFocusable(true);
                fakeView.setClickable(true);

                // Reuses a strip found by this id, or else creates a transparent, clickable strip
                // of actionBarHeight + statusBarHeight that opens the same link.
                View resView = contentView.findViewById(R.id.actionbarutil_translucent_view);
                if (resView != null) {
                    translucentView = resView;
                    if (translucentView.getVisibility() == View.GONE) {
                        translucentView.setVisibility(View.VISIBLE);
                    }
                    resView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                } else {
                    resView = new View(getActivity());
                    // Only this path sets translucentHeight. Nothing in this class resizes the
                    // strip later, because the offset listener forwards to MainActivity instead.
                    translucentHeight = actionBarHeight + statusBarHeight;
                    resView.setLayoutParams(new
                            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, translucentHeight));
                    resView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    resView.setId(R.id.actionbarutil_translucent_view);
                    resView.setVisibility(View.VISIBLE);
                    resView.setFocusable(true);
                    resView.setClickable(true);
                    resView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("declare", link);
                            intent.putExtra("link", link);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        }
                    });
                    translucentView = resView;
                    // Added last, so it draws above the earlier children of clickableLayout and
                    // gets their taps first.
                    clickableLayout.addView(resView);
                }

            }
        } else if (contentData.startsWith("1") && !memoryDayData.startsWith("1")) {
            // The logo is looked up before the split, so it is assigned whether or not the value
            // has enough parts.
            imageView = contentView.findViewById(R.id.imageView);
            String[] content = contentData.split("##");

            // With at least three "##"-separated parts, the logo is shown and the toolbar turned
            // opaque red; the link and picture parts are never read here.
            if(content.length >= 3) {
                imageView.setImageResource(R.drawable.logo_chunjie);
                imageView.setVisibility(View.VISIBLE);
                toolBar.setBackgroundColor(0xffE60111);
            }
        }
        // With no active flag, imageView and fakeView stay null and the layout is returned as
        // inflated.
        return contentView;
    }

}
