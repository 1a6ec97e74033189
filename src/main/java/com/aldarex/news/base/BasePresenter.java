/*
 * Keeps its view in a public field; after detach, anything touching view must expect null.
 */
package com.aldarex.news.base;

/**
 * Holds its view until detach clears it.
 */
public abstract class BasePresenter<V> {
    public V view;

    protected BasePresenter(V view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }
}
