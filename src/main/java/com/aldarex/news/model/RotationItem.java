/*
 * Serializable, so an item can travel in an Intent extra or Bundle; all its fields are ints and
 * Strings, which serialize as they are. With no serialVersionUID declared, Java derives one from
 * the class shape, so adding or removing a field makes previously serialized items unreadable.
 * Fields are private and reached only through the getter and setter pairs.
 */
package com.aldarex.news.model;

import java.io.Serializable;

/**
 * An entry of a channel's top list or focus banner.
 */
public class RotationItem implements Serializable {
    private int id;
    private int type;
    private String link;
    private String title;
    private String source;
    private String pubtime;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPubtime() {
        return pubtime;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
