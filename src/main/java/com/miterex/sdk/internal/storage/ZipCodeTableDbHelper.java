package com.miterex.sdk.internal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

/**
 * The country table (nicename, phonecode without "+") behind the phone prefix spinner. It is
 * filled on first use from the asset zipcode/countries.csv, one "name,code" line per country
 * after a header line.
 */
public class ZipCodeTableDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "zipcode.db";
    private static final String TABLE_COUNTRY = "country";
    private static final String ASSET_FILE = "zipcode/countries.csv";

    private final Context mContext;

    public ZipCodeTableDbHelper(Context context) {
        // Version 1. Raising it runs onUpgrade, which drops the table so that createDataBase fills
        // it again.
        super(context, DATABASE_NAME, null, 1);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_COUNTRY
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, nicename TEXT, phonecode TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRY);
        onCreate(db);
    }

    /** Loads the countries from the asset unless the table already holds them. */
    public void createDataBase() throws IOException {
        SQLiteDatabase db = getWritableDatabase();
        // Any row means the table is filled; a partial fill cannot persist, because all inserts
        // share one transaction.
        if (DatabaseUtils.queryNumEntries(db, TABLE_COUNTRY) > 0) {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(ASSET_FILE), "UTF-8"));
        // One transaction for all inserts: either every row appears or none does, and it is much
        // faster than one commit per row.
        db.beginTransaction();
        try {
            // For an empty file this returns null, and the loop below then ends at once.
            reader.readLine(); // header
            String line;
            while ((line = reader.readLine()) != null) {
                // Splits at the last comma, so a name with commas stays whole, e.g. "A, B,1" gives
                // name "A, B" and code "1".
                int comma = line.lastIndexOf(',');
                // Skips lines with no comma or with an empty name before it.
                if (comma <= 0) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("nicename", line.substring(0, comma).trim());
                values.put("phonecode", line.substring(comma + 1).trim());
                // insert returns -1 on failure instead of throwing, so that row is simply left
                // out.
                db.insert(TABLE_COUNTRY, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The reader is closed whether or not the inserts succeed.
            reader.close();
        }
    }

    /** Opens the database for reading; a failure is reported as java.sql.SQLException. */
    public void openDataBase() throws SQLException {
        try {
            getReadableDatabase();
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }
}
