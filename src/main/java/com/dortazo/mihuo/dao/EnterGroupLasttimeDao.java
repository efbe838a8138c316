/*
 * Records, per group id, the last-time value saved when a group is entered, in the ENTERGROUP_TIME
 * table. saveGroupLasttime inserts a row, and getAllGroupTime reads every row into GroupLastTime
 * objects. updateGroupLasttime acts as an upsert: it updates the rows for a known group id and
 * otherwise falls back to saveGroupLasttime. Access goes through BaseDAO's open() and close().
 */
package com.dortazo.mihuo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dortazo.framework.db.BaseDAO;
import com.dortazo.mihuo.model.GroupLastTime;

import java.util.ArrayList;
import java.util.List;

public class EnterGroupLasttimeDao extends BaseDAO {

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ENTERGROUP_TIME(");
		sql.append("id integer primary key autoincrement,");
		// Both columns are NOT NULL, so an insert with a null lasttime fails and insert reports
		// -1.
		sql.append("groupid text not null,");
		sql.append("lasttime text not null");
		sql.append(");");
		db.execSQL(sql.toString());	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 保存进入状态时的上次聊天时间
	 * @param groupid
	 * @param lasttime
	 * @return
	 */
	public int saveGroupLasttime(String groupid,String lasttime){
		// Returns 0 without touching the database when groupid is null or empty. Otherwise it
		// returns the new row id, or -1 if the insert failed, with the long cast to int.
		long id =0;
		if(!TextUtils.isEmpty(groupid)){
			SQLiteDatabase db = open();
			ContentValues values = new ContentValues();			
			values.put("groupid", groupid);
			values.put("lasttime", lasttime);
			id = db.insert("ENTERGROUP_TIME", null, values);
			Log.d("HAIMI","id------------->"+id);
			close();
		}
		return (int) id;
	}
	
	/**
	 * 获取所有的进入状态的时间表
	 * @return
	 */
	public List<GroupLastTime> getAllGroupTime(){
		List<GroupLastTime> list;		
		list = new ArrayList<GroupLastTime>();
		SQLiteDatabase db = open();
		Cursor cursor = db.query("ENTERGROUP_TIME",null,null,null,null,null,null);
		// Every row becomes one object, so a group id stored twice appears twice. An empty table
		// gives an empty list.
		if(cursor != null && cursor.moveToFirst()){
			do{
				String id = cursor.getString(cursor.getColumnIndex("groupid"));
				String lastTime = cursor.getString(cursor.getColumnIndex("lasttime"));
				
				GroupLastTime grouplasttime = new GroupLastTime();
				grouplasttime.setGroupId(id);
				grouplasttime.setEnterLastTime(lastTime);
				list.add(grouplasttime);
			}while(cursor.moveToNext());
		}
		if(cursor != null){
			cursor.close();
		}
		return list;
	}
	
	/**
	 * 根据groupid更新lasttime
	 * @param GroupID
	 * @param lasttime
	 */
	public void updateGroupLasttime(String GroupID,String lasttime){
	
		ContentValues values =new ContentValues();
		values.put("lasttime", lasttime);
			SQLiteDatabase db = open();
			// Only existence matters here, so the cursor is closed as soon as moveToFirst has
			// answered, before the update or insert runs.
			Cursor cursor=db.query("ENTERGROUP_TIME", null, "  groupid=?  ", new String[]{GroupID}, null, null, null);
			boolean exists = cursor!=null&&cursor.moveToFirst();
			if(cursor!=null){
				cursor.close();
			}
			if(exists){
				// Updates every row that carries this group id.
				db.update("ENTERGROUP_TIME", values, "groupid = ?", new String[]{GroupID});
			}else{
				// The insert goes through saveGroupLasttime, which skips empty ids and closes the
				// database afterwards.
				saveGroupLasttime(GroupID, lasttime);
			}
		
		
	}
	
}
