/*
 * Defines the SQLite schema of the announces table and the static create and upgrade steps that
 * BBSDataBaseHelper calls. Every flag column defaults to 0 and both timestamp columns default to
 * CURRENT_TIMESTAMP, so an insert only has to supply the values it sets. onUpgrade either adds
 * columns to the existing table or drops and rebuilds it.
 */
package com.quabemex.bbs.contentprovider;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

class AnnouncesTable implements BaseColumns {

    public static final String TABLE_NAME = "announces";

    public static final String COLUMN_WAS_CREATED_HERE = "createdByMe";
    public static final String COLUMN_ANSWERED = "created";
    public static final String COLUMN_CREATED_TIMESTAMP = "createdTimestamp";
    public static final String COLUMN_UPDATED_TIMESTAMP = "updatedTimestamp";
    public static final String COLUMN_COMPLAINT = "complaint";
    public static final String COLUMN_VIP = "vip";
    public static final String COLUMN_PASSWORD = "password";

    public static final String CREATE_CMD =
            "create table " + TABLE_NAME
                    + "("
                    + BaseColumns._ID + " integer primary key, "
                    + COLUMN_PASSWORD + " text, "
                    + COLUMN_WAS_CREATED_HERE + " integer default 0,"
                    + COLUMN_ANSWERED + " integer default 0,"
                    + COLUMN_CREATED_TIMESTAMP + " text default CURRENT_TIMESTAMP, "
                    + COLUMN_UPDATED_TIMESTAMP + " text default CURRENT_TIMESTAMP, "
                    + COLUMN_COMPLAINT + " integer default 0, "
                    + COLUMN_VIP + " integer default 0 "
                    + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_CMD);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 keeps existing rows. The two columns are added without
        // the default that CREATE_CMD gives them, so rows from version 1 hold NULL in complaint
        // and vip rather than 0.
        if (oldVersion == 1 && newVersion == 2) {
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_COMPLAINT + " integer");
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_VIP + " integer");
        } else {
            // Any other pair of versions, for example 1 to 3 or 2 to 3, drops the table with all
            // its rows and then recreates it empty from CREATE_CMD.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(database);
        }
    }

}
