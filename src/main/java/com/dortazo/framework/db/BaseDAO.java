package com.dortazo.framework.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * in this DAO.
 * 	you should implement buzz logic.
 * @example: onCreateTables, open, or some functions.
 *
 */
public abstract class BaseDAO {
		
	protected DatabaseManager mManager = null;
	
	/**
	 * you should implement the table's creation
	 * in this function.
	 */
	public abstract void onCreate(SQLiteDatabase db);
	
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * @return the database opened by the manager.
     */
	public synchronized SQLiteDatabase open() {
		return mManager.openDatabase();
	}
	
	public synchronized void close() {
		mManager.closeDatabase();
	}
	
	protected String getStringColumn(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}
	
	protected int getIntColumn(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndex(column));
	}
	
	protected float getFloatColumn(Cursor cursor, String column) {
		return cursor.getFloat(cursor.getColumnIndex(column));
	}

    /**
     * set the database manager.
     * @param manager
     */
	public void setManager(DatabaseManager manager) {
		this.mManager = manager;
	}
}
