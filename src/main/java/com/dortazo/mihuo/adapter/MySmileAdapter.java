/*
 * Shows the user's custom expressions as rows backed by maps of string values, each row with a
 * check box that toggles selection in place. initView reads "show" to decide whether the box
 * appears and "check" to pick its image. A click on the box flips "check" in the same map and
 * redraws the list, so the selection lives in the data rather than in the views.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.cutominterface.IViewResponse;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

public class MySmileAdapter extends MyBaseAdapter<Object> implements View.OnClickListener {
	private IViewResponse viewResponse;
	public void setViewResponse(IViewResponse viewResponse) {
		this.viewResponse = viewResponse;
	}
	public MySmileAdapter(List<Map<String, Object>> list, Context context,
			int resourseId) {
		super(list, context, resourseId);
	}

	@Override
	protected void initView(View convertView, int position) {
		// Each item map is expected to hold "show", "check", "expressionName" and
		// "expressionIcon"; the first two are compared with "true".
		ImageView imageView_smile_check = (ImageView) ViewHolder.get(convertView, R.id.imageView_smile_check);
		ImageView imageView_mysmile_icon = (ImageView) ViewHolder.get(convertView, R.id.imageView_mysmile_icon);
		TextView textView_smile_name = (TextView) ViewHolder.get(convertView, R.id.textView_smile_name);
		//根据自己添加的数据中的show来判断是否显示选择框
		if(getItem(position).get("show").equals("true")){
			imageView_smile_check.setVisibility(View.VISIBLE);
			//根据数据中的check来判断显示打勾或者不打勾
			if(getItem(position).get("check").equals("true")){
				imageView_smile_check.setImageResource(R.drawable.smile_checked);
			}
			else{
				imageView_smile_check.setImageResource(R.drawable.smile_unchecked);
			}
		}else{
				imageView_smile_check.setVisibility(View.GONE);
		}
		//将position保存在选择框的Tag中，以便点击时进行判断
		imageView_smile_check.setTag(position);
		//设置监听事件
		imageView_smile_check.setOnClickListener(this);
		Log.d("dianj--->11111",getItem(position).get("expressionIcon").toString());
		textView_smile_name.setText(getItem(position).get("expressionName").toString());
		ImageLoaderUtils.disPlay(getItem(position).get("expressionIcon").toString(), imageView_mysmile_icon, R.drawable.ic_launcher, true, true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_smile_check:
			final int position = (Integer) v.getTag();
			// The tag set in initView gives the row, e.g. a "check" of "true" becomes "false", and
			// notifyDataSetChanged makes initView redraw the box.
			if(getItem(position).get("check").equals("true")){
				getItem(position).put("check", "false");
			}else{
				getItem(position).put("check", "true");
			}
			notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
