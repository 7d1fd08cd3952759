/*
 * Keeps two SQLite tables in AndroidSDK.db: one row per promoted app package with its install,
 * claim and click state, and a queue of tracking log entries. Promotion rows are inserted once per
 * package and later updated piecewise, while logs are appended by addNewLog and drained all at
 * once by getAllLog. Every method opens the database through getWritableDatabase, so whichever
 * call runs first may trigger onCreate or onUpgrade.
 */
package com.miterex.sdk.internal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.model.local.dao.PromotionApp;
import com.miterex.sdk.model.req.BusinessReq;
import com.miterex.sdk.utils.Utils;

import java.util.ArrayList;

public class SDKInfoDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "AndroidSDK.db";
    // table app promotion
    public static final String TABLE_APP_PROMOTION = "AppPromotion";
    /**
     * Column order in the promotion table matters: getPromotionAppByPackageName reads columns by
     * position 0 to 8, in exactly the order these names appear in onCreate.
     */
    public static final String APP_PACKAGE = "APP_PACKAGE";
    public static final String INSTALLED = "INSTALLED";
    public static final String CLAIMED = "CLAIMED";
    public static final String GAME_ID = "GAME_ID";
    public static final String CONDITION_ID = "CONDITION_ID";
    public static final String PROMOTION_ID = "PROMOTION_ID";
    public static final String USER_CLICKED = "USER_CLICKED";
    public static final String TIME_USER_CLICKED = "TIME_USER_CLICKED";
    public static final String UTM_SOURCE = "UTM_SOURCE";
    // table log track
    public static final String TABLE_LOG_TRACKING = "log_tracking";
    public static final String ID = "_id";
    public static final String LOG_TYPE = "logType";
    public static final String SESSIONID = "sessionID";
    public static final String USERNAME = "userName";
    public static final String SERVERID = "serverID";
    public static final String ROLENAME = "roleName";
    public static final String ROLEID = "ROLE_ID";
    /**
     * A database stored with a lower version is passed to onUpgrade when first opened, which
     * discards all stored rows.
     */
    public SDKInfoDbHelper(Context context) {
        // context, name database, factory, version number
        super(context, DATABASE_NAME, null, 7);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase
                .execSQL("CREATE TABLE " + TABLE_APP_PROMOTION + " (" + APP_PACKAGE + " TEXT PRIMARY KEY, " + INSTALLED
                        + " INTEGER," + CLAIMED + " INTEGER," + GAME_ID + " TEXT," + CONDITION_ID + " TEXT," + PROMOTION_ID + " TEXT,"
                        + USER_CLICKED + " INTEGER," + TIME_USER_CLICKED + " TEXT," + UTM_SOURCE + " TEXT)");

        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_LOG_TRACKING + " (" + ID + "INTEGER PRIMARY KEY, " + LOG_TYPE
                + " TEXT,"
                + SESSIONID + " TEXT," + USERNAME + " TEXT,"
                + SERVERID + " TEXT," + ROLENAME + " TEXT," + ROLEID + " TEXT" + ")");
    }
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Both tables are dropped whatever the old and new versions are, so promotion state and
        // queued logs are lost and recreated empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_PROMOTION);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG_TRACKING);
        onCreate(sqLiteDatabase);
    }
    public boolean addPromotionApp(PromotionApp appPromotion) {
        boolean result = false;
        // A true result means a new row was written; an existing package is left unchanged, so
        // changes to it must go through the update methods.
        if (!checkAppExists(appPromotion.packageName)) {
            result = true;
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(APP_PACKAGE, appPromotion.packageName);
            values.put(INSTALLED, appPromotion.installed);
            values.put(CLAIMED, appPromotion.claimed);
            values.put(GAME_ID, appPromotion.gameId);
            values.put(CONDITION_ID, appPromotion.conditionId);
            values.put(PROMOTION_ID, appPromotion.promotionId);
            values.put(USER_CLICKED, appPromotion.userClicked);
            // The click time goes in as text, e.g. 1500 becomes "1500", and is parsed back with
            // Long.parseLong when read.
            values.put(TIME_USER_CLICKED, String.valueOf(appPromotion.timeUserClicked));
            values.put(UTM_SOURCE, appPromotion.utmSource);
            // CONFLICT_REPLACE only matters if another writer inserts the same package between the
            // check and this insert; that row is then replaced.
            db.insertWithOnConflict(TABLE_APP_PROMOTION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        return result;
    }
    public void updateStatusPromotion(PromotionApp appPromotion) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only the install and claim flags change; a package with no row makes the update match
        // nothing, so no row is created.
        values.put(INSTALLED, appPromotion.installed);
        values.put(CLAIMED, appPromotion.claimed);
        db.update(TABLE_APP_PROMOTION, values, APP_PACKAGE + "=?", new String[]{String.valueOf(appPromotion.packageName)});
    }
    public void updateTimeUserClickInstallButton(PromotionApp appPromotion) {
        // Only the click flag and click time change; all other columns keep their stored values.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_CLICKED, appPromotion.userClicked);
        values.put(TIME_USER_CLICKED, String.valueOf(appPromotion.timeUserClicked));
        db.update(TABLE_APP_PROMOTION, values, APP_PACKAGE + "=?", new String[]{String.valueOf(appPromotion.packageName)});
    }
    public boolean checkAppExists(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select * from " + TABLE_APP_PROMOTION + " where " + APP_PACKAGE + "=?";
        // String.valueOf turns a null name into the text "null", so the lookup then matches only a
        // row stored under that literal key.
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(packageName)});
        // The package is the primary key, so the count is 0 or 1.
        boolean result = (c.getCount() > 0) ? true : false;
        c.close();
        return result;
    }
    public PromotionApp getPromotionAppByPackageName(String packageName) {
        PromotionApp promotionApp = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select * from " + TABLE_APP_PROMOTION + " where " + APP_PACKAGE + "=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(packageName)});
        // moveToFirst is false when no row matches, and null is then returned.
        if (cursor.moveToFirst()) {
            promotionApp = new PromotionApp();
            promotionApp.packageName = cursor.getString(0);
            promotionApp.installed = cursor.getInt(1);
            promotionApp.claimed = cursor.getInt(2);
            promotionApp.gameId = cursor.getString(3);
            promotionApp.conditionId = cursor.getString(4);
            promotionApp.promotionId = cursor.getString(5);
            promotionApp.userClicked = cursor.getInt(6);
            // Throws NumberFormatException if the stored text is not a whole number, for example
            // when the column is NULL.
            promotionApp.timeUserClicked = Long.parseLong(cursor.getString(7));
            promotionApp.utmSource = cursor.getString(8);
            cursor.close();
        } else {
            cursor.close();
        }
        return promotionApp;
    }
    public void addNewLog(BusinessReq businessReq) {
        if (businessReq != null) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues initialValues = new ContentValues();
                // Only non-empty fields are put, so blank ones are stored as NULL and come back as
                // null from getAllLog.
                if (!Utils.isEmpty(businessReq.getLogType())) {
                    initialValues.put(LOG_TYPE, businessReq.getLogType());
                }
                if (!Utils.isEmpty(businessReq.getServerID())) {
                    initialValues.put(SERVERID, businessReq.getServerID());
                }
                if (!Utils.isEmpty(businessReq.getSessionID())) {
                    initialValues.put(SESSIONID, businessReq.getSessionID());
                }
                if (!Utils.isEmpty(businessReq.getUserName())) {
                    initialValues.put(USERNAME, businessReq.getUserName());
                }
                if (!Utils.isEmpty(businessReq.getRoleID())) {
                    initialValues.put(ROLEID, businessReq.getRoleID());
                }
                if (!Utils.isEmpty(businessReq.getRoleName())) {
                    initialValues.put(ROLENAME, businessReq.getRoleName());
                }
                db.insert(TABLE_LOG_TRACKING, null, initialValues);
            } catch (Exception e) {
                // Errors such as a failure to open the database are logged here and the entry is
                // not stored; the caller gets no signal.
                MiteRexSDKDebug.logExeption(e);
            }
        }
    }
    /**
     * Returns every queued log and then deletes them all, so each call drains the table. A bad row
     * is skipped, not returned, yet is still deleted. Read and delete run in one transaction, so a
     * log added meanwhile waits for it and stays queued.
     */
    public ArrayList<BusinessReq> getAllLog() {
        // Starts empty and is returned empty when the table holds nothing or opening the database
        // fails.
        ArrayList<BusinessReq> listResult = new ArrayList<BusinessReq>();
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // The read and the delete form one unit: if anything throws before
            // setTransactionSuccessful, endTransaction rolls the delete back, so the rows stay
            // queued while the ones already read are still returned.
            db.beginTransaction();
            String query = "select * from " + TABLE_LOG_TRACKING;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        // Each column is looked up by name, so these reads do not depend on column
                        // order, unlike the promotion reader.
                        String logtype = cursor.getString(cursor.getColumnIndex(LOG_TYPE));
                        String serverid = cursor.getString(cursor.getColumnIndex(SERVERID));
                        String sessionid = cursor.getString(cursor.getColumnIndex(SESSIONID));
                        String username = cursor.getString(cursor.getColumnIndex(USERNAME));
                        String roleid = cursor.getString(cursor.getColumnIndex(ROLEID));
                        String rolename = cursor.getString(cursor.getColumnIndex(ROLENAME));
                        BusinessReq businessReq = new BusinessReq();
                        businessReq.setLogType(logtype);
                        businessReq.setServerID(serverid);
                        businessReq.setSessionID(sessionid);
                        businessReq.setUserName(username);
                        businessReq.setRoleID(roleid);
                        businessReq.setRoleName(rolename);
                        listResult.add(businessReq);
                    } catch (Exception e) {
                        MiteRexSDKDebug.logExeption(e);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            String deleteQuery = "DELETE FROM " + TABLE_LOG_TRACKING + "";
            db.execSQL(deleteQuery);
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            // inTransaction covers the case where getWritableDatabase or beginTransaction threw
            // before a transaction began.
            if (db != null && db.inTransaction()) db.endTransaction();
        }
        return listResult;
    }
}
