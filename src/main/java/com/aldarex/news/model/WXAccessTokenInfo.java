/*
 * Stores an access-token response as a row of the wxaccess_tokeninfo table through ActiveAndroid,
 * one column per public field. expires_in is kept as the int it arrives as, and no time of receipt
 * is stored beside it.
 */
package com.aldarex.news.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "wxaccess_tokeninfo")
public class WXAccessTokenInfo extends Model {

    @Column(name = "access_token")
    public String access_token;
    @Column(name = "expires_in")
    public int expires_in;
    @Column(name = "refresh_token")
    public String refresh_token;
    @Column(name = "openid")
    public String openid;
    @Column(name = "scope")
    public String scope;
    @Column(name = "unionid")
    public String unionid;

    /**
     * Quotes every string field but not expires_in, so a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "WXAccessTokenInfo{" +
                "access_token='" + access_token + '\'' +
                ", expires_in=" + expires_in +
                ", refresh_token='" + refresh_token + '\'' +
                ", openid='" + openid + '\'' +
                ", scope='" + scope + '\'' +
                ", unionid='" + unionid + '\'' +
                '}';
    }
}
