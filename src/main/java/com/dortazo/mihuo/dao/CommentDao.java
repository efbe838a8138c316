/*
 * Stores per-comment records in the comment_db SQLite table. Each row is keyed by commentId and
 * replyId and also holds a type plus cai, zan and report values, all kept as text. BaseDAO's
 * open() supplies the database, and onCreate builds the table if it is absent. insertComment adds
 * rows, and the two search methods run parameterized queries whose cursors cursorToList turns into
 * lists of column-name maps.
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

public class CommentDao extends BaseDAO {

	public CommentDao() {
		super();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		// IF NOT EXISTS makes repeated creation harmless. Every column except id has TEXT
		// affinity, so stored values read back as strings.
		sql.append("CREATE TABLE IF NOT EXISTS comment_db(");
		sql.append("id integer primary key autoincrement,");
		sql.append("commentId varchar(32),");
		sql.append("replyId varchar(32),");
		sql.append("cai varchar(32),");
		sql.append("zan varchar(32),");
		sql.append("type varchar(32),");
		sql.append("report varchar(32)");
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
	 * 插入view对应的返回来的参数
	 * @param cai
	 * @param zan
	 * @param report
	 */
	public void insertComment(String type,String commentId ,String replyId ,String cai ,String zan ,String report ){
			// Each call adds a new row and nothing checks for an existing commentId/replyId pair,
			// so repeated calls create duplicates that searchByComment returns together.
			ContentValues values =new ContentValues();
			values.put("type", type);
			values.put("commentId", commentId);
			values.put("replyId", replyId);
			values.put("cai", cai);
			values.put("zan", zan);
			values.put("report", report);
			
			open().insert("comment_db", null, values);
		
	}
	
	/**
	 * 根据commentId， 和replyId查询数据库
	 * @param commentId
	 * @param replyId
	 * @return
	 */
	public List<Map<String, Object>> searchByComment(String commentId,String replyId){
		SQLiteDatabase db=open();
		// Both values must match exactly. Android throws IllegalArgumentException when binding a
		// null selection argument.
		Cursor cursor = db.query("comment_db", null, "  commentId=? and replyId=? ", new String[] { commentId,replyId },null,null,null);
		return cursorToList(cursor);			
	}
	
	/**
	 * 根据类型查询所有评论
	 * @return
	 */
public List<Map<String,Object>> searchAllComment(String type){
	SQLiteDatabase db=open();
	// A type with no stored rows gives an empty list.
	Cursor cursor=db.query("comment_db", null, "  type = ? ", new String[]{type}, null, null, null);
	return cursorToList(cursor);
}	

	
	
	/**
	 * Turns every remaining row into one HashMap keyed by column name, so a row might become
	 * {id=1, commentId="5", replyId="0", ...}.
	 */
	public List<Map<String, Object>> cursorToList(Cursor cursor) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] arrColumnName = cursor.getColumnNames();
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < arrColumnName.length; i++) {
				Object value = null;
				// Each column is read by its storage type in that row. NULL falls to the default
				// branch and is stored as null, integers go through getInt and are narrowed to
				// int, and REAL goes through getFloat.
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
		// The cursor is closed before returning, so the caller gets only the list and must not
		// reuse the cursor.
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}


}
