/*
 * Inserts catch records into the "fang" table through Database_Helper_Fang. open() must run before
 * insert or close, because mDatabase stays null until getWritableDatabase has been called. insert
 * maps its thirteen string arguments to the columns of the same names, except path_, which goes to
 * "photo". It returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
 */
package com.rr.angelninbb.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rr.angelninbb.database.Database_Helper_Fang;

public class Database_Adapter {

    /**
     * Public, so callers can use the open database directly after open().
     */
    public SQLiteDatabase mDatabase;
    Database_Helper_Fang mDBHelper;

    public Database_Adapter(Context context)
    {
        mDBHelper = new Database_Helper_Fang(context);
    }

    public void open()
    {
        // getWritableDatabase may create or upgrade the database through the helper on first use.
        mDatabase = mDBHelper.getWritableDatabase();
    }

    public void close()
    {
        mDatabase.close();
    }

    public long insert (
            String path_,
            String gros,
            String gewi,
            String fanti,
            String andere,
            String fanort,
            String gewae,
            String fangta,
            String fangze,
            String geffi,
            String koed,
            String zurge,
            String Boot)
    {

        ContentValues values = new ContentValues();

        values.put("photo", path_);
        values.put("gros", gros);
        values.put("gewi", gewi);
        values.put("fanti", fanti);
        values.put("andere", andere);
        values.put("fanort", fanort);
        values.put("gewae", gewae);
        values.put("fangta", fangta);
        values.put("fangze", fangze);
        values.put("geffi", geffi);
        values.put("koed", koed);
        values.put("zurge", zurge);
        values.put("Boot", Boot);

        return mDatabase.insert("fang", null, values);

    }
}
