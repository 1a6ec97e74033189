/*
 * Builds a single-page article screen whose header is decorated from stored preference flags.
 * onCreateView inflates the layout and puts one LatestArticleFragment in the ViewPager. It then
 * applies at most one header style chosen from the flags. In the banner style it also adds a
 * transparent clickable overlay over the bar area, and the app-bar offset listener shrinks that
 * overlay as the header collapses. Last, a tap on the logo scrolls the single page back to the
 * top.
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

public class DujiaFragment extends Fragment {

    ViewPager viewPager;

    AppBarLayout appBarLayout;

    private ImageView imageView;

    RelativeLayout clickableLayout;

    /**
     * Non-null only after the banner branch runs with at least three fields; until then the offset
     * listener does nothing.
     */
    private View translucentView;

    Toolbar toolbar;

    private SmartSimpleDraweeView fakeView;

    /**
     * Used only by the content-flag style, which keeps the logo visible over a red toolbar instead
     * of hiding it behind fakeView.
     */
    private SmartSimpleDraweeView fakeViewNew;

    private View needOffsetView;

    /**
     * Holds exactly one page, and the logo tap reads index 0 from it.
     */
    private List<Fragment> fragments;
    /**
     * Full overlay height in pixels, status bar plus action bar. It stays 0 unless this method
     * builds the overlay itself, and the offset listener shrinks from this value.
     */
    private int translucentHeight=0;



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dujia, null);
        viewPager = view.findViewById(R.id.viewpager_dujia);
        appBarLayout = view.findViewById(R.id.appBarLayout_dujia);
        clickableLayout= view.findViewById(R.id.view_clickable_RelativeLayout);
        toolbar= view.findViewById(R.id.toolBar_dujia);

        fragments = new ArrayList<>();
        fragments.add(LatestArticleFragment.newInstance("独家",6));
        ContentFragmentAdapter vpAdapter = new ContentFragmentAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(vpAdapter);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // AppBarLayout reports 0 when fully expanded and negative values as it collapses.
                // The overlay height is the full height minus the scrolled distance, floored at 0:
                // with translucentHeight 200, an offset of -50 gives 150 and -250 gives 0.
                int offset = Math.abs(verticalOffset);
                if(translucentView!=null&&verticalOffset<0){
                    // The params are rebuilt as RelativeLayout params on every callback because
                    // the overlay sits inside clickableLayout, a RelativeLayout.
                    ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, translucentHeight);
                    layoutParams.height=Math.max(0, translucentHeight-offset);
                    translucentView.setLayoutParams(layoutParams);

                }
            }
        });



        // Every flag defaults to "0", so when nothing is stored no branch matches and only the
        // plain logo is looked up.
        String festivalStr = PreferenceStore.getString("festival_flag", "0");
        String memoryDayStr = PreferenceStore.getString("memoryday_flag", "0");
        String contentStr= PreferenceStore.getString("content_flag","0");
        String composeStr =PreferenceStore.getString("compose_flag","0");
        String bannerStr=PreferenceStore.getString("banner_flag","0");
        // Branch order sets priority: festival beats compose, compose beats banner, and banner
        // beats content. A memory-day value starting with "1" blocks all four.
        if (festivalStr.startsWith("1")&&!memoryDayStr.startsWith("1")){//插入大图

            // The value is "1" plus one separator before the image address, so substring(2) drops
            // both: "1:img" yields "img". The value must be at least two characters long, or
            // substring throws.
            String url=festivalStr.substring(2);
            imageView = view.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.logo_chunjie);
            // INVISIBLE rather than GONE keeps the logo's space in the layout while the image in
            // fakeView is shown.
            imageView.setVisibility(View.INVISIBLE);
            fakeView = view.findViewById(R.id.fakeview);
            fakeView.setImageURI(Uri.parse(url));
            fakeView.setVisibility(View.VISIBLE);
            // The image goes to FrescoUtil with the screen width; the compose and banner styles
            // pass the status-bar plus action-bar height instead.
            FrescoUtil.setControllerListener(fakeView, url,FrescoUtil.getScreenWidth(getContext()));
            needOffsetView = view.findViewById(R.id.view_need_offset);
            StatusBarUtil.setTranslucentForImageView(getActivity(),needOffsetView);

        }else if (composeStr.startsWith("1")&&!memoryDayStr.startsWith("1")){//节日合成图

            String url=composeStr.substring(2);
            imageView = view.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.logo_chunjie);
            imageView.setVisibility(View.INVISIBLE);
            fakeView = view.findViewById(R.id.fakeview);
            fakeView.setImageURI(Uri.parse(url));
            fakeView.setVisibility(View.VISIBLE);
            int statusBarHeight=StatusBarUtil.getStatusBarHeight(getContext());
            int actionBarHeight=StatusBarUtil.getActionBarHeight(getActivity());
            FrescoUtil.setControllerListenerForHeight(fakeView, url,statusBarHeight+actionBarHeight);
            needOffsetView = view.findViewById(R.id.view_need_offset);
            StatusBarUtil.setTranslucentForImageView(getActivity(),needOffsetView);

        }else if(bannerStr.startsWith("1")&&!memoryDayStr.startsWith("1")){

            // Splitting "1@@L@@U" on "@@" gives ["1","L","U"], so index 1 is the link and index 2
            // the image. With fewer than three parts the header is left unchanged.
            String[] strArray=bannerStr.split("@@");
            if(strArray.length>=3){
                final String url =strArray[2];
                final String linkUrl=strArray[1];
                imageView = view.findViewById(R.id.imageView);
                imageView.setVisibility(View.INVISIBLE);

                fakeView = view.findViewById(R.id.fakeview);
                fakeView.setImageURI(Uri.parse(url));
                fakeView.setVisibility(View.VISIBLE);
                //闪屏高度设置
                int statusBarHeight=StatusBarUtil.getStatusBarHeight(getContext());
                int actionBarHeight=StatusBarUtil.getActionBarHeight(getActivity());
                FrescoUtil.setControllerListenerForHeight(fakeView, url,statusBarHeight+actionBarHeight);
                needOffsetView = view.findViewById(R.id.view_need_offset);
                StatusBarUtil.setTranslucentForImageView(getActivity(),needOffsetView);

                // Opens DetailActivity with the link under both the "declare" and "link" extras,
                // then overrides the transition so the screen slides in from the right.
                fakeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent=new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("declare",linkUrl);
                        intent.putExtra("link",linkUrl);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

                    }
                });
                fakeView.setFocusable(true);
                fakeView.setClickable(true);

                // An overlay with this id is reused if the layout already has one. Otherwise a new
                // one is built and added to clickableLayout, and only that path sets
                // translucentHeight.
                translucentView =view.findViewById(R.id.actionbarutil_translucent_view);

                if (translucentView != null) {
                    if (translucentView.getVisibility() == View.GONE) {
                        translucentView.setVisibility(View.VISIBLE);
                    }
                    translucentView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                } else {

                    // The overlay is fully transparent (alpha 0) and clickable over the status-bar
                    // and action-bar area, so taps there open the same link as the banner image.
                    translucentView = new View(getActivity());
                    translucentHeight=actionBarHeight+statusBarHeight;
                    ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,translucentHeight);
                    translucentView.setLayoutParams(lp);
                    translucentView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    translucentView.setId(R.id.actionbarutil_translucent_view);
                    translucentView.setVisibility(View.VISIBLE);
                    translucentView.setFocusable(true);
                    translucentView.setClickable(true);
                    translucentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent=new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("declare",linkUrl);
                            intent.putExtra("link",linkUrl);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

                        }
                    });

                    clickableLayout.addView(translucentView);
                }


            }
        }else if (contentStr.startsWith("1")&&!memoryDayStr.startsWith("1")){
            // The content value splits on "##" the same way: "1##L##U" gives link L and image U,
            // and fewer than three parts changes nothing.
            String[] strArray=contentStr.split("##");
            if(strArray.length>=3){
                String url=strArray[2];
                final String linkUrl=strArray[1];
                imageView = view.findViewById(R.id.imageView);
                imageView.setImageResource(R.drawable.logo_chunjie);
                imageView.setVisibility(View.VISIBLE);
                // 0xffe60111 is an opaque ARGB red placed behind the visible logo.
                toolbar.setBackgroundColor(0xffe60111);
                fakeViewNew = view.findViewById(R.id.fakeviewnew);
                fakeViewNew.setImageURI(Uri.parse(url));
                FrescoUtil.setControllerListener(fakeViewNew, url,FrescoUtil.getScreenWidth(getContext()));
                fakeViewNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent=new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("declare",linkUrl);
                        intent.putExtra("link",linkUrl);
                        getContext().startActivity(intent);
                        ((Activity)getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

                    }
                });
            }

        }else{

            // No style applies, so the logo stays as the layout defines it and is looked up only
            // to attach the tap handler.
            imageView = view.findViewById(R.id.imageView);

        }




        // A tap on the logo scrolls the list to the top. Any exception, such as a failed cast, is
        // caught and ignored. A banner or content value with too few fields keeps the default logo.
        if (imageView == null) {
            imageView = view.findViewById(R.id.imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((LatestArticleFragment)fragments.get(0)).scrollToTop();
                }catch (Exception e){

                }
            }
        });



        return view;
    }
}
