/*
 * Builds a header-and-pager screen: onCreateView inflates the layout, puts a single
 * LatestArticleFragment into the ViewPager, then styles the app-bar header from five preference
 * strings. The festival, compose, banner and content flags are tested in that order, and the first
 * whose value starts with "1" wins, but only while the memory-day flag does not start with "1";
 * otherwise the header keeps its inflated look. Only the banner branch sets translucentView, which
 * the app-bar offset listener then shrinks as the header collapses. Every path ends by making the
 * logo scroll the article list to the top.
 */
package com.aldarex.news.fragment;

import android.app.Activity;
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
import com.aldarex.news.R;
import com.aldarex.news.adapter.ContentFragmentAdapter;
import com.aldarex.news.utils.FrescoUtil;
import com.aldarex.news.utils.StatusBarUtil;
import com.aldarex.news.widget.SmartSimpleDraweeView;

import prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled in onCreateView and read later by the listeners it registers there.
 */
public class NewDujiaFragment extends Fragment {

    ViewPager viewPager;
    AppBarLayout appBarLayout;
    /**
     * Kept as a field so the logo's click listener can still reach page 0 after onCreateView
     * returns.
     */
    List<Fragment> fragments;
    private ImageView imageView;
    private SmartSimpleDraweeView fakeView;
    private SmartSimpleDraweeView fakeViewNew;
    Toolbar toolBar;
    /**
     * Assigned only in the banner branch; while it stays null the offset listener does nothing.
     */
    View translucentView;
    RelativeLayout clickableLayout;
    private View offsetView;
    /**
     * Full height of a strip created by this class, actionBarHeight + statusBarHeight; it stays 0
     * when the strip is found in the layout instead of created.
     */
    private int translucentHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the root's layout_* attributes get no parent to apply to
        // until the fragment attaches the returned view.
        View contentView = inflater.inflate(R.layout.fragment_dujia, null);

        viewPager = contentView.findViewById(R.id.viewpager_dujia);
        appBarLayout = contentView.findViewById(R.id.appBarLayout_dujia);
        clickableLayout = contentView.findViewById(R.id.view_clickable_RelativeLayout);

        toolBar = contentView.findViewById(R.id.toolBar_dujia);

        fragments = new ArrayList<>();

        // The adapter gets exactly one page, which the logo's click handler later casts back to
        // LatestArticleFragment.
        fragments.add(LatestArticleFragment.newInstance("北京",2));

        // The child fragment manager ties the page fragment's lifecycle to this fragment rather
        // than to the activity.
        ContentFragmentAdapter adapter = new ContentFragmentAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(adapter);

        //监听滑动事件
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                int absPixels = Math.abs(verticalOffset);

                if (translucentView != null) {
                    // Shrinks the strip by the distance the app bar has collapsed: with
                    // translucentHeight 200, an offset of -50 gives height 150 and -250 is clamped
                    // to 0. An offset of 0 is skipped, so on full expansion the strip keeps the
                    // height from the last negative offset.
                    if (verticalOffset < 0) {
                        // New RelativeLayout params replace the old ones on every call; when
                        // translucentHeight is 0 the result is always height 0.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, translucentHeight);
                        layoutParams.height = Math.max(0, translucentHeight - absPixels);
                        translucentView.setLayoutParams(layoutParams);
                    }
                }
            }
        });

        // Each flag defaults to "0", so a missing key never selects a branch.
        String festivalData = PreferenceStore.getString("festival_flag", "0");
        String memoryDayData = PreferenceStore.getString("memoryday_flag", "0");
        String contentData = PreferenceStore.getString("content_flag", "0");
        String composeData = PreferenceStore.getString("compose_flag", "0");
        String bannerData = PreferenceStore.getString("banner_flag", "0");
        if (festivalData.startsWith("1") && !memoryDayData.startsWith("1")) {
            // The image URL is the value with its first two characters dropped: the leading "1"
            // and the character after it.
            String oriUrl = festivalData.substring(2);

            imageView = contentView.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.logo_chunjie);
            // The logo is loaded but hidden, and the remote image in fakeView takes its place in
            // the header.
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
            // Same two-character prefix rule as the festival value, but the image is fitted to a
            // fixed height rather than the screen width.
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

            // The target height is actionBarHeight + statusBarHeight, so the image covers exactly
            // the toolbar plus the status bar.
            FrescoUtil.setControllerListenerForHeight(fakeView, oriUrl,
                    actionBarHeight + statusBarHeight);
            //toolBar向上偏移  actionBarHeight + statusBarHeight
            offsetView = contentView.findViewById(R.id.view_need_offset);
            StatusBarUtil.setTranslucentForImageView(getActivity(), offsetView);
        } else if (bannerData.startsWith("1") && !memoryDayData.startsWith("1")) {
            // Format: type@@link@@picUrl

            String[] content = bannerData.split("@@");
            // content[0] is never read, and parts after index 2 are ignored.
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
                // Opens DetailActivity with the banner link under both the "declare" and "link"
                // extras, then plays a slide transition.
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

                // Reuses a strip that the layout already has under this id; otherwise it builds
                // one so that taps on the toolbar area also open the banner link.
                View resView = contentView.findViewById(R.id.actionbarutil_translucent_view);
                if (resView != null) {
                    translucentView = resView;
                    if (translucentView.getVisibility() == View.GONE) {
                        translucentView.setVisibility(View.VISIBLE);
                    }
                    // Alpha 0 makes the strip fully transparent; it only catches taps.
                    resView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                } else {
                    resView = new View(getActivity());
                    // Only this path sets translucentHeight. A reused strip keeps 0, so the offset
                    // listener sets its height to 0 on the first upward scroll.
                    translucentHeight = actionBarHeight + statusBarHeight;
                    resView.setLayoutParams(new
                            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, translucentHeight));
                    resView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    // Gets the same id, so findViewById on this layout returns the created strip.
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
                    // Added as the last child of clickableLayout, so it draws above the earlier
                    // children and gets their taps first.
                    clickableLayout.addView(resView);
                }


            }

        } else if (contentData.startsWith("1") && !memoryDayData.startsWith("1")) {
            // Content values are split on "##", not "@@", with the link and picture at the same
            // positions as in the banner.
            String[] content = contentData.split("##");

            if(content.length >= 3) {
                String picUrl = content[2];
                String link = content[1];

                imageView = contentView.findViewById(R.id.imageView);
                imageView.setImageResource(R.drawable.logo_chunjie);
                // Here the logo stays visible and the toolbar turns opaque red (0xffE60111), while
                // the picture goes into fakeViewNew instead of fakeView.
                imageView.setVisibility(View.VISIBLE);
                toolBar.setBackgroundColor(0xffE60111);

                fakeViewNew = contentView.findViewById(R.id.fakeviewnew);
                fakeViewNew.setImageURI(Uri.parse(picUrl));

                FrescoUtil.setControllerListener(fakeViewNew, picUrl,
                        FrescoUtil.getScreenWidth(getContext()));

                // This handler casts getContext() to Activity for the transition, where the banner
                // handlers call getActivity().
                fakeViewNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("declare", link);
                        intent.putExtra("link", link);
                        getContext().startActivity(intent);
                        ((Activity)getContext()).overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                    }
                });
            }

        } else {
            // No active flag: only the logo is looked up, so the tap-to-top listener below can be
            // attached.
            imageView = contentView.findViewById(R.id.imageView);
        }

        // Tapping the logo scrolls the article list to the top. Any exception, such as page 0 not
        // being a LatestArticleFragment, is swallowed and the tap does nothing. A banner or content
        // value with too few parts keeps the default logo.
        if (imageView == null) {
            imageView = contentView.findViewById(R.id.imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((LatestArticleFragment)fragments.get(0)).scrollToTop();
                }catch (Exception e){

                }
            }
        });
        // The same view is returned on every path; only the header styling differs.
        return contentView;
    }
}
