/*
 * Binds each constellation post row: title, content, a formatted publish time, and a badge chosen
 * by postType. Tapping the row's more area opens the post's detail screen with its postId, the
 * same target the activity's item click uses.
 */
package com.dortazo.mihuo.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.adapter.MyBaseAdapter;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

public class ConstellationAndStarAdapter extends MyBaseAdapter<String> {

	public ConstellationAndStarAdapter(List<Map<String, String>> list,
			Context context, int resourseId) {
		super(list, context, resourseId);
	}

	@Override
	protected void initView(View convertView, int position) {
		
		TextView view = ViewHolder.get(convertView, R.id.notice_show);
		TextView textView_zhushou_title = ViewHolder.get(convertView,
				R.id.textView_zhushou_title);
		TextView textView_zhushou_time = ViewHolder.get(convertView,
				R.id.textView_zhushou_time);
		LinearLayout Liner_more=ViewHolder.get(convertView, R.id.Liner_more);
		TextView textView_main_title = ViewHolder.get(convertView,
				R.id.textView_main_title);
		ImageView imageView_type = ViewHolder.get(convertView,
				R.id.imageView_type);
		
		textView_main_title.setText(getItem(position).get("postTitle"));
		textView_zhushou_title.setText(getItem(position).get("postContent"));
		
		// The server time is parsed to a Long by DateUtil, formatted back by DateUtil, and every
		// '-' is turned into '.'; postPublishTime must be in a form getStringtoDate accepts.
		String postPublishTime = getItem(position).get("postPublishTime");
		Long lastTime = DateUtil.getStringtoDate(postPublishTime);
		postPublishTime = DateUtil.getDateToStrings(lastTime).replace("-", ".");
		textView_zhushou_time.setText(postPublishTime);
		
		
		// The tag holds the bound position so the listener knows which row was tapped.
		Liner_more.setTag(position);
		Liner_more.setOnClickListener(new OnClickListener() {		//跳转
			@Override
			public void onClick(View v) {
				int positon = (Integer)v.getTag();
				Intent intent = new Intent(context,CollstellationInfoActivity.class);
				intent.putExtra("postId", getItem(positon).get("postId"));
				context.startActivity(intent);
			}
		});
		// postType must be numeric text, or parseInt throws.
		int postType = Integer.parseInt(getItem(position).get("postType"));
		// Reset to visible first because row views are reused; a view hidden for a type-1 post
		// would otherwise stay hidden for a type-2 post drawn into it later.
		imageView_type.setVisibility(View.VISIBLE);
		if(postType == 1){
			imageView_type.setVisibility(View.GONE);
		}else if(postType == 2){
			imageView_type.setImageResource(R.drawable.icon_jing);
		}else if(postType == 3){
			imageView_type.setImageResource(R.drawable.icon_hot);
		}else{
			imageView_type.setImageResource(R.drawable.icon_up);
		}
		
	}

}
