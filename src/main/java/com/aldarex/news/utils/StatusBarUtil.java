/*
 * Static helpers over the activity window. setTranslucent and setTranslucentForImageView both make
 * the bar transparent first; the former then shows a black tint view, the latter hides it and
 * pushes a chosen view down. The tint view and the offset marker are found by resource ids, so
 * repeated calls do not stack views or margins. The MIUI and Flyme methods reach vendor-only flags
 * by reflection and report through their return value whether it worked.
 */
package com.aldarex.news.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.aldarex.news.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Status bar helpers. The translucent modes draw the content under a transparent status bar; a
 * fake status bar view in the decor view gives the tint, and an offset view is pushed down by the
 * status bar height.
 */
public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    public static int getStatusBarHeight(Context context) {
        // The platform's own dimension, looked up by name; 0 when the system has none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // Converts the theme value to pixels, for example 56dp at density 3 gives 168.
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Translucent status bar tinted black with the given alpha (0 to 255).
     */
    public static void setTranslucent(Activity activity, int alpha) {
        transparentStatusBar(activity);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Looked up by id so repeated calls reuse one tint view instead of adding another each
        // time.
        View fakeView = decorView.findViewById(R.id.statusbarutil_fake_status_bar_view);
        if (fakeView == null) {
            fakeView = new View(activity);
            fakeView.setId(R.id.statusbarutil_fake_status_bar_view);
            // Its height is fixed when it is created, at the status bar height of that moment.
            decorView.addView(fakeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        }
        // Needed because hideFakeStatusBarView may have set it GONE.
        fakeView.setVisibility(View.VISIBLE);
        // alpha is the tint's opacity: 160 gives a black layer about 63 percent opaque.
        fakeView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }

    /**
     * Content under a transparent status bar, with needOffsetView moved down by its height once.
     */
    public static void setTranslucentForImageView(Activity activity, View needOffsetView) {
        transparentStatusBar(activity);
        // Hides any tint left by setTranslucent so the image shows under the bar.
        hideFakeStatusBarView(activity);
        // The tag marks a view already pushed down, so a second call does not add the height
        // again: a 0 margin becomes 72 once, not 144.
        if (needOffsetView != null && needOffsetView.getTag(R.id.statusbarutil_offset_id) == null) {
            // The cast needs margin-aware layout params; params without margins throw
            // ClassCastException here.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            params.topMargin += getStatusBarHeight(activity);
            needOffsetView.setLayoutParams(params);
            needOffsetView.setTag(R.id.statusbarutil_offset_id, true);
        }
    }

    /**
     * Same behaviour as setTranslucentForImageView.
     */
    public static void setTranslucentForImageViewInFragment(Activity activity, View needOffsetView) {
        setTranslucentForImageView(activity, needOffsetView);
    }

    public static void hideFakeStatusBarView(Activity activity) {
        View fakeView = activity.getWindow().getDecorView().findViewById(R.id.statusbarutil_fake_status_bar_view);
        // No-op when setTranslucent never created the view.
        if (fakeView != null) {
            fakeView.setVisibility(View.GONE);
        }
    }

    private static void transparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // System bar colours take effect only with this flag, and FLAG_TRANSLUCENT_STATUS must be
        // off or it overrides the colour set below.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // OR keeps flags already set; LAYOUT_FULLSCREEN lets content run under the status bar, and
        // LAYOUT_STABLE keeps the insets steady.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Dark status bar icons through MIUI's window flag; false where the system has none.
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        try {
            // The class exists only on MIUI; elsewhere the lookup throws and the method returns
            // false.
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The argument to getInt is ignored because the field is static.
            int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The second argument is the mask, so only this flag changes: dark sets it, light
            // clears it, and other extra flags stay as they were.
            setExtraFlags.invoke(window, dark ? flag : 0, flag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Dark status bar icons through Flyme's window attribute; false where the system has none.
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both fields exist only on Flyme; elsewhere getDeclaredField throws and the method
            // returns false.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears just this bit: with value 0b0100 and bit 0b0010, dark gives 0b0110
            // and light gives 0b0100.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // Writing the attributes back makes the window apply the changed flags.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
