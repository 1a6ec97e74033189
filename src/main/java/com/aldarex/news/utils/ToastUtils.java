/*
 * Shows a short toast through the application context, so a caller needs no Activity at hand.
 */
package com.aldarex.news.utils;

import android.widget.Toast;

import com.aldarex.news.app.BqbApp;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showToast(String message) {
        Toast.makeText(BqbApp.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
