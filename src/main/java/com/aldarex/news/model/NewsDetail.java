/*
 * Holds one article's detail as public snake_case fields, with the author kept in the nested
 * MediaUserBean; publish_time is a long, so it holds values past the int range.
 */
package com.aldarex.news.model;

public class NewsDetail {

    public String content;
    public String title;
    public long publish_time;
    public String source;
    public MediaUserBean media_user;
    public String url;
    public boolean is_pgc_article;
    public String detail_source;
    public int video_play_count;
    public boolean is_original;

    public static class MediaUserBean {
        public String screen_name;
        public String avatar_url;
        public String id;
        public boolean no_display_pgc_icon;
    }
}
