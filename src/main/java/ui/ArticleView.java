/*
 * showNews hands over a list of News to display; onLoadFinished signals that loading has ended.
 */
package ui;

import com.aldarex.news.model.News;

import java.util.List;

/**
 * The view LatestArticlePresenter works for: one channel's article list.
 */
public interface ArticleView {
    void onLoadFinished();

    void showNews(List<News> newsList);
}
