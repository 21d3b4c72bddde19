package com.rr.angelninbb.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rr.angelninbb.GString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*  Datenbankklasse für die mitgelieferte Gewässerdatenbank */
public class Database_Helper_Places extends SQLiteOpenHelper
{
    private static final String TAG ="DB_Helper_Places";
    public static final int      DB_Version = 1;
    public static final String   DBName     = GString.placeDB_Name;

    /**
     * Puts the bundled place database into the database folder when the file is missing. An
     * existing file, e.g. one from the update download, is kept.
     */
    public Database_Helper_Places(Context context)        //CONSTRUCTOR
    {
        super(context, DBName, null, DB_Version);

        if (!context.getDatabasePath(DBName).exists())
        {
            copyDataBase(context, DBName);
        }
    }

    /**
     * Copies assets/dbName over the file of the same name in the app's database folder.
     */
    static void copyDataBase(Context context, String dbName)
    {
        File dbFile = context.getDatabasePath(dbName);
        dbFile.getParentFile().mkdirs();
        try
        {
            InputStream myInput = context.getAssets().open(dbName);
            OutputStream myOutput = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0)
            {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        }
        catch (IOException e)
        {
            Log.e(TAG, "Kopieren der Datenbank " + dbName + " fehlgeschlagen", e);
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
