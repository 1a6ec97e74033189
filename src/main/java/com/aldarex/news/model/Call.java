/*
 * Plain holder of four public strings; toString wraps each in quotes, so a null field prints as
 * 'null'.
 */
package com.aldarex.news.model;

public class Call {
    public String title;
    public String desc;
    public String image;
    public String url;

    @Override
    public String toString() {
        return "Call{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", image='" + image + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
