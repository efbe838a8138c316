/*
 * Binds emoticon-pack entries, each a map of string fields, into rows showing icon, new marker,
 * name, description and either a downloaded label or a level requirement. The user's level is read
 * once in the constructor, or -1 when no user data is loaded, so any pack with a limit of 0 or
 * more then shows as locked. Promoted packs build their icon address from the download base, the
 * pack name and the small-image extension; others use expressionIcon directly.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

public class SmileHouseAdapter extends MyBaseAdapter<String> {

	private int myLv = 0;
	public SmileHouseAdapter(List<Map<String, String>> list, Context context,
			int resourseId) {
		super(list, context, resourseId);
		if(MySelfInfo.getInstance().isbHasData()){
			// Integer.valueOf throws NumberFormatException if the level string is not an integer.
			myLv = Integer.valueOf(MySelfInfo.getInstance().getLv());
		}else{
			myLv = -1;
		}
	}

	@Override
	protected void initView(View convertView, int position) {
		ImageView imageView_smile_icon = (ImageView) ViewHolder.get(convertView, R.id.imageView_smile_icon);
		ImageView imageView_new = (ImageView) ViewHolder.get(convertView, R.id.imageView_new);
		TextView textView_smile_title = (TextView) ViewHolder.get(convertView, R.id.textView_smile_title);
		TextView textView_smile_detail = (TextView) ViewHolder.get(convertView, R.id.textView_smile_detail);
		TextView textView_smile_down = (TextView) ViewHolder.get(convertView, R.id.textView_smile_down);
		TextView textView_user_level = (TextView) ViewHolder.get(convertView, R.id.textView_user_level);
		LinearLayout Liner_free_smile = (LinearLayout) ViewHolder.get(convertView, R.id.Liner_free_smile);
		TextView textView_level_limit = (TextView) ViewHolder.get(convertView, R.id.textView_level_limit);
		
		// Parsed the same way; the keys read with equals below must all be present or a
		// NullPointerException follows.
		int expressionLimit = Integer.valueOf(getItem(position).get("expressionLimit"));
		if(getItem(position).get("isPromoteExpression").equals("1")){
			// Loads the pack's first image: DOWN_LINK, expressionPackage, then "/1." and the
			// expressionSmall value.
			ImageLoaderUtils.disPlay(ServerApiConfig.DOWN_LINK+ getItem(position).get("expressionPackage")  + "/" + 1 + "."+getItem(position).get("expressionSmall"),imageView_smile_icon, R.drawable.my_head);
		}else{
			ImageLoaderUtils.disPlay(getItem(position).get("expressionIcon"),imageView_smile_icon, R.drawable.my_head);
		}
		// expressionType "0" hides the new marker; any other value shows it.
		if(getItem(position).get("expressionType").equals("0")){
			imageView_new.setVisibility(View.GONE);
		}else{
			imageView_new.setVisibility(View.VISIBLE);
		}
		// A downloaded pack ("1") hides both level views; otherwise a user at or above the limit
		// sees the claim box with the required level, and one below sees only the LV label.
		// Example: level 3 against a limit of 5 shows "LV5".
		if(getItem(position).get("down").equals("1")){
			Liner_free_smile.setVisibility(View.GONE);
			textView_user_level.setVisibility(View.GONE);
			textView_smile_down.setVisibility(View.VISIBLE);
		}else{
			textView_smile_down.setVisibility(View.GONE);
			if(myLv>=expressionLimit){
				textView_user_level.setVisibility(View.GONE);
				Liner_free_smile.setVisibility(View.VISIBLE);
				textView_level_limit.setText("领取等级：LV" + expressionLimit);
			}else{
				Liner_free_smile.setVisibility(View.GONE);
				textView_user_level.setVisibility(View.VISIBLE);
				textView_user_level.setText("LV" + expressionLimit);
			}
		}
		textView_smile_title.setText(getItem(position).get("expressionName"));
		textView_smile_detail.setText(getItem(position).get("expressionDesc"));
	}
}
