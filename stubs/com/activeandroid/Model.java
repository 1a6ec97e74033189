// Stand-in for ActiveAndroid (not served by the registries): a row of the table its class maps.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    private Long id;

    public final Long getId() {
        return id;
    }

    final void setId(long id) {
        this.id = id;
    }

    /** Inserts the row, or updates it once it has an id; returns the id. */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        ContentValues values = info.toValues(this);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (id == null) {
            id = db.insertOrThrow(info.name, null, values);
        } else {
            values.put(TableInfo.ID, id);
            // Existing rows are rewritten with REPLACE, whereas ActiveAndroid issues an UPDATE by
            // id.
            id = db.replaceOrThrow(info.name, null, values);
        }
        return id;
    }

    public final void delete() {
        if (id != null) {
            ActiveAndroid.getDatabase().delete(TableInfo.of(getClass()).name, TableInfo.ID + " = ?",
                    new String[]{String.valueOf(id)});
        }
    }
}
