/*
 * Presenter for a ChannelView, adding nothing to BasePresenter's view holding.
 */
package com.aldarex.news.presenter;

import com.aldarex.news.base.BasePresenter;

import contract.ChannelView;

public class HomePresenter extends BasePresenter<ChannelView> {
    public HomePresenter(ChannelView view) {
        super(view);
    }
}
