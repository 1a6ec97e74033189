// Stand-in for ActiveAndroid (not served by the registries): the FROM part of a Select or Delete,
// with its WHERE clause (values bound as arguments) and ORDER BY.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableQuery;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> table;
    private final boolean delete;
    private String where;
    private String[] whereArgs;
    private String orderBy;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = clause;
        whereArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            whereArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** The matching rows of a Select; a Delete removes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String name = TableQuery.tableName(table);
        List<T> rows = new ArrayList<>();
        if (delete) {
            db.delete(name, where, whereArgs);
            // A Delete returns an empty list here, whereas ActiveAndroid's execute returns null
            // for a Delete.
            return rows;
        }
        Cursor cursor = db.query(name, null, where, whereArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                rows.add(TableQuery.<T>read(table, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
