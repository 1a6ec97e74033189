/*
 * ActiveAndroid record of the wxuserinfo table; each public field maps to the column of the same
 * name, saved and queried through Model.
 */
package com.aldarex.news.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "wxuserinfo")
public class WXUserInfo extends Model {
    @Column(name = "openid")
    public String openid;

    @Column(name = "nickname")
    public String nickname;

    @Column(name = "headimgurl")
    public String headimgurl;
}
