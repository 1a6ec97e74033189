/*
 * Holds one comment as public fields named like snake_case JSON keys; the nested beans carry the
 * author and the replies, whose element type stays open as List<?>.
 */
package com.aldarex.news.model;

import java.util.List;

public class Comment {

    public String text;
    public int digg_count;
    public int reply_count;
    public int create_time;
    public int user_digg;
    public long id;
    public UserBean user;
    public long dongtai_id;
    public ReplyDataBean reply_data;

    public static class UserBean {
        public long user_id;
        public String avatar_url;
        public String name;
    }

    public static class ReplyDataBean {
        public List<?> reply_list;
    }
}
