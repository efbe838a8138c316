/*
 * Small DAO over the HM_TEST table, whose rows hold an id and a name. addItem inserts a name,
 * updateItemName changes a name by id, and getItemName reads it back. Each method opens the
 * database through BaseDAO and closes it before returning.
 */
package com.dortazo.mihuo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dortazo.framework.db.BaseDAO;

public class TestDAO extends BaseDAO {

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v("","create table");
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS HM_TEST(");
		sql.append("id integer primary key autoincrement,");
		sql.append("name varchar(32)");
		sql.append(");");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public int addItem(String name){
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();			
		values.put("name", name);
		// Returns the new row id, or -1 if the insert fails.
		long id = db.insert("HM_TEST", null, values);
		close();
		return (int) id;
	}
	
	public void updateItemName(Integer id,String name){
		SQLiteDatabase db = open();
		String sql = "UPDATE HM_TEST SET name=? WHERE id=?";
		// The arguments bind in order to the two placeholders: name first, then id.
		Object[] args={name, id};
		db.execSQL(sql, args);
		close();
	}
	
	public String getItemName(Integer id){
		SQLiteDatabase db = open();
		String name = "";
		String sql = "SELECT * FROM HM_TEST WHERE id="+id;
		Cursor cursor = db.rawQuery(sql, null);
		// With no matching row, the method returns the empty string it started with.
		if(cursor.getCount()>0&&cursor.moveToNext()){
			name = getStringColumn(cursor, "name");
		}
		cursor.close();
		close();
		return name;
	}
}
