/*
 * Web page viewer: initData sets up the action bar title and a JavaScript-enabled WebView,
 * loadData picks the address from the intent extras and loads it, and firstExtra supplies both
 * lookups. The up arrow finishes with a slide animation.
 */
package com.aldarex.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.aldarex.news.base.BaseActivity;

/**
 * Shows a page in a WebView: article_url, else link, else topic_url, titled from article_title or
 * topic_title.
 */
public class DetailActivity extends BaseActivity {
    Toolbar toolbar;
    WebView webView;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_detail);
    }

    @Override
    protected void initListeners() {
        toolbar = findViewById(R.id.toolbar_detail);
        webView = findViewById(R.id.webview_detail);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // article_title wins when present; topic_title is used only when article_title is absent
        // or empty.
        String title = firstExtra("article_title", "topic_title");
        // With neither title the bar shows an empty title rather than the app label.
        getSupportActionBar().setTitle(title == null ? "" : title);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, Android hands link clicks to an outside browser; with the
        // default client they load inside this WebView.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void loadData() {
        String url = firstExtra("article_url", "link", "topic_url");
        // With none of the three extras the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private String firstExtra(String... keys) {
        for (String key : keys) {
            String value = getIntent().getStringExtra(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
