/*
 * Exposes the announces table through a ContentProvider that accepts two URI shapes: the bare
 * announces path for the whole table and announces/<number> for one row. Each operation matches
 * the incoming URI with sURIMatcher and narrows an item URI to its _id. It then runs its statement
 * on a database opened through BBSDataBaseHelper. Inserts, deletes and updates notify the resolver
 * on the given URI, which reaches cursors that query registered for change notification. query
 * also rejects projections that name columns outside the table schema.
 */
package com.quabemex.bbs.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.Arrays;
import java.util.HashSet;

public class BBSContentProvider extends ContentProvider {

    //The columns we'll include in the announces table
    public static final String ANNOUNCE_ID_COLUMN = BaseColumns._ID;
    /**
     * These re-export the AnnouncesTable names because that class is package-private; callers in
     * other packages use these constants to build projections and ContentValues.
     */
    public static final String ANNOUNCE_PASSWORD_COLUMN = AnnouncesTable.COLUMN_PASSWORD;
    public static final String ANNOUNCE_WAS_CREATED_HERE_COLUMN = AnnouncesTable.COLUMN_WAS_CREATED_HERE;
    public static final String ANNOUNCE_ANSWERED_COLUMN = AnnouncesTable.COLUMN_ANSWERED;
    public static final String ANNOUNCE_CREATED_TIMESTAMP_COLUMN = AnnouncesTable.COLUMN_CREATED_TIMESTAMP;
    public static final String ANNOUNCE_UPDATED_TIMESTAMP_COLUMN = AnnouncesTable.COLUMN_UPDATED_TIMESTAMP;
    public static final String ANNOUNCE_COMPLAINT_COLUMN = AnnouncesTable.COLUMN_COMPLAINT;
    public static final String ANNOUNCE_VIP_COLUMN = AnnouncesTable.COLUMN_VIP;

    private static final String TAG = "BBSContentProvider";

    //The MIME type of CONTENT_URI providing a collection of announces
    public static final String ANNOUNCES_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/announces";

    //The MIME type of CONTENT_URI providing a single announce item
    public static final String ANNOUNCE_ITEM_CONTENT_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/announce";

    //unique fields for the content provider
    private static final String AUTHORITY = "com.bbs.contentprovider";
    private static final String BASE_PATH = "announces";

    public static final Uri ANNOUNCES_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    /**
     * Codes that sURIMatcher returns for the two registered patterns; any other URI matches as
     * UriMatcher.NO_MATCH.
     */
    private static final int ITEMS = 10;
    private static final int ITEM = 11;

    //Maps incoming URIs to ITEMS or ITEM
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        //Provides access to multiple rows of the announces table
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, ITEMS);

        //Provides access to a single row of the announces table
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", ITEM);
    }

    /**
     * Created in onCreate; each operation asks it for a readable or writable database, which opens
     * the file, and creates or upgrades it, on first use.
     */
    private BBSDataBaseHelper mDateBaseHelper;

    @Override
    public boolean onCreate() {
        QuabemexLogger.getInstance().log(TAG, "onCreate");
        mDateBaseHelper = new BBSDataBaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QuabemexLogger.getInstance().log(TAG, "query: " + uri + ", " + selection);
        //Check if the caller has requested columns that don't exists
        checkColumns(projection);

        //Set the table
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(AnnouncesTable.TABLE_NAME);

        int uriType = sURIMatcher.match(uri);
        switch(uriType)
        {
            // The '#' pattern only matches a numeric last segment, so for announces/7 the builder
            // adds _id=7, which is ANDed with any selection the caller passes.
            case ITEM:
                //Adding an operation to the provided selection, so only the row with that id is returned
                queryBuilder.appendWhere(ANNOUNCE_ID_COLUMN + "=" + uri.getLastPathSegment());
                break;
            // Unlike insert, delete and update, query does not throw for an unmatched URI; it
            // falls through and reads the whole table with only the caller's selection.
            default:
                break;
        }

        // No grouping or having clause; selectionArgs bind only into the caller's selection
        // placeholders. The returned cursor is then registered on the request URI so that later
        // notifyChange calls reach it.
        Cursor cursor = queryBuilder.query(mDateBaseHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

        //Make sure the provided URI is set for notice when data changes
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Maps the match code to the collection or item MIME type, and returns null for an
        // unrecognised URI.
        switch(sURIMatcher.match(uri))
        {
            case ITEMS:
                return ANNOUNCES_CONTENT_TYPE;
            case ITEM:
                return ANNOUNCE_ITEM_CONTENT_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        QuabemexLogger.getInstance().log(TAG, "insert announce: " + values);
        int uriType = sURIMatcher.match(uri);
        // Only the collection URI accepts inserts; an item URI such as announces/7 throws, since
        // the row id is assigned by the database.
        if (uriType != ITEMS) {
            throw new IllegalArgumentException("Unknown URI: " +uri);
        }
        SQLiteDatabase sqlDB = mDateBaseHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the log line
        // below counts the row as 1 or 0 from that sign.
        long id = sqlDB.insert(AnnouncesTable.TABLE_NAME, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        QuabemexLogger.getInstance().log(TAG, "Announces inserted " + (id >= 0 ? 1 : 0));
        return Uri.withAppendedPath(ANNOUNCES_CONTENT_URI, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        int rowsDeleted;
        SQLiteDatabase sqlDB = mDateBaseHelper.getWritableDatabase();

        // For the collection URI the caller's selection is passed through unchanged; a null
        // selection deletes every row.
        switch (uriType) {
            case ITEMS:
                rowsDeleted = sqlDB.delete(AnnouncesTable.TABLE_NAME, selection, selectionArgs);
                break;
            case ITEM:
                String id = uri.getLastPathSegment();
                // With an empty selection the caller's args are dropped. Otherwise the id is
                // prefixed to the selection: announces/7 with "vip=?" becomes "_id=7 and vip=?",
                // and the args still fill the caller's placeholders.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(AnnouncesTable.TABLE_NAME, ANNOUNCE_ID_COLUMN + "=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete(AnnouncesTable.TABLE_NAME, ANNOUNCE_ID_COLUMN + "=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers of the given URI are notified even when rowsDeleted is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        int rowsUpdated;
        SQLiteDatabase sqlDB = mDateBaseHelper.getWritableDatabase();

        // Uses the same URI handling as delete: the collection URI passes the caller's selection
        // through, and an item URI prefixes its _id.
        switch (uriType) {
            case ITEMS:
                rowsUpdated = sqlDB.update(AnnouncesTable.TABLE_NAME, values, selection, selectionArgs);
                break;
            case ITEM:
                String id = uri.getLastPathSegment();
                // Composes the WHERE clause the same way as delete: announces/7 with "vip=?"
                // becomes "_id=7 and vip=?".
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(AnnouncesTable.TABLE_NAME, values, ANNOUNCE_ID_COLUMN + "=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update(AnnouncesTable.TABLE_NAME, values, ANNOUNCE_ID_COLUMN + "=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * A null projection means all columns and passes. Otherwise every requested name must be one
     * of the eight schema columns, and duplicates collapse in the set: {"_id","vip","vip"} passes,
     * while {"_id","title"} throws.
     */
    private void checkColumns(String[] projection) {
        String[] available = { ANNOUNCE_ID_COLUMN,
                ANNOUNCE_ANSWERED_COLUMN,
                ANNOUNCE_WAS_CREATED_HERE_COLUMN,
                ANNOUNCE_CREATED_TIMESTAMP_COLUMN,
                ANNOUNCE_UPDATED_TIMESTAMP_COLUMN,
                ANNOUNCE_COMPLAINT_COLUMN,
                ANNOUNCE_VIP_COLUMN,
                ANNOUNCE_PASSWORD_COLUMN

        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            if (!availableColumns.containsAll(requestedColumns))
                throw new IllegalArgumentException("Unknown columns in projection");
        }
    }
}
