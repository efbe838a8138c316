/*
 * Remembers which video ids were liked, with one row in VIDEO_ZAN per saveZan call. saveZan opens
 * the database through BaseDAO, inserts, logs the new id and closes the database. getAllZanVideoid
 * returns every stored id and logs each one, so an id saved twice appears twice.
 */
package com.dortazo.mihuo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dortazo.framework.db.BaseDAO;

import java.util.ArrayList;
import java.util.List;

public class VideoInfoDao extends BaseDAO {

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS VIDEO_ZAN(");
		sql.append("id integer primary key autoincrement,");
		sql.append("videoid text not null");
		sql.append(");");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 保存赞
	 * @param videoid
	 * @return
	 */
	public int saveZan(String videoid){
		// Returns 0 when videoid is null or empty. Otherwise it returns the new row id, or -1 if
		// the insert fails.
		long id =0;
		if(!TextUtils.isEmpty(videoid)){
			SQLiteDatabase db = open();
			ContentValues values = new ContentValues();			
			values.put("videoid", videoid);		
			id = db.insert("VIDEO_ZAN", null, values);		
			Log.d("HAIMI","id------------->"+id);
			close();
		}
		return (int) id;
	}
	
	/**
	 * 获取所有的赞的视频id
	 * @return
	 */
	public List<String> getAllZanVideoid(){
		List<String> listZanVideoid = new ArrayList<String>();
		SQLiteDatabase db = open();
		Cursor cursor = db.query("VIDEO_ZAN",null,null,null,null,null,null);
		// An empty table gives an empty list. The database is closed after the cursor on every
		// path.
		if(cursor != null && cursor.moveToFirst()){
			do{
				String zanVideoid = cursor.getString(cursor.getColumnIndex("videoid"));
				Log.d("HAIMI","1111111111"+zanVideoid);
				listZanVideoid.add(zanVideoid);
			}while(cursor.moveToNext());
		}
		if(cursor != null){
			cursor.close();
		}
		close();
		return listZanVideoid;
	}
	
}
