/*
 * Stateless helpers for network checks, hashing, character width, phone validation and request
 * host rewriting. Only checkPhone has side effects (optional toasts), and only apiUrl reads stored
 * settings.
 */
package com.aldarex.news.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import prefs.PreferenceStore;

public final class CommonUtil {
    private CommonUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service or an active network the answer is false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * MD5 of the UTF-8 bytes as upper-case hex.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a negative byte into 0..255 (-1 becomes 255, "FF"), and %02X pads
                // to two digits (10 becomes "0A"), so the result is always 32 characters.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this branch is not expected and is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Full-width characters to their half-width forms; the ideographic space becomes a space.
     */
    public static String ToDBC(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] > '\uFF00' && chars[i] < '\uFF5F') {
                // The bounds exclude U+FF00 and U+FF5F, so U+FF01 to U+FF5E are shifted by 65248
                // (0xFEE0); for example U+FF21 minus 65248 is U+0041, "A". Other characters stay
                // as they are.
                chars[i] = (char) (chars[i] - 65248);
            }
        }
        return new String(chars);
    }

    /**
     * True for an 11-digit mainland mobile number (1, then 3 to 9, then nine digits). With showToast
     * a failing number is explained in a toast.
     */
    public static boolean checkPhone(String phone, boolean showToast) {
        if (TextUtils.isEmpty(phone)) {
            if (showToast) {
                ToastUtils.showToast("请输入手机号");
            }
            return false;
        }
        // matches() needs the whole string to fit, so "+8613812345678" or a number with spaces
        // fails.
        if (!phone.matches("1[3-9]\\d{9}")) {
            if (showToast) {
                ToastUtils.showToast("请输入正确的手机号");
            }
            return false;
        }
        return true;
    }

    /**
     * The request URL with its scheme and host replaced by the api_host setting (for example
     * http://127.0.0.1:8080), or unchanged when that setting is empty.
     */
    public static String apiUrl(String url) {
        String host = PreferenceStore.getString("api_host", "");
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        return url.replaceFirst("^https?://[^/?]+", host.endsWith("/") ? host.substring(0, host.length() - 1) : host);
    }
}
