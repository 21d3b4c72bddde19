package com.rr.angelninbb.functions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DB_Check {

    /**
     * Whether db holds a table named tableName. db stays open.
     */
    public static boolean isTableExists(String tableName, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }
}
