/*
 * Reads the logged-in user through an ActiveAndroid Select. executeSingle yields the first row
 * found, or null when the table is empty, and every call queries the database again.
 */
package com.aldarex.news.utils;

import com.activeandroid.query.Select;
import com.aldarex.news.model.UniformUserInfo;

public final class UserInfoUtil {
    private UserInfoUtil() {
    }

    /**
     * The logged-in user, the only stored UniformUserInfo row, or null when nobody is logged in.
     */
    public static UniformUserInfo getUniformUserInfo() {
        return new Select().from(UniformUserInfo.class).executeSingle();
    }
}
