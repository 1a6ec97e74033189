/*
 * Public fields, no accessors; either may be null.
 */
package com.aldarex.news.model;

/**
 * One definition of a video in VideoModel.
 */
public class Video {
    public String main_url;
    public String definition;
}
