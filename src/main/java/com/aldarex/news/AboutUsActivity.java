/*
 * Screen that shows the about page: the layout supplies a toolbar and a container, initData turns
 * the toolbar into an action bar with an up arrow, and AboutUsFragment is placed in the container;
 * the up arrow closes the screen with a slide animation.
 */
package com.aldarex.news;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.aldarex.news.base.BaseActivity;
import com.aldarex.news.fragment.AboutUsFragment;

/**
 * Hosts AboutUsFragment under a toolbar.
 */
public class AboutUsActivity extends BaseActivity {
    Toolbar toolbar;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void initListeners() {
        // Works only after initViews has set the layout, since findViewById finds nothing before
        // that.
        toolbar = findViewById(R.id.toolbar_about_us);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When the activity is recreated, the fragment manager restores the fragment it already
        // added, so adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.about_us_container, new AboutUsFragment()).commit();
        }
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Must follow finish() so the closing slide replaces the default exit animation.
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
