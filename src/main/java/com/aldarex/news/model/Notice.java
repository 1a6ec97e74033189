/*
 * Both fields are public and mutable, so one receiver can change a notice other subscribers also
 * get.
 */
package com.aldarex.news.model;

/**
 * Message posted on RxBus: type says what happened, content carries its data.
 */
public class Notice {
    public int type;
    public Object content;

    public Notice(int type, Object content) {
        this.type = type;
        this.content = content;
    }
}
