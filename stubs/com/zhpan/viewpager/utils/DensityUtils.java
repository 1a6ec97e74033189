// Stand-in for the CircleViewPager library (not served): dp to pixel conversion.
package com.zhpan.viewpager.utils;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
