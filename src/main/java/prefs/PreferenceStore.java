/*
 * Holds one static SharedPreferences handle that init sets. Reads fall back to their defaults
 * while the handle is unset, but put calls use it directly, so init must run first. Writes go
 * through apply: later reads see them at once, while the disk write happens in the background.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store over one SharedPreferences file, named by init. Every getter returns its default
 * until init has run.
 */
public final class PreferenceStore {

    private static SharedPreferences preferences;

    private PreferenceStore() {
    }

    public static void init(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences == null ? defValue : preferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
