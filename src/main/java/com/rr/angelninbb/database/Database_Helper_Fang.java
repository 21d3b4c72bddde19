/*
 * Provides the SQLite file that holds catch records, through SQLiteOpenHelper. The helper calls
 * onCreate when the file does not exist yet, and onUpgrade when the file carries a lower schema
 * version than DB_Version. Fresh installs get every column from TABLE_SQL, while older files only
 * gain the photo column.
 */
package com.rr.angelninbb.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/*  Datenbankklasse für den Tabellenaufbau */
public class Database_Helper_Fang extends SQLiteOpenHelper
{
    private static final String TAG ="DB_Helper";
    /**
     * Raising this number makes the helper run onUpgrade once on files stored with a lower
     * version, for example 1 to 2.
     */
    public static final int      DB_Version = 2;
    public static final String   DBName     = "fang_database.db";
    public static final String   TABLE_NAME = "fang";
    /**
     * Every data column is TEXT, so sizes and dates are kept as strings; the autoincrementing _id
     * gives newer rows higher ids, which the "_id DESC" sort relies on.
     */
    public static final String   TABLE_SQL  =   "Create Table " + TABLE_NAME +
                                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, photo TEXT" +
                                                ",gros TEXT" +
                                                ",gewi TEXT" +
                                                ",fanti TEXT" +
                                                ",andere TEXT" +
                                                ",fanort TEXT" +
                                                ",gewae TEXT" +
                                                ",fangta TEXT" +
                                                ",fangze TEXT" +
                                                ",geffi TEXT" +
                                                ",koed TEXT" +
                                                ",zurge TEXT" +
                                                ",Boot TEXT);";

    public Database_Helper_Fang(Context context)        //CONSTRUCTOR
    {
        super(context, DBName, null, DB_Version);
    }


    @Override
    public void onCreate(SQLiteDatabase db)             //CREATE TABLES
    {
        db.execSQL(TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  //UPGRADE TABLES
    {
        if(newVersion > oldVersion)
        {
            // Brings an older table in line with TABLE_SQL, which already includes photo.
            db.execSQL("ALTER TABLE fang ADD photo TEXT");
        }
        Log.w(TAG, "Version Upgraded von " + oldVersion+" zu "+newVersion);
    }
}
