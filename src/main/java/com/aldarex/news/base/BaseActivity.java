/*
 * Base class for the app's screens. onCreate reads the stored "theme" value, where 1 or a missing
 * value means the light theme and anything else means night. It then locks portrait orientation,
 * installs SkinFactory on the inflater and asks for dark status-bar icons, including the vendor
 * helpers. Last, it runs initPage, which calls initViews, initListeners, initData, initPresenter
 * and loadData in that order. The class also tracks RxJava subscriptions and cancels them in
 * onDestroy. It provides RecyclerView setup helpers, posts and observes Notice events on RxBus,
 * and reports pause and resume to Umeng analytics.
 */
package com.aldarex.news.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.aldarex.news.R;
import com.aldarex.news.model.Notice;
import com.aldarex.news.theme.colorUi.SkinFactory;
import com.aldarex.news.utils.ActivityHook;
import com.aldarex.news.utils.RxBus;
import com.aldarex.news.utils.StatusBarUtil;
import com.aldarex.news.widget.SwipeBackLayout;

import prefs.PreferenceStore;

import java.lang.reflect.Field;

import rx.Observable;
import rx.Subscription;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;
    /**
     * Null unless createSwipeContainer has run, and getSwipeBackLayout returns it as it is.
     */
    private SwipeBackLayout swipeBackLayout;
    /**
     * Created on the first addSubscription call.
     */
    private CompositeSubscription subscriptions;
    /**
     * Subclasses may assign this; onDestroy unsubscribes it separately from the composite.
     */
    protected Subscription subscription;

    private View createSwipeContainer() {
        RelativeLayout rootView = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        rootView.addView(swipeBackLayout);
        return rootView;
    }


    /**
     * The work subscribes on the IO scheduler and delivers on the main thread. The result is kept
     * so clearSubscriptions can cancel it.
     */
    public void addSubscription(Observable observable, Subscriber subscriber) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }

    /**
     * The cast is unchecked. Asking for the wrong view type fails with ClassCastException where
     * the result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected <E extends View> E findView(int id) {
        return (E) findViewById(id);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnabled(boolean enabled) {

    }

    public RecyclerView setupLinearRecyclerView(RecyclerView recyclerView, BaseQuickAdapter adapter, RecyclerView.ItemDecoration decoration) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * The current layout must contain a view with the id R.id.recyclerView.
     */
    public RecyclerView setupDefaultRecyclerView(BaseQuickAdapter adapter, RecyclerView.ItemDecoration decoration) {
        return setupLinearRecyclerView(findView(R.id.recyclerView), adapter, decoration);
    }

    public RecyclerView setupGridRecyclerViewById(@IdRes int recyclerViewId, BaseQuickAdapter adapter, RecyclerView.ItemDecoration decoration, int spanCount) {
        // An id of 0 falls back to R.id.recyclerView.
        RecyclerView recyclerView = findView(recyclerViewId == 0 ? R.id.recyclerView : recyclerViewId);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public RecyclerView setupDefaultGridRecyclerView(BaseQuickAdapter adapter, RecyclerView.ItemDecoration decoration, int spanCount) {
        RecyclerView recyclerView = this.findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public RecyclerView setupHorizontalRecyclerView(BaseQuickAdapter adapter, RecyclerView.ItemDecoration decoration) {
        RecyclerView recyclerView = this.findView(R.id.recyclerView);
        // The constant LinearLayout.HORIZONTAL has the same value, 0, as the RecyclerView
        // horizontal orientation.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }


    /**
     * Runs after initData and before loadData, so loadData can rely on a presenter it creates.
     */
    protected abstract void initPresenter();

    /**
     * Views are found first so listeners have something to attach to. loadData runs last, after
     * data and the presenter are ready.
     */
    protected void initPage(Bundle savedInstanceState) {
        initViews();
        initListeners();
        initData(savedInstanceState);
        initPresenter();
        loadData();
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initViews();

    protected void loadData() {
    }


    protected abstract void initListeners();


    protected void openActivity(Class<? extends Activity> targetActivity) {
        Intent intent = new Intent(this.context, targetActivity);
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHook.hookOrientation(this);
        super.onCreate(savedInstanceState);
        context = this;
        // The theme is set before initPage, so views that subclasses inflate there pick it up.
        int theme = PreferenceStore.getInt("theme", 1);
        if (theme == 1) {
            setTheme(R.style.Theme_Light);
        } else {
            setTheme(R.style.Theme_Night);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The factory must be in place before initPage inflates views, or SkinFactory never sees
        // them.
        setupSkinFactory();
        // This call sets the flag value outright rather than adding to it, so it replaces any
        // other system UI flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
        StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true);
        initPage(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subscriptions are cancelled after the framework's destroy, so late results are not
        // delivered to a destroyed screen.
        clearSubscriptions();
        if (subscription != null) {
            subscription.unsubscribe();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void clearSubscriptions() {
        // An empty composite is left alone. A non-empty one is unsubscribed and kept. In RxJava 1,
        // anything added to an unsubscribed composite is cancelled at once.
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
        }
    }

    public void postNotice(Notice notice) {
        RxBus.getDefault().post(notice);
    }

    public Observable<Notice> observeNotices() {
        return RxBus.getDefault().toObservable(Notice.class);
    }

    public void setupSkinFactory() {
        LayoutInflater layoutInflater = getLayoutInflater();
        try {
            // LayoutInflater refuses a second factory once mFactorySet is true, and AppCompat has
            // usually installed one already. Clearing the flag by reflection lets SkinFactory be
            // set. Any failure is printed, and the existing factory stays.
            Field mFactorySet = LayoutInflater.class.getDeclaredField("mFactorySet");
            mFactorySet.setAccessible(true);
            mFactorySet.set(layoutInflater, false);
            LayoutInflaterCompat.setFactory(layoutInflater, new SkinFactory(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressWarnings("ConstantConditions")
    protected void logClassName(String name) {
        String localClassName = this.getLocalClassName();
    }


    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
