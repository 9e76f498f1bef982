package com.melmevex.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/*
 * Helper for a database file that is copied in rather than created.
 */
public abstract class ExistDBHelper extends BaseOpenHelper{

	public ExistDBHelper(Context context, String dbName, String tableName, String createTableString) {
		super(context, dbName, tableName, createTableString);
	}

	public void createDataBase() {
		boolean dbExist = checkDataBase();
		// The existence check looks only at whether the file is there, not at its contents.
		if(!dbExist){
			// This creates an empty file at the database path before the copy, and onCreate here
			// creates no table. Its connection is closed so that none stays open on the copied file.
			this.getWritableDatabase().close();
			copyDataBase();
		}
	}
	
	/**
	 * 判断数据库是否存在
	 * @return
	 */
	protected boolean checkDataBase() {
		File file = mContext.getDatabasePath(mDbName);
		return file.exists();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	@Override
	public void openDataBase() {
		// The handle is read-only, so writes made through the base class methods fail on it.
		if (mDb == null || !mDb.isOpen()) {
			mDb = SQLiteDatabase.openDatabase(mContext.getDatabasePath(mDbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		}
	}
	
	
	/**
	 * 复制数据库
	 */
	protected abstract void copyDataBase();
}
