/*
 * Hosts four tab fragments in one container and switches between them from a bottom bar of text
 * tabs. A tab click updates the tab highlight and then hides every existing fragment and either
 * adds the chosen one on first use or shows it again. Each fragment is added under a fixed tag, so
 * after recreation initData can find and remove restored copies before adding a fresh home
 * fragment. The back key goes to a two-press exit, and loadData picks the status-bar treatment and
 * mask visibility from stored preference flags.
 */
package com.aldarex.news;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aldarex.news.base.BaseActivity;
import com.aldarex.news.fragment.DujiaFragment;
import com.aldarex.news.fragment.HomeFragment;
import com.aldarex.news.fragment.NewDujiaFragment;
import com.aldarex.news.fragment.Person2Fragment;
import com.aldarex.news.utils.StatusBarUtil;

import prefs.PreferenceStore;

public class MainActivity extends BaseActivity {
    CoordinatorLayout rootContainer;
    /**
     * Zero at start, so the first back press is always far more than 2000 ms later and only shows
     * the toast.
     */
    private long lastBackPressTime = 0;

    private HomeFragment homeFragment;
    private NewDujiaFragment newDujiaFragment;
    private DujiaFragment dujiaFragment;
    private Person2Fragment person2Fragment;


    /**
     * Starts on the home tab, matching the home fragment added in initData and the tab selected in
     * initListeners.
     */
    private int currentTabId = R.id.tv_main;

    LinearLayout bottomBar;
    private TextView tvMain;
    private TextView tvDynamic;
    private TextView tvMessage;
    private TextView tvPerson;
    private View rootView;
    private View containerMask;
    private View outerBottomMask;


    /**
     * position is a tab view id; an id matching no tab leaves every fragment hidden. The tags used
     * here are the ones initData looks up after recreation.
     */
    private void showFragment(int position) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if(homeFragment !=null){
            transaction.hide(homeFragment);
        }
        if(person2Fragment !=null){
            transaction.hide(person2Fragment);
        }
        if(newDujiaFragment !=null){
            transaction.hide(newDujiaFragment);
        }
        if(dujiaFragment !=null){
            transaction.hide(dujiaFragment);
        }
        if(position==R.id.tv_main){
            if(homeFragment ==null){
                homeFragment = new HomeFragment();
                transaction.add(R.id.main_container,homeFragment,"mainFragment");
            }else{
                transaction.show(homeFragment);
            }
        }else if(position==R.id.tv_dynamic){
            if(dujiaFragment ==null){
                dujiaFragment = new DujiaFragment();
                transaction.add(R.id.main_container,dujiaFragment,"dynamicFragment");
            }else{
                transaction.show(dujiaFragment);
            }
        }else if(position==R.id.tv_message){
            if(newDujiaFragment ==null){
                newDujiaFragment = new NewDujiaFragment();
                transaction.add(R.id.main_container,newDujiaFragment,"messageFragment");
            }else{
                transaction.show(newDujiaFragment);
            }
        }else if(position==R.id.tv_person){
            if(person2Fragment ==null){
                person2Fragment = new Person2Fragment();
                transaction.add(R.id.main_container,person2Fragment,"personFragment");
            }else{
                transaction.show(person2Fragment);
            }
        }
        transaction.commit();
    }

    /**
     * All four tabs are cleared first, so exactly one is selected for a known id and none for any
     * other.
     */
    private void updateTabSelection(int position){
        tvMain.setSelected(false);
        tvDynamic.setSelected(false);
        tvMessage.setSelected(false);
        tvPerson.setSelected(false);
        switch (position){

            case R.id.tv_dynamic:
                tvDynamic.setSelected(true);
                break;
            case R.id.tv_main:
                tvMain.setSelected(true);
                break;
            case R.id.tv_message:
                tvMessage.setSelected(true);
                break;
            case R.id.tv_person:
                tvPerson.setSelected(true);
                break;
        }

    }


    private View.OnClickListener tabClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Clicking the tab already shown is ignored, so no empty transaction is committed.
            if(v.getId()==currentTabId){
                return;
            }else {
                updateTabSelection(v.getId());
                showFragment(v.getId());
                // Saved last, so the comparison above always sees the tab that is currently
                // displayed.
                currentTabId = v.getId();
            }
        }
    };

    public void setCurrentTab(int tabID) {
    }

    /**
     * Follows the person tab's app bar: the bottom bar slides down by the distance the app bar has
     * collapsed, at most its own height.
     */
    public void onAppBarOffsetChanged(int verticalOffset) {
        // For example, with a bar height of 120, an offset of -50 moves it down 50 and an offset
        // of -200 moves it down 120.
        bottomBar.setTranslationY(Math.min(-verticalOffset, bottomBar.getHeight()));
    }

    /*
     * 双击退出
     */
    public void exitOnDoubleBack() {
        // For example, a press at 10000 ms shows the toast; a second press at 11500 is 1500 ms
        // later and exits; a press at 12500 instead is 2500 ms later and shows the toast again.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            showToast(getString(R.string.info_tishi_to_exit));
            lastBackPressTime = System.currentTimeMillis();
        } else {
           finish();
           // The process ends right after finish, so no other activity in it stays alive.
           System.exit(0);
        }
    }



    @Override
    protected void initListeners() {
        bottomBar = findViewById(R.id.rl_bottom);
        containerMask = findViewById(R.id.main_container_zhezhao);
        outerBottomMask = findViewById(R.id.main_container_outer_bottom_zhezhao);
        tvMain = findViewById(R.id.tv_main);
        // Marks the starting tab, because updateTabSelection only runs on a later click.
        tvMain.setSelected(true);
        tvDynamic = findViewById(R.id.tv_dynamic);
        tvMessage = findViewById(R.id.tv_message);
        tvPerson = findViewById(R.id.tv_person);
        rootView = findViewById(R.id.main_rootview);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_main);
    }


    public void onClickFor(View view) {
        showToast(getString(R.string.info_tishi_to_exit));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the double-press check instead of the default handling, so a single
        // press never closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitOnDoubleBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read by initData after recreation to know that fragments restored by the framework may
        // already be attached.
        outState.putBoolean("isMainActivityDestroy", true);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {

        setSwipeBackEnabled(false);


        // After recreation the fragment fields are null, but restored fragments can still be in
        // the manager. Removing them by tag keeps a fresh home fragment from stacking on top of
        // copies with no field pointing to them.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("isMainActivityDestroy", false)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("mainFragment");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            fragment = getSupportFragmentManager().findFragmentByTag("dynamicFragment");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            fragment = getSupportFragmentManager().findFragmentByTag("messageFragment");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            fragment = getSupportFragmentManager().findFragmentByTag("personFragment");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }

        }

        // Runs on every creation, so the home fragment field is always set and showFragment will
        // show it rather than add a second one.
        homeFragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.main_container,
                homeFragment, "mainFragment").commit();


    }



    @Override
    protected void initPresenter() {
        tvMain.setOnClickListener(tabClickListener);
        tvDynamic.setOnClickListener(tabClickListener);
        tvMessage.setOnClickListener(tabClickListener);
        tvPerson.setOnClickListener(tabClickListener);


    }

    @Override
    protected void loadData() {

        String festival_flag = PreferenceStore.getString("festival_flag", "0");
        String memoryday_flag = PreferenceStore.getString("memoryday_flag", "0");
        String compose_flag = PreferenceStore.getString("compose_flag", "0");
        String banner_flag = PreferenceStore.getString("banner_flag", "0");
        // The memory-day flag wins over the others. Only the last branch hides the masks and sets
        // fitsSystemWindows; the middle branch leaves the masks as they are.
        if (memoryday_flag.startsWith("1")) {
            StatusBarUtil.setTranslucent(this, 128);
            containerMask.setVisibility(View.VISIBLE);
            outerBottomMask.setVisibility(View.VISIBLE);
        } else if (festival_flag.startsWith("1") || compose_flag.startsWith("1") || banner_flag.startsWith("1")){
            StatusBarUtil.setTranslucentForImageViewInFragment(this, null);
        } else {
            StatusBarUtil.hideFakeStatusBarView(this);
            containerMask.setVisibility(View.INVISIBLE);
            outerBottomMask.setVisibility(View.INVISIBLE);
            rootView.setFitsSystemWindows(true);
        }
    }

}
