package cn.soldalix.groups.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Schema helpers for the app's SQLite databases: tables by name pattern, columns, indexes.
 * Table and column names come from the app's own code (SQL identifiers can't be bound);
 * values are bound as parameters.
 */
public class DBUtil {

    /** Names of the tables whose name starts with the prefix, one per row in column 0. */
    public static Cursor queryTablesLike(SQLiteDatabase db, String prefix) {
        // The returned cursor is open and the caller must close it; LIKE treats % and _ inside the
        // prefix as wildcards and compares ASCII letters without regard to case.
        return db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?",
                new String[]{prefix + "%"});
    }

    public static boolean checkTableExists(SQLiteDatabase db, String table) {
        if (table == null) {
            return false;
        }
        // COUNT always yields exactly one row, so a missing table reads as 0 rather than as an
        // empty cursor; a null name returns false before any query.
        Cursor c = db.rawQuery("SELECT COUNT(1) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    /** Adds the column unless the table has it already. */
    public static void addColumn(SQLiteDatabase db, String table, String column, String type) {
        // SQLite rejects ADD COLUMN for a name the table already has, so this check makes running
        // the same upgrade twice harmless.
        if (hasColumn(db, table, column)) {
            return;
        }
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // table_info gives one row per column, with the column name in its name field; an unknown
        // table gives no rows, so the answer is false.
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                // Compared without regard to case, as SQLite matches identifiers.
                if (column.equalsIgnoreCase(c.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    public static void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    public static void renameTable(SQLiteDatabase db, String from, String to) {
        db.execSQL("ALTER TABLE " + from + " RENAME TO " + to);
    }

    /** Index named table_column on one column. */
    public static void createIndex(SQLiteDatabase db, String table, String column) {
        // For table "msg" and column "time" the index is named msg_time; IF NOT EXISTS keeps a
        // second call from failing.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + table + "_" + column + " ON " + table + "(" + column + ")");
    }
}
