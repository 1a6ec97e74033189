/*
 * Base class for fragments. A subclass builds the content view. onViewCreated records the activity
 * and root view, then runs initViews, initListeners and initData. If the fragment is shown at that
 * point, it also fires lazyLoad. Later visibility changes, from setUserVisibleHint or
 * onHiddenChanged, either retry the lazy load or call onInvisible. lazyLoadPending lets lazyLoad
 * run at most once per instance, and the stored subscription is cancelled in onDestroy.
 */
package com.aldarex.news.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aldarex.news.model.Notice;
import com.aldarex.news.utils.RxBus;

import rx.Observable;
import rx.Subscription;

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Activity activity;
    protected Subscription subscription;
    /**
     * Cleared after the first lazyLoad and never set back here, so a recreated view does not load
     * again.
     */
    protected boolean lazyLoadPending = true;

    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container);

    protected abstract void initViews(View rootView);

    protected abstract void initData();

    protected abstract void initListeners();

    private void setupFragment(View rootView) {
        initViews(rootView);
        initListeners();
        initData();
    }

    /**
     * Only valid after onViewCreated has set rootView. Before that, rootView is null.
     */
    protected <E extends View> E findView(int id) {
        return (E) this.rootView.findViewById(id);
    }

    protected void openActivity(Class<? extends Activity> targetActivity) {
        Intent intent = new Intent(this.activity, targetActivity);
        this.startActivity(intent);
    }

    /**
     * Requiring the resumed state skips visibility hints that arrive before the fragment is
     * running. onViewCreated performs its own check later.
     */
    protected void tryLazyLoad() {
        if (lazyLoadPending && isResumed()) {
            lazyLoad();
            lazyLoadPending = false;
        }
    }

    protected void lazyLoad() {

    }

    public void postNotice(Notice notice) {
        RxBus.getDefault().post(notice);
    }

    public Observable<Notice> observeNotices() {
        return RxBus.getDefault().toObservable(Notice.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createContentView(inflater, container);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }


    protected void logPageName(String name) {
    }

    protected void onInvisible() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tryLazyLoad();
        } else {
            this.onInvisible();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity = this.getActivity();
        this.rootView = view;
        setupFragment(view);

        // getUserVisibleHint defaults to true, so a fragment that is not inside a pager and is not
        // hidden loads immediately.
        boolean isViewShown = !isHidden() && getUserVisibleHint();
        if (isViewShown) {
            if (lazyLoadPending) {
                lazyLoad();
                lazyLoadPending = false;
            }
        }

    }

    protected void showToast(String msg) {
        if (getActivity() == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        if (toast != null) {
            toast.show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            this.tryLazyLoad();
        } else {
            this.onInvisible();
        }
    }
}
