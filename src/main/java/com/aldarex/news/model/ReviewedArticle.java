/*
 * ActiveAndroid record; each public field maps to the column named in its annotation, and saving,
 * loading and deleting come from Model. clickTime is stored as a long and aid as an int.
 */
package com.aldarex.news.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An article the user opened, kept for the history screen.
 */
@Table(name = "reviewed_article")
public class ReviewedArticle extends Model {
    @Column(name = "aid")
    public int aid;

    @Column(name = "click_time")
    public long clickTime;

    @Column(name = "title")
    public String title;

    @Column(name = "linkurl")
    public String linkurl;

    @Column(name = "photo_key")
    public String photoKey;

    @Column(name = "type")
    public int type;
}
