/*
 * Stores latitude, longitude and a date-time string as rows in a local SQLite database, in one of
 * two tables built from the same schema. Each public method picks a table and forwards it to a
 * private add, getAll or deleteAll, and these open the database for that single call and close it
 * before returning. The only state shared between calls is the database file named by
 * DATABASE_NAME, so a new DatabaseHandler on the same Context sees rows that another instance
 * wrote.
 */
package com.e.parinsales.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.e.parinsales.Model.LocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tables of the same shape: "location" holds the day's track sent with the attendance, and
 * "live_location" buffers the points uploaded just before it. Rows come back in insertion order.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade discards
     * every stored point.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "location_manager";
    private static final String TABLE_LOCATION = "location";
    private static final String TABLE_LIVE_LOCATION = "live_location";
    private static final String KEY_ID = "id";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_DATE_TIME = "date_time";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs once, when the database file is first created, so both tables exist before
        // any add or query.
        db.execSQL(createTable(TABLE_LOCATION));
        db.execSQL(createTable(TABLE_LIVE_LOCATION));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade does not migrate: both tables are dropped with their rows and then rebuilt empty
        // by onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIVE_LOCATION);
        onCreate(db);
    }

    private String createTable(String table) {
        // The id is AUTOINCREMENT, so ids only grow and ordering by id gives insertion order.
        // Values are TEXT, so a latitude such as "18.61" comes back as the same string, unparsed.
        return "CREATE TABLE " + table + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_LATITUDE + " TEXT,"
                + KEY_LONGITUDE + " TEXT," + KEY_DATE_TIME + " TEXT)";
    }

    public void addLocation(LocationModel locationModel) {
        add(TABLE_LOCATION, locationModel);
    }

    public void addLiveLocation(LocationModel locationModel) {
        add(TABLE_LIVE_LOCATION, locationModel);
    }

    public List<LocationModel> getAllLocations() {
        return getAll(TABLE_LOCATION);
    }

    public List<LocationModel> getAllLiveLocation() {
        return getAll(TABLE_LIVE_LOCATION);
    }

    /**
     * The no-argument form clears only the location table; live_location is cleared by
     * deleteAllLiveLocation alone.
     */
    public void deleteAll() {
        deleteAll(TABLE_LOCATION);
    }

    public void deleteAllLiveLocation() {
        deleteAll(TABLE_LIVE_LOCATION);
    }

    private void add(String table, LocationModel locationModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LATITUDE, locationModel.getLatitude());
        values.put(KEY_LONGITUDE, locationModel.getLongitude());
        values.put(KEY_DATE_TIME, locationModel.getDateTime());
        db.insert(table, null, values);
        db.close();
    }

    private List<LocationModel> getAll(String table) {
        List<LocationModel> locationModels = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Columns are projected in the order latitude, longitude, date_time, which is what the
        // getString indices 0, 1 and 2 below rely on. KEY_ID is the orderBy argument.
        Cursor cursor = db.query(table, new String[]{KEY_LATITUDE, KEY_LONGITUDE, KEY_DATE_TIME}, null, null, null, null, KEY_ID);
        // An empty table yields an empty list, never null.
        while (cursor.moveToNext()) {
            locationModels.add(new LocationModel(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        db.close();
        return locationModels;
    }

    private void deleteAll(String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table, null, null);
        db.close();
    }
}
