/*
 * Holds one video's metadata, with three Video entries nested in VideoListBean under video_1 to
 * video_3.
 */
package com.aldarex.news.model;

public class VideoModel {

    public VideoListBean video_list;
    public double video_duration;
    public String user_id;
    public int status;
    public String video_id;

    public static class VideoListBean {
        public Video video_2;
        public Video video_1;
        public Video video_3;

    }
}
