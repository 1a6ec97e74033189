/*
 * Two public string fields with no accessors; either may be null.
 */
package com.aldarex.news.model;

/**
 * A news entry handed to ArticleView.showNews.
 */
public class News {
    public String title;
    public String url;
}
