/*
 * Stores one column as a row of the newscolumn table through ActiveAndroid, which maps each
 * annotated field to the column of the same name and supplies the row id from Model. toString
 * prints both strings without quotes.
 */
package com.aldarex.news.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "newscolumn")
public class NewsColumn extends Model {
    @Column(name = "column_type")
    public int column_type;
    @Column(name = "column_id")
    public int column_id;
    @Column(name = "column_name")
    public String column_name;
    @Column(name = "column_color")
    public String column_color;

    @Override
    public String toString() {
        return "NewsColumn{" +
                "column_type=" + column_type +
                ", column_id=" + column_id +
                ", column_name=" + column_name +
                ", column_color=" + column_color +
                '}';
    }
}
