/*
 * Plain data holder whose fields are all public; getId is its only getter, so readers use the
 * fields directly while setters serve writers. Dates and ids are kept as strings, with no parsing
 * here, and type is a bare int.
 */
package com.aldarex.news.model;

/**
 * An entry of the user's collection on the server. id is the collection entry, article_id the
 * article it points to.
 */
public class CollectArticle {
    public String id;
    public String article_id;
    public String link;
    public String source;
    public String title;
    public String collect_date;
    public int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCollect_date(String collect_date) {
        this.collect_date = collect_date;
    }

    public void setType(int type) {
        this.type = type;
    }
}
