/*
 * Wraps ZipCodeTableDbHelper to prepare a country database and read country names with their phone
 * codes; callers run createDatabase, then open, then getCodeCursor, and close when done.
 */
package com.miterex.sdk.internal.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miterex.sdk.internal.MiteRexSDKDebug;

import java.io.IOException;
import java.sql.SQLException;

public class ZipCodeAdapter
{
  
  private final Context mContext;
  private SQLiteDatabase mDb;
  private ZipCodeTableDbHelper mDbHelper;
  
  public ZipCodeAdapter(Context context)
  {
    this.mContext = context;
    mDbHelper = new ZipCodeTableDbHelper(mContext);
  }
  
  public ZipCodeAdapter createDatabase() throws SQLException
  {
    try
    {
      mDbHelper.createDataBase();
    }
    catch (IOException mIOException)
    {
      MiteRexSDKDebug.error(this, mIOException.toString() + "  UnableToCreateDatabase");
      // An IOException becomes an unchecked Error, which ordinary catch (Exception) handlers do
      // not catch.
      throw new Error("UnableToCreateDatabase");
    }
    catch(Exception exp){
    	throw exp;
    }
    return this;
  }
  
  public ZipCodeAdapter open() throws SQLException
  {
    try
    {
      mDbHelper.openDataBase();
      mDbHelper.close();
      // mDb is set only here, so getCodeCursor needs open to have succeeded first.
      mDb = mDbHelper.getReadableDatabase();
    }
    catch (SQLException mSQLException)
    {
      MiteRexSDKDebug.error(this, "open >>" + mSQLException.toString());
      throw mSQLException;
    }
    return this;
  }
  
  public void close()
  {
    mDbHelper.close();
  }
  
  public Cursor getCodeCursor()
  {
	String sql = "select nicename, phonecode from country";
	// The caller owns the returned cursor and must close it; its columns are nicename then
	// phonecode.
	return mDb.rawQuery(sql, null);
  }
}
