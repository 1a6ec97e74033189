/*
 * Describes one channel: a title, a code, an indicator colour and an item type drawn from the four
 * int constants. Gson maps it by the SerializedName keys, which repeat the field names exactly,
 * including the capitalised Title and TitleCode. Being Serializable, a whole instance can be
 * passed as one object.
 */
package com.aldarex.news.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Channel implements Serializable{

    public final static int TYPE_MY = 1;
    /**
     * 频道推荐
     */
    public final static int TYPE_OTHER = 2;

    public final static int TYPE_MY_CHANNEL = 3;
    public final static int TYPE_OTHER_CHANNEL = 4;

    @SerializedName("Title")
    public String Title;
    @SerializedName("TitleCode")
    public String TitleCode;
    @SerializedName("indicator_color")
    public String indicator_color;
    @SerializedName("itemType")
    public int itemType;

    /**
     * Defaults the type to TYPE_MY_CHANNEL (3) and, through the next constructor, the colour to
     * #c80b15.
     */
    public Channel(String Title, String TitleCode) {
        this(TYPE_MY_CHANNEL, Title, TitleCode);
    }
    public Channel(int type, String Title, String TitleCode) {
        this.indicator_color = "#c80b15";
        this.Title = Title;
        this.TitleCode = TitleCode;
        this.itemType = type;
    }

    /**
     * Unlike the other two constructors, this one leaves itemType at 0, which equals none of the
     * TYPE_ constants, so a caller that needs a type has to call setItemType afterwards.
     */
    public Channel(String Title, String TitleCode,String indicator_color) {
        this.Title = Title;
        this.TitleCode = TitleCode;
        this.indicator_color = indicator_color;
    }

    public String getIndicator_color() {
        return indicator_color;
    }

    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return Title;
    }

    public String getTitleCode() {
        return TitleCode;
    }

    public void setIndicator_color(String indicator_color) {
        this.indicator_color = indicator_color;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setTitleCode(String titleCode) {
        TitleCode = titleCode;
    }

}
