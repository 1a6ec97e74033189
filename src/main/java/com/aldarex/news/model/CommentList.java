/*
 * Groups a list of Comment objects with a total count and a has_more flag.
 */
package com.aldarex.news.model;

import java.util.List;

public class CommentList {

    public int total;
    public boolean has_more;
    public List<Comment> comments;


}
