/*
 * Presenter for an ArticleView, adding nothing to BasePresenter's view holding.
 */
package com.aldarex.news.presenter;

import com.aldarex.news.base.BasePresenter;

import ui.ArticleView;

public class LatestArticlePresenter extends BasePresenter<ArticleView> {
    public LatestArticlePresenter(ArticleView view) {
        super(view);
    }
}
