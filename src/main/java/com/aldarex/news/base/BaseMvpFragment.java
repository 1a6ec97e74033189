/*
 * Adds a presenter to BaseFragment. The presenter is created in onViewCreated before base setup
 * and any lazy load. It is detached and nulled in onDestroyView, so a recreated view gets a new
 * one. The class also provides RecyclerView helpers that, by default, look up R.id.recyclerView in
 * rootView.
 */
package com.aldarex.news.base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.aldarex.news.R;

public abstract class BaseMvpFragment<P extends BasePresenter> extends BaseFragment {
    protected P presenter;

    protected abstract P createPresenter();


    public RecyclerView setupRecyclerView(BaseQuickAdapter adapter, RecyclerView.ItemDecoration decoration) {
        return setupRecyclerViewOn(null, adapter, decoration);
    }

    @Override
    protected void lazyLoad() {
        // Makes sure a presenter exists whenever a lazy load happens, including one triggered by a
        // visibility change after the view was destroyed.
        if (presenter == null) {
            presenter = createPresenter();
        }
        super.lazyLoad();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detach();
            // Nulling the field makes onViewCreated or lazyLoad build a new presenter rather than
            // reuse a detached one.
            presenter = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Created before super.onViewCreated, so initViews, initData and any immediate lazyLoad
        // all see the presenter.
        if (presenter == null) {
            presenter = createPresenter();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    public RecyclerView setupLinearRecyclerView(BaseQuickAdapter adapter, RecyclerView.ItemDecoration decoration) {
        RecyclerView recyclerView = this.rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public RecyclerView setupGridRecyclerView(RecyclerView recyclerView, BaseQuickAdapter adapter, RecyclerView.ItemDecoration decoration, int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), spanCount));
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public RecyclerView setupDefaultGridRecyclerView(BaseQuickAdapter adapter, RecyclerView.ItemDecoration decoration, int spanCount) {
        RecyclerView recyclerView = this.rootView.findViewById(R.id.recyclerView);
        return setupGridRecyclerView(recyclerView, adapter, decoration, spanCount);
    }

    /**
     * A null recyclerView means the one with id R.id.recyclerView in rootView, arranged
     * vertically.
     */
    public RecyclerView setupRecyclerViewOn(RecyclerView recyclerView, BaseQuickAdapter adapter, RecyclerView.ItemDecoration decoration) {
        return setupOrientedRecyclerView(recyclerView, adapter, decoration, false);
    }

    public RecyclerView setupOrientedRecyclerView(RecyclerView recyclerView, BaseQuickAdapter adapter, RecyclerView.ItemDecoration decoration, boolean isHorizontal) {
        // A null argument falls back to R.id.recyclerView, so rootView must already be set by
        // onViewCreated.
        if (recyclerView == null) {
            recyclerView = this.rootView.findViewById(R.id.recyclerView);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), isHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL, false));
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
