/*
 * Carries the fields of one article entry as private properties with plain getters and setters,
 * none of which check or copy their argument. ArticleItem extends it and fills several of these
 * fields through the setters. It implements Serializable, so Java serialization writes whole
 * instances, including the two RotationItem lists, which succeeds only if those list elements are
 * serializable too.
 */
package com.aldarex.news.model;

import java.io.Serializable;
import java.util.List;

public class SimpleArticleItem implements Serializable {

    /**
     * 评论数
     */
	private int commCount;
    /**
     * down, up, upToHead and commCount are ints that start at 0 and are never bounded or checked
     * here.
     */
    private int down;
	/**
	 * focus and top start as null lists, unlike pictures, so callers reading them before a setter
	 * runs get null.
	 */
	private List<RotationItem> focus;
    /**
     * 文章唯一标识
     */
	private String id;
    /**
     * Starts as the four-letter string "null", not a null reference, so a check against null alone
     * will not notice that no link was set; only setLink(null) makes it a real null.
     */
    private String link = "null";
    /**
     * 文章标签
     */
	private String mark;
    /**
     * Starts as an empty array, so getPictures returns length 0 instead of null until setPictures
     * replaces it.
     */
    private String[] pictures = new String[0];
    private String sourceLink;
    private String sourceLinkTitle;
    private String subtitle;
    private String title;
    private List<RotationItem> top;
    /**
     * 文章类别
     */
	private String type;
    private int up;
	private int upToHead;
    private String uploadtime;
    private String video;
    private String video_dur;
    private String video_info;
    private String artype;

    public String getArtype() {
        return artype;
    }

    public int getCommCount() {
        return commCount;
    }

    public int getDown() {
        return down;
    }

    public List<RotationItem> getFocus() {
        return focus;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getMark() {
        return mark;
    }

    /**
     * Returns the stored array itself, so writing into the returned array changes this object's
     * pictures.
     */
    public String[] getPictures() {
        return pictures;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public String getSourceLinkTitle() {
        return sourceLinkTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public List<RotationItem> getTop() {
        return top;
    }

    public String getType() {
        return type;
    }

    public int getUp() {
        return up;
    }

    public int getUpToHead() {
        return upToHead;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public String getVideo() {
        return video;
    }

    public String getVideo_dur() {
        return video_dur;
    }

    public String getVideo_info() {
        return video_info;
    }

    public void setArtype(String artype) {
        this.artype = artype;
    }

    public void setCommCount(int commCount) {
        this.commCount = commCount;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public void setFocus(List<RotationItem> focus) {
        this.focus = focus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setPictures(String[] pictures) {
        this.pictures = pictures;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public void setSourceLinkTitle(String sourceLinkTitle) {
        this.sourceLinkTitle = sourceLinkTitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(List<RotationItem> top) {
        this.top = top;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public void setUpToHead(int upToHead) {
        this.upToHead = upToHead;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideo_dur(String video_dur) {
        this.video_dur = video_dur;
    }

    public void setVideo_info(String video_info) {
        this.video_info = video_info;
    }
}
