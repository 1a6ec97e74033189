/*
 * Static helper with no instances. Reflection reaches a private field of Activity, and failures
 * are printed instead of thrown.
 */
package com.aldarex.news.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

import java.lang.reflect.Field;

public final class ActivityHook {
    private ActivityHook() {
    }

    /**
     * Android 8.0 throws when a translucent activity asks for a fixed orientation. There the
     * requested orientation is cleared before onCreate; elsewhere nothing changes.
     */
    public static void hookOrientation(Activity activity) {
        // Exact equality: API 27 and every other level return here untouched.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return;
        }
        try {
            // If the private field is missing or renamed on a build, the exception is caught and
            // the activity keeps its requested orientation.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
