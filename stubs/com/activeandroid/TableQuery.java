// Stand-in for ActiveAndroid (not served by the registries): lets the query package read tables.
package com.activeandroid;

import android.database.Cursor;

public final class TableQuery {
    private TableQuery() {
    }

    public static String tableName(Class<? extends Model> type) {
        return TableInfo.of(type).name;
    }

    public static <T extends Model> T read(Class<? extends Model> type, Cursor cursor) {
        return TableInfo.of(type).fromCursor(cursor);
    }
}
