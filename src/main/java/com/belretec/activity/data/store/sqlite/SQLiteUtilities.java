/*
 * Reads schema facts from an open SQLite database: table names from sqlite_master and column names
 * from a table's cursor metadata.
 */
package com.belretec.activity.data.store.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SQLiteUtilities {

    private SQLiteUtilities() {
    }

    /**
     * Leaves out SQLite's internal sqlite_ tables and Android's android_metadata table.
     */
    private static final String QUERY_TABLE_NAMES = "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'android_metadata'";
    /**
     * Unlike the query above, this one also lists views and temporary tables, sorted by name.
     */
    private static final String QUERY_ALL_TABLE_NAMES = "SELECT name FROM sqlite_master WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
            + "UNION ALL " + "SELECT name FROM sqlite_temp_master "
            + "WHERE type IN ('table','view') " + "ORDER BY 1;";

    /**
     * @param db
     * @return List of all table and view names defined already in the database.
     */
    public static List<String> getAllTableNames(@NonNull SQLiteDatabase db) {
        return getNames(db, QUERY_ALL_TABLE_NAMES);
    }

    public static List<String> getTableNames(@NonNull SQLiteDatabase db) {
        return getNames(db, QUERY_TABLE_NAMES);
    }

    /**
     * The cursor is closed in finally even if rawQuery or reading throws; a query with no rows
     * gives an empty list.
     */
    private static List<String> getNames(@NonNull SQLiteDatabase db, @NonNull String query) {
        Cursor tablesCursor = null;
        try {
            tablesCursor = db.rawQuery(query, null);
            List<String> names = new ArrayList<>();
            int nameNdx = tablesCursor.getColumnIndex("name");
            while (tablesCursor.moveToNext()) {
                names.add(tablesCursor.getString(nameNdx));
            }
            return names;
        } finally {
            if (tablesCursor != null) {
                tablesCursor.close();
            }
        }
    }

    public static List<String> getTableColumnNames(@NonNull SQLiteDatabase db, @NonNull String tableName) {
        Cursor cursor = null;
        try {
            // With every argument null this is a plain select-all on the table; column names come
            // from cursor metadata, so an empty table still returns them.
            cursor = db.query(tableName, null, null, null, null, null, null);
            // Arrays.asList gives a fixed-size list: sorting it works, adding to it throws.
            return Arrays.asList(cursor.getColumnNames());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
