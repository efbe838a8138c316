/*
 * Shows the current user's downloaded expression packs in a grid and lets them select and delete
 * packs. Each row map from DownInfoDao gets two string flags, "check" and "show", and the list is
 * passed to MySmileAdapter. onClick switches edit mode on and off, toggles select-all, and runs
 * delete from textView_cancle. delete removes each checked pack from the database, the list and
 * its folder on storage, then sets MySmileBaseConfig.type to 1 and reloads the smileys through
 * SmileUtils.
 */
package com.dortazo.mihuo.smile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.MySmileAdapter;
import com.dortazo.mihuo.dao.DownInfoDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.SDkSavaHelper;
import com.dortazo.mihuo.utils.SmileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MySmileActivity extends Activity implements View.OnClickListener {

	private InitUserTitle inTitle;
	private GridView gridView_mySmile;
	private TextView textView_selectAll;
	private TextView textView_cancle;
	private LinearLayout Liner_delete;

	private DownInfoDao infoDao;

	private List<Map<String, Object>> list;
	private MySmileAdapter mySmileAdapter;

	private boolean seletedAll = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_smile);
		// Cleared on every open; delete sets it to 1 before SmileUtils.initSmile reloads.
		MySmileBaseConfig.type = 0;
		initView();
	}

	private void initView() {
		infoDao = (DownInfoDao) DatabaseManager.getDAO("down_db");
		list = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> list_temp = infoDao.searchByUserId(MySelfInfo.getInstance().getUserId());
		for (int i = 0; i < list_temp.size(); i++) {
			Map<String, Object> map = list_temp.get(i);
			// Flags are stored as the strings "true" and "false", not booleans, and delete
			// compares them with equals.
			map.put("check", "false");
			map.put("show", "false");
			list.add(map);
		}
		inTitle = InitUserTitle.getInstance();
		inTitle.initTitle(MySmileActivity.this, "我的表情");
		inTitle.title_left.setOnClickListener(this);
		inTitle.title_right.setText("取消");
		inTitle.title_right.setOnClickListener(this);
		inTitle.title_righticon.setImageResource(R.drawable.smile_delete);
		inTitle.title_right.setVisibility(View.INVISIBLE);
		inTitle.title_righticon.setOnClickListener(this);
		gridView_mySmile = (GridView) findViewById(R.id.gridView_mySmile);
		textView_selectAll = (TextView) findViewById(R.id.textView_selectAll);
		textView_cancle = (TextView) findViewById(R.id.textView_cancle);
		Liner_delete = (LinearLayout) findViewById(R.id.Liner_delete);
		textView_cancle.setOnClickListener(this);
		textView_selectAll.setOnClickListener(this);
		mySmileAdapter = new MySmileAdapter(list, MySmileActivity.this, R.layout.my_smile_item);
		gridView_mySmile.setAdapter(mySmileAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_left:
			finish();
			break;
		case R.id.textView_selectAll:
			for (int i = 0; i < list.size(); i++) {
				// The same branch is taken for every row, so all rows become checked or all
				// unchecked, and the next press does the opposite.
				if (seletedAll) {
					list.get(i).put("check", "true");
				} else {
					list.get(i).put("check", "false");
				}
			}
			seletedAll = !seletedAll;
			mySmileAdapter.notifyDataSetChanged();
			break;
		case R.id.textView_cancle:
			// Deletes the checked packs, then leaves edit mode by hiding the delete bar and the
			// cancel text and showing the delete icon again.
			delete();
			Liner_delete.setVisibility(View.INVISIBLE);
			inTitle.title_right.setVisibility(View.INVISIBLE);
			inTitle.title_righticon.setVisibility(View.VISIBLE);

			break;
		case R.id.user_right:
			Liner_delete.setVisibility(View.INVISIBLE);
			inTitle.title_right.setVisibility(View.INVISIBLE);
			inTitle.title_righticon.setVisibility(View.VISIBLE);
			// Leaves edit mode; show writes this string to every row's "show" flag and unchecks
			// them all.
			show("fasle");
			break;
		case R.id.user_righticon:
			Liner_delete.setVisibility(View.VISIBLE);
			inTitle.title_right.setVisibility(View.VISIBLE);
			inTitle.title_righticon.setVisibility(View.INVISIBLE);
			show("true");
			break;
		}
	}

	public void delete() {
		// Walks backwards so that removing row i does not shift the rows still to be visited.
		for (int i = list.size() - 1; i >= 0; i--) {
			list.get(i).put("show", "false");
			if (list.get(i).get("check").equals("true")) {
				infoDao.deleteByExpressionId(list.get(i).get("expressionId").toString());
				// Each pack's files live in a folder named by its expressionPackage under the
				// big_smile path.
				SDkSavaHelper.deletAll(getString(R.string.big_smile) + list.get(i).get("expressionPackage").toString() + "/");
				list.remove(i);
			}
		}
		seletedAll = true;
		mySmileAdapter.notifyDataSetChanged();
		MySmileBaseConfig.type = 1;
		// Runs after type is set to 1 and the database rows are gone, so the reload no longer sees
		// the deleted packs.
		SmileUtils.initSmile(MySmileActivity.this);
	}

	private void show(String show) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("show", show);
			list.get(i).put("check", "false");
		}
		// Reset so that the next select-all press checks every row.
		seletedAll = true;
		mySmileAdapter.notifyDataSetChanged();
	}
}
