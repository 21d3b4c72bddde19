package com.rr.angelninbb.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rr.angelninbb.GString;

/*  Datenbankklasse für die mitgelieferte Fischdatenbank (Steckbriefe) */
public class Database_Helper_Steckbrief extends SQLiteOpenHelper
{
    public static final int      DB_Version = 1;
    public static final String   DBName     = GString.fishDB_Name;

    private Context mContext;

    public Database_Helper_Steckbrief(Context context)        //CONSTRUCTOR
    {
        super(context, DBName, null, DB_Version);
        mContext = context;
    }

    /**
     * Copies the bundled fish database into the database folder the first time; afterwards it
     * does nothing.
     */
    public void initializeDataBase()
    {
        if (!mContext.getDatabasePath(DBName).exists())
        {
            Database_Helper_Places.copyDataBase(mContext, DBName);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)             //TABLES COME WITH THE BUNDLED FILE
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
