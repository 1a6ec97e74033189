/*
 * Creates the presenter before super.onCreate so it exists when initPage runs initPresenter and
 * loadData. The presenter is detached when the activity is destroyed.
 */
package com.aldarex.news.base;

import android.os.Bundle;

public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {
    protected P presenter;

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            presenter.detach();
        }
    }
}
