/*
 * Hosts the main news screen: a tab strip over a ViewPager with one LatestArticleFragment per
 * selected channel, under a header decorated from stored preference flags. initViews caches the
 * views that initData then uses, so initViews must run first. initData applies at most one header
 * style, loads channels through loadChannels, and builds the pages and tabs. It also recolours the
 * tab indicator on page change, shrinks the banner overlay as the app bar collapses, and hooks
 * each tab's view so that a tap scrolls its page to the top. selectedChannels and fragments stay
 * index-aligned, which the drag and unselect callbacks rely on.
 */
package com.aldarex.news.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldarex.news.DetailActivity;
import com.aldarex.news.R;
import com.aldarex.news.adapter.ChannelPagerAdapter;
import com.aldarex.news.adapter.ContentFragmentAdapter;
import com.aldarex.news.base.BaseMvpFragment;
import com.aldarex.news.model.Channel;
import com.aldarex.news.model.NewsColumn;
import com.aldarex.news.presenter.HomePresenter;
import com.aldarex.news.utils.FrescoUtil;
import com.aldarex.news.utils.StatusBarUtil;
import com.aldarex.news.widget.SmartSimpleDraweeView;

import drag.ItemMoveCallback;

import prefs.PreferenceStore;

import contract.ChannelView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseMvpFragment<HomePresenter> implements ChannelView, ItemMoveCallback {

    TabLayout tabLayout;
    ImageView categoryIcon;

    ViewPager viewPager;

    AppBarLayout appBarLayout;

    private ImageView imageView;

    RelativeLayout clickableLayout;

    private View needOffsetView;
    private SmartSimpleDraweeView fakeView;
    private SmartSimpleDraweeView fakeViewNew;

    private View translucentView;

    private List<Fragment> fragments;
    Toolbar toolbar;
    /**
     * Full overlay height in pixels, status bar plus action bar. It stays 0 unless initData builds
     * the overlay itself, and the offset listener shrinks from this value.
     */
    private int translucentHeight=0;


    private ChannelPagerAdapter pagerAdapter;

    /**
     * Channels shown as tabs, in tab order; entry i is the channel of page i in fragments.
     */
    public List<Channel> selectedChannels = new ArrayList<>();
    /**
     * Filled only from stored preferences or by onChannelUnselected; the database and resource
     * paths in loadChannels leave it empty.
     */
    public List<Channel> unselectedChannels = new ArrayList<>();
    private Gson gson = new Gson();
    public String[] colors={"#FB041F","#910D00","#C490C0","#76C2E4","#5AB623","#B28750"};

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter(this);
    }

    @Override
    protected void initViews(View view) {

        tabLayout = rootView.findViewById(R.id.tab);
        viewPager = rootView.findViewById(R.id.viewpager);
        appBarLayout = rootView.findViewById(R.id.appBarLayout);
        clickableLayout= rootView.findViewById(R.id.view_clickable_RelativeLayout);
        categoryIcon = findView(R.id.icon_category);
        toolbar= findView(R.id.toolBar);
        imageView = findView(R.id.imageView);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_main, null);
    }


    @Override
    protected void initData() {
        // Each flag defaults to "0". Priority follows branch order: festival, then compose, then
        // banner, then content. A memory-day value starting with "1" blocks all four.
        String festivalStr = PreferenceStore.getString("festival_flag", "0");
        String memoryDayStr = PreferenceStore.getString("memoryday_flag", "0");
        String contentStr=PreferenceStore.getString("content_flag","0");
        String composeStr =PreferenceStore.getString("compose_flag","0");
        String bannerStr=PreferenceStore.getString("banner_flag","0");

        if (festivalStr.startsWith("1")&&!memoryDayStr.startsWith("1")){//插入大图


            // substring(2) skips the leading "1" and one separator, so "1:img" gives "img". The
            // value must be at least two characters long, or substring throws.
            String url=festivalStr.substring(2);
            imageView.setImageResource(R.drawable.logo_chunjie);
            // INVISIBLE keeps the logo's layout space while fakeView shows the image; the image is
            // passed to FrescoUtil with the screen width.
            imageView.setVisibility(View.INVISIBLE);
            fakeView = findView(R.id.fakeview);
            fakeView.setImageURI(Uri.parse(url));
            fakeView.setVisibility(View.VISIBLE);
            FrescoUtil.setControllerListener(fakeView, url,FrescoUtil.getScreenWidth(activity));
            needOffsetView = findView(R.id.view_need_offset);
            StatusBarUtil.setTranslucentForImageView(getActivity(),needOffsetView);
            } else    if (composeStr.startsWith("1")&&!memoryDayStr.startsWith("1")){//节日合成图

                // Same as the festival style, except FrescoUtil receives the status-bar plus
                // action-bar height rather than the screen width.
                String url=composeStr.substring(2);
                imageView.setImageResource(R.drawable.logo_chunjie);
                imageView.setVisibility(View.INVISIBLE);
                fakeView = findView(R.id.fakeview);
                fakeView.setImageURI(Uri.parse(url));
                fakeView.setVisibility(View.VISIBLE);
                int statusBarHeight=StatusBarUtil.getStatusBarHeight(activity);
                int actionBarHeight=StatusBarUtil.getActionBarHeight(activity);
                FrescoUtil.setControllerListenerForHeight(fakeView, url,statusBarHeight+actionBarHeight);
                needOffsetView = findView(R.id.view_need_offset);
                StatusBarUtil.setTranslucentForImageView(getActivity(),needOffsetView);

        }else if(bannerStr.startsWith("1")&&!memoryDayStr.startsWith("1")){

            // Splitting "1@@L@@U" on "@@" gives link L at index 1 and image U at index 2. Fewer
            // than three parts leaves the header unchanged.
            String[] strArray=bannerStr.split("@@");
            if(strArray.length>=3){
                final String url =strArray[2];
                final String linkUrl=strArray[1];
                imageView.setVisibility(View.INVISIBLE);


                fakeView = findView(R.id.fakeview);
                fakeView.setImageURI(Uri.parse(url));
                fakeView.setVisibility(View.VISIBLE);
                //闪屏高度设置
                int statusBarHeight=StatusBarUtil.getStatusBarHeight(activity);
                int actionBarHeight=StatusBarUtil.getActionBarHeight(activity);
                FrescoUtil.setControllerListenerForHeight(fakeView, url,statusBarHeight+actionBarHeight);
                needOffsetView = findView(R.id.view_need_offset);
                StatusBarUtil.setTranslucentForImageView(getActivity(),needOffsetView);

                // Opens DetailActivity with the link under both "declare" and "link", then slides
                // the new screen in from the right.
                fakeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent=new Intent(activity, DetailActivity.class);
                        intent.putExtra("declare",linkUrl);
                        intent.putExtra("link",linkUrl);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

                    }
                });
                fakeView.setFocusable(true);
                fakeView.setClickable(true);

                // An overlay already carrying this id is reused. Otherwise a new transparent,
                // clickable one is built over the bar area, added to clickableLayout, and only
                // then is translucentHeight set.
                translucentView =findView(R.id.actionbarutil_translucent_view);

                if (translucentView != null) {
                    if (translucentView.getVisibility() == View.GONE) {
                        translucentView.setVisibility(View.VISIBLE);
                    }
                    translucentView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                } else {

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

                            Intent intent=new Intent(activity, DetailActivity.class);
                            intent.putExtra("declare",linkUrl);
                            intent.putExtra("link",linkUrl);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

                        }
                    });

                    clickableLayout.addView(translucentView);
                }

            }

        } else if (contentStr.startsWith("1")&&!memoryDayStr.startsWith("1")){//细长图

            // The content value splits on "##" the same way: "1##L##U" gives link L and image U.
            String[] strArray=contentStr.split("##");
            if(strArray.length>=3){
               String url=strArray[2];
               final String linkUrl=strArray[1];
               imageView.setImageResource(R.drawable.logo_chunjie);
               imageView.setVisibility(View.VISIBLE);
               // Opaque ARGB red placed behind the visible logo.
               toolbar.setBackgroundColor(0xffe60111);
               fakeViewNew = findView(R.id.fakeviewnew);
               fakeViewNew.setImageURI(Uri.parse(url));
               FrescoUtil.setControllerListener(fakeViewNew, url,FrescoUtil.getScreenWidth(activity));
               fakeViewNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                Intent intent=new Intent(activity, DetailActivity.class);
                intent.putExtra("declare",linkUrl);
                intent.putExtra("link",linkUrl);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

                  }
                });
            }

        }

        // Must run before the pages are built, because the loop below reads selectedChannels,
        // which loadChannels only appends to.
        loadChannels();

        fragments = new ArrayList<>();
        for(int i=0 ; i<selectedChannels.size();i++){
            // getTitleCode must be a decimal integer string. Otherwise parseInt throws
            // NumberFormatException, which ends the rest of initData.
            LatestArticleFragment latestArticleFragment = LatestArticleFragment.newInstance(selectedChannels.get(i).getTitle(), Integer.parseInt(selectedChannels.get(i).getTitleCode()));
            fragments.add(latestArticleFragment);
        }

        ContentFragmentAdapter vpAdapter = new ContentFragmentAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(vpAdapter);
        // A limit equal to the channel count keeps every page alive while it is off screen, so no
        // page is torn down when swiping between tabs.
        viewPager.setOffscreenPageLimit(selectedChannels.size());

        tabLayout.setupWithViewPager(viewPager);
        // With 8 or more channels the tabs scroll; with 7 or fewer they keep the default mode.
        if(selectedChannels.size()>7){
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {//改变tab的颜色
                String color=null;
                // A null channel entry falls back to a fixed red. A colour without "#" gets one
                // added, so "FB041F" becomes "#FB041F".
                if(selectedChannels.get(position)==null){
                    color="#c80b15";
                }else{
                    color= selectedChannels.get(position).getIndicator_color();
                }

                // Any failure here, including a null colour reaching startsWith or a string that
                // parseColor rejects, is caught and logged, and the indicator keeps its previous
                // colour.
                try {
                    String finalColor=null;
                    if (!color.startsWith("#")) {
                        finalColor = "#" + color;
                    }else{
                        finalColor=color;
                    }
                    tabLayout.setSelectedTabIndicatorColor(Color.parseColor(finalColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }




            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Same shrink rule as the single-page screen: with translucentHeight 200, an
                // offset of -50 leaves 150 and -250 floors at 0. It only acts once the banner
                // overlay exists.
                int offset = Math.abs(verticalOffset);//正在向上滑动的距离
                if(translucentView!=null&&verticalOffset<0){
                    ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, translucentHeight);
                    layoutParams.height=Math.max(0, translucentHeight-offset);
                    translucentView.setLayoutParams(layoutParams);

                }
            }
        });

        for(int i = 0; i < tabLayout.getTabCount(); i++) {
            //给每一个tab设置setOnClickListener事件
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // A null tab returns from initData itself, so no tab after it gets a tap handler; the
            // same holds for a null view below.
            if (tab == null)
                return;
            Class c = tab.getClass();
            Field mViewField = null;
            try {
                // The tab's view is reached by reflection. Each declared field of Tab whose
                // description contains "TabView" is a candidate, and the last match wins. If none
                // matches, mViewField stays null, the next call throws, and the catch logs it and
                // moves on to the next tab.
                Field[] fields = c.getDeclaredFields();
                for (int x = 0; x < fields.length; ++x) {



                    if (fields[x].toString().contains("TabView")) {
                        mViewField = fields[x];
                    }

                }
                mViewField.setAccessible(true);
                final View view = (View) mViewField.get(tab);// 获取 TabView 的实例
                if (view == null)
                    return;
                // The tag holds the tab index at setup time. The click picks the page from
                // fragments by the position of the tab the view shows now.
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // A failed cast or an index past the end of fragments is swallowed, so the
                       // tap then does nothing.
                       int index=((TabLayout.TabView) view).getTab().getPosition();
                        try {
                            ((LatestArticleFragment)fragments.get(index)).scrollToTop();
                        }catch (Exception e){
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initListeners() {

    }



    /**
     * Fills selectedChannels from the first source that has data: NewsColumn table rows, else both
     * stored preference lists, else the built-in resource arrays. It appends without clearing, so
     * calling it twice duplicates channels. The database and resource paths write the selected
     * list back as JSON under "explore_title_selected"; the preference path writes nothing.
     */
    private void loadChannels(){

        List<NewsColumn> members = new Select().from(NewsColumn.class).execute();

        //如果sql数据库中有数据，就以sql数据库为基础
        if(members.size()>0){


            for(int i=0;i<members.size();i++){

                String column_name = members.get(i).column_name;
                // Concatenating with "" turns the id and colour into strings whatever their stored
                // type. The colour is trimmed so stray whitespace does not reach Color.parseColor
                // later.
                String column_id = ""+members.get(i).column_id;//频道的id
                String indicator_color = ""+members.get(i).column_color;
                indicator_color=indicator_color.trim();

               selectedChannels.add(new Channel(column_name,column_id,  indicator_color));//当前选择的频道
            }
            PreferenceStore.putString("explore_title_selected", gson.toJson(selectedChannels));
        }else{

            String explore_title_selected = PreferenceStore.getString("explore_title_selected", "");
            String explore_title_unselected = PreferenceStore.getString("explore_title_unselected","");

            // Both stored lists must be non-empty. If only the selected list exists, it is
            // ignored, the resource defaults are used, and they overwrite it.
            if(!TextUtils.isEmpty(explore_title_selected) && !TextUtils.isEmpty(explore_title_unselected)){
                List<Channel> prefSelectedList = gson.fromJson(explore_title_selected, new TypeToken<List<Channel>>() {
                }.getType());
                List<Channel> prefUnSelectedList = gson.fromJson(explore_title_unselected, new TypeToken<List<Channel>>() {
                }.getType());
                selectedChannels.addAll(prefSelectedList);
                unselectedChannels.addAll(prefUnSelectedList);
            }else{
                // 回退到资源文件中内置的频道列表
                String[] homeTitles = getResources().getStringArray(R.array.home_title);
                String[] homeTitles_code = getResources().getStringArray(R.array.home_title_code);
                // The loop runs over the code array, so the title array must have at least as many
                // entries. Each title and code pair becomes a channel built without a colour
                // argument.
                for(int i=0;i<homeTitles_code.length;i++){
                    String title = homeTitles[i];
                    String titleCode = homeTitles_code[i];
                    selectedChannels.add(new Channel(title,titleCode));
                }
                PreferenceStore.putString("explore_title_selected", gson.toJson(selectedChannels));

            }

        }

    }


    /**
     * Removes the item, then inserts it at newPos, so newPos counts positions after the removal:
     * moving index 0 to 2 in [A,B,C] gives [B,C,A].
     */
    private void moveItem(List list, int oldPos, int newPos) {
        Object item = list.get(oldPos);
        list.remove(oldPos);
        list.add(newPos, item);
    }



    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Both lists move with the same indices, so channel i and page i stay paired.
        moveItem(selectedChannels, fromPosition, toPosition);
        moveItem(fragments, fromPosition, toPosition);
    }

    @Override
    public void onChannelSelected(int fromPosition, int toPosition) {

    }

    @Override
    public void onChannelUnselected(int currentPosition, int lastPosition) {
        // Moves the channel at currentPosition into unselectedChannels at lastPosition, which must
        // lie between 0 and that list's size. Then it drops the page at the same index so the
        // lists stay aligned.
        unselectedChannels.add( lastPosition,selectedChannels.remove(currentPosition));
        fragments.remove(currentPosition);
    }
}
