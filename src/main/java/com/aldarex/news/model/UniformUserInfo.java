/*
 * Persists one user's profile and login token as a row of the userinfo table through
 * ActiveAndroid, each field mapped to the column named in its annotation. The fields are
 * package-private, so code outside this package reads and writes them only through the getters and
 * setters.
 */
package com.aldarex.news.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "userinfo")
public class UniformUserInfo extends Model {

    /**
     * Starts as an empty string rather than null, so a new object reports "" until set, while
     * intro, nickname, phone, sex, token and uuid start null.
     */
    @Column(name = "headimgurl")
    String headimgurl = "";

    @Column(name = "intro")
    String intro;
    /**
     * Stored as a long, so it holds values past the int range.
     */
    @Column(name = "logintime")
    long logintime;
    @Column(name = "nickname")
    String nickname;
    @Column(name = "phone")
    String phone;
    @Column(name = "sex")
    String sex;
    @Column(name = "token")
    String token;
    /**
     * Unique with REPLACE on conflict: under SQLite, saving a row whose uuid already exists
     * deletes the older row and keeps the new one, so at most one row per uuid remains.
     */
    @Column(name = "uuid", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    String uuid;

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getIntro() {
        return intro;
    }

    public long getLogintime() {
        return logintime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
