/*
 * Opens the SQLite database file db.db and defines its single favorites table, with one row per
 * saved video holding its id, type, title, description, link and thumbnail. Android calls onCreate
 * when the file is first made and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. The upgrade drops the table and rebuilds it empty.
 */
package com.rentavio.guidecoc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavoritesDbHelper extends SQLiteOpenHelper {

    private static final String TABLE_FAVORITE = "favorites";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_VIDEO_ID = "video_id";
    public static final String COLUMN_VIDEO_TYPE = "video_type";
    public static final String COLUMN_VIDEO_TITLE = "video_title";
    public static final String COLUMN_VIDEO_DESC = "video_desc";
    public static final String COLUMN_VIDEO_URL = "video_url";
    public static final String COLUMN_VIDEO_THUMB = "video_thumb";

    private static final String DATABASE_NAME = "db.db";
    /**
     * Raising this number makes the next open run onUpgrade, which deletes every saved favorite.
     */
    private static final int DATABASE_VERSION = 8;

    public FavoritesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Description is the only video column that may be null, so an insert missing any other
        // video field fails. SQLite assigns _id itself.
        database.execSQL("create table " + TABLE_FAVORITE + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_VIDEO_ID + " TEXT NOT NULL, " +
                COLUMN_VIDEO_TYPE + " TEXT NOT NULL, " +
                COLUMN_VIDEO_TITLE + " TEXT NOT NULL, " +
                COLUMN_VIDEO_DESC + " TEXT, " +
                COLUMN_VIDEO_URL + " TEXT NOT NULL, " +
                COLUMN_VIDEO_THUMB + " TEXT NOT NULL);");
    }

    // Method is called during an upgrade of the database, e.g. if you increase the database version
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(FavoritesDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // The table is dropped first so the create statement in onCreate does not fail on an
        // existing table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        onCreate(database);
    }

}
