/*
 * Plain data holder with private string fields, each with a getter and setter pair. Every value,
 * including id and islogin, is kept as text, so any numeric or yes/no reading of them has to
 * happen in the code that uses the item; nothing here checks or converts a value.
 */
package com.aldarex.news.model;

/**
 * A topic banner entry of the person tab.
 */
public class FlowItem {
    private String id;
    private String imgs;
    private String title;
    private String islogin;
    private String share_url;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIslogin() {
        return islogin;
    }

    public void setIslogin(String islogin) {
        this.islogin = islogin;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
