/*
 * Opens bbsdatabase.db at schema version 2 through SQLiteOpenHelper and passes both table creation
 * and version upgrades to AnnouncesTable.
 */
package com.quabemex.bbs.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

class BBSDataBaseHelper extends SQLiteOpenHelper{

    private static final String TAG = "BBSDataBaseHelper";
    private static final String DATABASE_NAME = "bbsdatabase.db";
    /**
     * When this number is raised, SQLiteOpenHelper calls onUpgrade with the stored and new
     * versions on the next open; AnnouncesTable keeps rows only when going from 1 to 2.
     */
    private static final int DATABASE_VERSION = 2;

    public BBSDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, the first time a readable or writable
     * database is requested.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        QuabemexLogger.getInstance().log(TAG, "onCreate " + DATABASE_NAME);
        AnnouncesTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        AnnouncesTable.onUpgrade(database, oldVersion, newVersion);
    }
}
