package com.dortazo.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * manage all tables in this app
 *
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private AtomicInteger mOpenCounter = new AtomicInteger();
	private SQLiteDatabase mDatabase;
	
	protected static Map<String, BaseDAO> mDaoList = new HashMap<String, BaseDAO>();
	
	public DatabaseManager(Context context)  throws Exception {
		super(context, DBConfig.DATABASE_NAME + ".db", null, DBConfig.DATABASE_VERSION);
		Log.v("", "constructor");
		initializeDAO();
	}

	@SuppressWarnings("unchecked")
	public static <T> T getDAO(String dao) {
		Log.v("DBDB", "dao list " + mDaoList.toString());
		return (T) mDaoList.get(dao);
	}
	
	/*
	 * you must register all your DAO in this associated 
	 * class here.
	 */
	protected void initializeDAO() throws Exception {
		
		throw new Exception("need to be override");
	}
	
	protected void registerDAO(String daoName, BaseDAO daoInstance) {
		Log.v("DBDB", "register dao");
		daoInstance.setManager(this);
		mDaoList.put(daoName, daoInstance);
	}

	/**
	 * this is a synchronized function,
	 * 	the database is opened on the first call only.
	 * @return the shared database
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = getWritableDatabase();
		}
		
		return mDatabase;
	}
	
	/**
	 * this is a synchronized function,
	 * 	the database is closed when the last user releases it.
	 */
	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			mDatabase.close();
		}
	}

	/**
	 * do create all databases
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v("DBDB", "on create..." + mDaoList.toString());
		for (BaseDAO dao : mDaoList.values()) {
			Log.v("DBDB", "   do create");
			dao.onCreate(db);
		}
	}

	/**
	 * do update all databases
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (BaseDAO dao : mDaoList.values()) {
			dao.onUpgrade(db, oldVersion, newVersion);
		}
	}

}
