/*
 * Wraps one SQLite table behind insert, delete, update and query helpers that all work on the mDb
 * handle. openDataBase must run before any other helper, since each one uses mDb, which only
 * openDataBase or onCreate assigns. The first time the database is opened for writing, onCreate
 * runs the CREATE statement the caller supplied. Column names are placed directly into the SQL
 * text, while values are passed as bound ? arguments.
 */
package com.melmevex.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Basic helper around common sqlite statements on a single table.
 */
public class BaseOpenHelper extends SQLiteOpenHelper {
	String mDbName;
	String mCreateTable;
	String mTableName;
	Context mContext;
	SQLiteDatabase mDb;

	public BaseOpenHelper(Context context, String dbName, String tableName,String createTableString) {
		// The version is fixed at 1 and no cursor factory is given; the file itself is created on
		// the first getWritableDatabase call.
		super(context, dbName, null, 1);
		this.mContext = context;
		this.mDbName = dbName;
		this.mCreateTable = createTableString;
		this.mTableName = tableName;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate is called from inside getWritableDatabase, so openDataBase then assigns this
		// same handle again.
		mDb = db;
		db.execSQL(mCreateTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
	
	public void openDataBase(){
		mDb = getWritableDatabase();
	}
	
	
	/**
	 * db.insert 
	 * @param model Model
	 * @return
	 */
	public int insert(Model model) {
		try {
			// insert returns the new row id, or -1 on failure; only a positive id leads on to the
			// id query.
			long result = mDb.insert(mTableName, null, model.model2Values());
			if (result > 0) {
				// last_insert_rowid() is per connection, and the FROM clause makes SQLite return
				// one row per table row, each with the same id; e.g. after inserting a third row,
				// three rows each hold 3, and the loop returns the first.
				Cursor cursor = mDb.rawQuery("select last_insert_rowid() from " + mTableName, null);
				while(cursor.moveToNext()) {
					int id = cursor.getInt(0);
					cursor.close();
					return id;
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the insert fails or throws, or when the id query returns no row.
		return -1;
	}
	
	/**
	 * 删除数据
	 * @param paramName
	 * @param paramValue
	 * @return
	 */
	public boolean delete(String paramName, String paramValue) {
		// For delete("id", "5") this runs DELETE with WHERE id=? and 5 bound; true means at least
		// one row was removed.
		int count = mDb.delete(mTableName, paramName + "=?", new String[]{paramValue});
		if (count > 0) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 执行sql
	 * @param sql
	 * @param paramValues
	 */
	public void execSQL(String sql, Object[] paramValues){
		mDb.execSQL(sql, paramValues);
	}
	
	/**
	 * 执行sql
	 * @param sql
	 */
	public void execSQL(String sql){
		mDb.execSQL(sql);
	}
	
	/**
	 * 更新信息
	 * @param paramName String
	 * @param paramValue String
	 * @param model Model
	 * @return
	 */
	public boolean update(String paramName, String paramValue, Model model) {
		try {
			// Only the model's non-null public fields become columns, so only those columns are
			// overwritten on matching rows; an exception is logged and returned as false, the same
			// as zero rows matched.
			int result = mDb.update(mTableName, model.model2Values(), paramName + "=?", new String[] { paramValue });
			if (result > 0) {
				return true;
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 查询所有
	 * @return
	 */
	public Cursor query(){
		// Returns every column of every row in no set order; the caller must close the cursor.
		return mDb.query(mTableName, null, null, null, null, null, null);
	}
	
	/**
	 * 基本查询语句
	 * @param sqlStr
	 * @return
	 */
	public Cursor query(String sqlStr){
		// Runs the text exactly as given with no bound arguments, so it is not limited to
		// mTableName.
		return mDb.rawQuery(sqlStr, null);
	}
	
	public Cursor query(String[] params, String[] values){
		// For params {"id","url"} this builds "id=? and url=?", and values must line up with
		// params one for one.
		StringBuilder selection = new StringBuilder();
		int size = params.length;
		for (int i = 0; i < size; i++) {
			selection.append(params[i] + "=?");
			if(i!=size-1) selection.append(" and ");
		}
		return mDb.query(mTableName, null, selection.toString(), values, null, null, null);
	}
	
	/**
	 * 模糊搜索
	 * @param paramName
	 * @param value
	 * @return
	 */
	public Cursor queryFuzzy(String paramName, String value){
		// The value is wrapped in % on both sides and bound, so "cat" matches any value that
		// contains cat.
		return mDb.rawQuery("select * from " + mTableName + " where " + paramName + " like ?", new String[] { "%" + value + "%" });
	}
	
	/**
	 * 访问一条信息
	 * @param paramName String
	 * @param paramValue String
	 * @return Cursor
	 */
	public Cursor queryOne(String paramName, String paramValue) {
		// The cursor holds every row that matches, not only the first.
		return mDb.query(mTableName, null, paramName + "=?", new String[] { paramValue }, null, null, null);
	}
	
	@Override
	public synchronized void close() {
		// This closes only the handle held in mDb; the SQLiteOpenHelper close is not called.
		if (mDb != null) {
			mDb.close();
		}
	}
	
	public boolean deleteAll(){
		// A null where clause deletes every row, so false means the table was already empty.
		int count = mDb.delete(mTableName, null, null);
		return count>0;
	}
}
