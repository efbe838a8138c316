/*
 * Keeps a local record of downloaded emoticons in the down_db table. Each insertSmile call adds
 * one row with the id, icon, package, name, small and big values and the owning userId. BaseDAO's
 * open() supplies the database to every method. The query methods filter by package, user or
 * expression id, or return everything, and all of them share cursorToList to turn rows into
 * column-name maps. deleteByExpressionId removes rows by id.
 */
package com.dortazo.mihuo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortazo.framework.db.BaseDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownInfoDao extends BaseDAO {

	public DownInfoDao() {
		super();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS down_db(");
		sql.append("id integer primary key autoincrement,");
		// Columns declared without a type have no affinity, so each value keeps the type it was
		// inserted with. insertSmile passes strings, so they read back as strings.
		sql.append("expressionId ,");
		sql.append("expressionIcon ,");
		sql.append("expressionPackage ,");
		sql.append("expressionName ,");
		sql.append("expressionSmall ,");
		sql.append("userId ,");
		sql.append("expressionBig varchar(32)");
		sql.append(");");
		
		db.execSQL(sql.toString());
	}

	/**
	 * Does nothing on a version change, so any schema change has to be handled here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 表情下载
	 * @param expressionId
	 * @param expressionIcon
	 * @param expressionPackage
	 * @param expressionSmall
	 * @param expressionBig
	 * @param expressionName
	 * @param userId
	 */
	public void insertSmile(String expressionId,String expressionIcon,String expressionPackage
			,String expressionSmall,String expressionBig,String expressionName ,String userId){
			// expressionId is not unique, so inserting the same emoticon twice yields two rows
			// that searchExpressionId both returns.
			ContentValues values =new ContentValues();
			values.put("expressionId", expressionId);
			values.put("expressionIcon", expressionIcon);
			values.put("expressionPackage", expressionPackage);
			
			values.put("expressionSmall", expressionSmall);
			values.put("expressionBig", expressionBig);
			values.put("expressionName", expressionName);
			values.put("userId", userId);
			
			open().insert("down_db", null, values);
		
	}
	
	/**
	 * 查询所有下载的表情
	 * @return
	 */
public List<Map<String,Object>>searchAll(){
	SQLiteDatabase db=open();
	Cursor cursor=db.query("down_db", null, null, null, null, null, null);
	return cursorToList(cursor);
}
public List<Map<String,Object>>searchExpressionPackage(String expressionPackage){
	SQLiteDatabase db=open();
	// Matches the package value exactly, so an unknown package yields an empty list.
	Cursor cursor=db.query("down_db", null, "expressionPackage=?", new String[]{expressionPackage}, null, null, null);
	return cursorToList(cursor);
	
}

	
	/**
	 * 根据userId查询所有的下载的表情
	 * @return
	 */
	public List<Map<String,Object>>searchByUserId(String userId){
		
		SQLiteDatabase db=open();
		// Returns every emoticon row stored for this userId, or an empty list.
		Cursor cursor=db.query("down_db", null, "userId=?", new String[]{userId}, null, null, null);
		return cursorToList(cursor);
		
	}
	
	
	/**
	 * Returns a list, so duplicates show up; an empty list means the id was never stored.
	 */
	public List<Map<String,Object>> searchExpressionId(String expressionId){
		SQLiteDatabase db=open();
		Cursor cursor=db.query("down_db", null, "expressionId=?", new String[]{expressionId}, null, null, null);
		return cursorToList(cursor);
	}
	
	
	
	/**
	 * Works the same way as CommentDao's conversion: one HashMap per row keyed by column name,
	 * NULL columns mapped to null, and the cursor closed before returning.
	 */
	public List<Map<String, Object>> cursorToList(Cursor cursor) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] arrColumnName = cursor.getColumnNames();
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < arrColumnName.length; i++) {
				Object value = null;
				// Integers are narrowed through getInt and REAL values through getFloat; any other
				// storage type leaves the value null.
				int type = cursor.getType(i);
				switch (type) {
				case Cursor.FIELD_TYPE_INTEGER:
					value = cursor.getInt(i);
					break;
				case Cursor.FIELD_TYPE_STRING:
					value = cursor.getString(i);
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					value = cursor.getFloat(i);
					break;
				case Cursor.FIELD_TYPE_BLOB:
					value = cursor.getBlob(i);
					break;
				default:
					break;
				}
				map.put(arrColumnName[i], value);
			}
			list.add(map);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
	
	
	/**
	 * 根据表情id删除表情
	 * @param ExpressionId
	 */
	public void deleteByExpressionId(String ExpressionId){
			SQLiteDatabase db=open();
			// SQLite matches column names case-insensitively, so ExpressionId selects the
			// expressionId column. Every row with that id is removed, and an unknown id deletes
			// nothing.
			db.delete("down_db", "ExpressionId=? ", new String[]{ExpressionId});
		
		
	}
}
